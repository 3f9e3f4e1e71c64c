/* Stand-in for Tencent Bugly's crash-report log (com.tencent.bugly.crashreport.BuglyLog): the crash
   reporting service is not here, so each line goes to the Android log. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    public static void e(String tag, String msg) {
        // Bugly would also keep this line for its crash reports; here it only reaches logcat.
        Log.e(tag, msg);
    }
}
