/* Stand-in for the ad mediation SDK's log helper: debug lines go to the Android log (tag "AdsSDK") and, once
   setLogView has put a log view on an activity (test mode, IFTEST), onto the screen as well. */
package com.adsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdLog {

    public static boolean IFTEST = false;

    private static TextView logView;

    public static void LogDByDebug(final String msg) {
        Log.d("AdsSDK", msg);
        final TextView view = logView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.append(msg + "\n");
                }
            });
        }
    }

    public static void setLogView(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        TextView view = new TextView(context);
        ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        logView = view;
    }
}
