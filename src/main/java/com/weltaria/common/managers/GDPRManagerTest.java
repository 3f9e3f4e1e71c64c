package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

/**
 * Fallback while no GDPR consent service is here: every user is answered as not in the EEA
 * (code 1), so the launch goes on to the splash.
 */
@Keep
public class GDPRManagerTest implements GDPRManager {
    @Override
    public boolean locationInEeaOrUnknown() {
        UserApp.LogD(TAG, "GDPRManagerTest#locationInEeaOrUnknown");
        // false means no consent flow is needed for this user.
        return false;
    }

    @Override
    public void init(Context context) {
        UserApp.LogD(TAG, "GDPRManagerTest#init");
    }

    @Override
    public void showGDPRInLuncher(Context activity, GDPRDelegate delegate) {
        UserApp.LogD(TAG, "GDPRManagerTest#showGDPRInLuncher");
        if (delegate != null) {
            // Answers at once on the calling thread with code 1; a null delegate gets no answer.
            delegate.onComplete(1, "GDPRManagerTest");
        }
    }

    @Override
    public boolean isShowGDPRDialog() {
        return false;
    }

    @Override
    public void showGDPRInApp(Context act, GDPRDelegate delegate) {
        UserApp.LogD(TAG, "GDPRManagerTest#showGDPRInApp");
        if (delegate != null) {
            delegate.onComplete(1, "GDPRManagerTest");
        }
    }
}
