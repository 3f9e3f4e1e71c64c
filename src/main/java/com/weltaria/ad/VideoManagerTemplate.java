/*
 * Base video-ad manager that forwards Handler messages to UserGameHelper. Message what 0 sets the
 * video button status from arg1, and what 1 reports a finished video for the stored position.
 * getInstance looks up a subclass's getInstance by reflection and returns null if that fails. The
 * handler field is static, so each new instance replaces the shared handler, and cancelCallbacks
 * clears only the latest one.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltaria.common.UserApp;
import com.weltaria.game.UserGameHelper;

import java.lang.reflect.Method;

public class VideoManagerTemplate implements Handler.Callback {

    public static VideoManagerTemplate getInstance() {
        try {
            // Any lookup or cast failure is logged and the method returns null, so callers must
            // check for null.
            Class<?> mgrCls = Class.forName("");
            Method getInstMethod = mgrCls.getMethod("getInstance");
            return (VideoManagerTemplate) getInstMethod.invoke(null);
        }catch (Exception e){
            UserApp.LogD("VideoManagerTemplate getInstance is null");
        }
        return null;
    }

    public void init(Context context){
    }

    public VideoManagerTemplate() {
        // Handler(Callback) binds to the constructing thread's Looper and throws on a thread
        // without one, so instances must be built on a Looper thread.
        handler = new Handler(this);
    }

    /**
     * Only stores the position; handleMessage passes it to afterVideo when a what-1 message
     * arrives.
     */
    public void setPosition(Context context, final int position){
        this.position = position;
    }

    public void onShow(){}
    public void onClose(){}
    public void cancelCallbacks() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            UserApp.LogD("Video", Integer.toString(message.arg1));
            UserGameHelper.setVideoButtonStatus(message.arg1);
        }
        else if (message.what == 1) {
            UserApp.LogD("Video", "");
            UserGameHelper.afterVideo(position);
        }

        // Returning false lets Handler's own handleMessage run as well.
        return false;
    }

    protected static Handler handler;
    public int position = 0;
}
