package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.api.utils.ContextUtils;
import com.weltaria.common.UserApp;

public class CommonUtil {

    private static final String TAG = "DBT-CommonUtil";

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. At density 1.5, 10dp gives 15.5,
        // which becomes 15, and 3dp gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Null stays null, and "abc" becomes "cba".
     */
    public static String getReverseString(String src) {
        if (src == null) {
            return null;
        }
        return new StringBuilder(src).reverse().toString();
    }

    public static String getUrlFileName(String url, String defSuffix) {
        return ContextUtils.getFileNameFromUrl(url, defSuffix);
    }

    /**
     * Loads the named native library (libNAME.so) from the library path. An UnsatisfiedLinkError
     * reaches the caller, which decides whether to try another library.
     */
    public static boolean loadArmV7Library(Context context, String libName) {
        System.loadLibrary(libName);
        UserApp.LogD(TAG, "loaded native library " + libName);
        return true;
    }
}
