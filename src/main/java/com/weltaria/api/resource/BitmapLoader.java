package com.weltaria.api.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaria.api.utils.ApiLog;

import java.io.File;

/**
 * Reads the platform ads' images from the folder AdCacheManager keeps.
 */
public class BitmapLoader {

    /**
     * The folder of one resource set, for example "ban/cn"; with create it is made when missing.
     */
    public static String getResourcePath(String subDir, boolean create) {
        // subDir is relative to AdCacheManager's root folder.
        File dir = new File(AdCacheManager.getRootPath(), subDir);
        // Without create, the path is returned even when the folder does not exist.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * The decoded image, or null when the file is missing or not an image.
     */
    public static Bitmap loadBitmap(String fileName, String dir) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            ApiLog.logDebug("API", "BitmapLoader no file : " + file.getPath());
            return null;
        }
        // decodeFile gives null when the file is not a readable image.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
