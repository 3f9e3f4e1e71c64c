/* Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport): the crash
   reporting service is not here, so a caught exception is written to the Android log. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable t) {
        Log.e("CrashReport", "caught exception: " + t, t);
    }
}
