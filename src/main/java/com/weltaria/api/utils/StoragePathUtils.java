/*
 * Resolves app-specific directories in the app's external files area. getApiDir falls back to the
 * internal files directory when the external path cannot be read or is empty, while getDownloadDir
 * has no fallback and returns null in that case.
 */
package com.weltaria.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

public class StoragePathUtils {

    public static String getApiDir() {
        String apiDir =  null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // NullPointerException is caught, and the internal-directory fallback below takes
            // over.
            apiDir = UserApp.curApp().getExternalFilesDir("api").getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            ApiLog.logDebug("FileUtils" , " e : " + e.getMessage());
        }
        if ( TextUtils.isEmpty(apiDir)) {
            apiDir = UserApp.curApp().getFilesDir().getAbsolutePath();
        }
        return apiDir;
    }

    public static String getDownloadDir() {
        String downloadDir = null;
        try {
            downloadDir = UserApp.curApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            ApiLog.logDebug("FileUtils" , " e : " + e.getMessage());
        }
        return downloadDir;
    }
}
