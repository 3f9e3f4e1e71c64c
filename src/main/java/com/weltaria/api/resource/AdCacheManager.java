package com.weltaria.api.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.StoragePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the folder of the platform ads' images (one sub-folder per ad type and language, see
 * CN_PATH/DEFAULT_PATH) and fills it from the images shipped under the asset folder ASSET_DIR.
 */
public class AdCacheManager {

    public static final String CN_PATH = "/cn";
    public static final String DEFAULT_PATH = "/default";

    static final String ASSET_DIR = "api_res";

    /**
     * Static and not cleared by load, so a key set once applies to every later load.
     */
    private static String cacheKey;

    /**
     * The sub-folder (for example "ban/cn") that the next load copies; null copies every folder.
     */
    public static void setCacheKey(String key) {
        cacheKey = key;
    }

    public static String getRootPath() {
        return StoragePathUtils.getApiDir() + File.separator + ASSET_DIR;
    }

    /**
     * Copies the shipped images that the folder does not hold yet; images already there are kept.
     */
    public static void load(Context context) {
        // For example, key "ban/cn" copies only api_res/ban/cn into the api dir's api_res/ban/cn.
        String assetPath = TextUtils.isEmpty(cacheKey) ? ASSET_DIR : ASSET_DIR + "/" + cacheKey;
        try {
            copyAssets(context.getAssets(), assetPath, new File(StoragePathUtils.getApiDir(), assetPath));
        } catch (Exception e) {
            // On failure the copy stops where it was. Files copied so far stay, and a later load
            // skips them.
            ApiLog.logError("API", "AdCacheManager load e : " + e.getMessage());
        }
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) throws Exception {
        // A path that lists entries is walked as a folder. Anything else is copied as a file.
        String[] names = assets.list(assetPath);
        if (names != null && names.length > 0) {
            for (String name : names) {
                copyAssets(assets, assetPath + "/" + name, new File(target, name));
            }
            return;
        }
        // Existing files are never overwritten, so a changed shipped image does not replace an
        // older copy.
        if (target.exists()) {
            return;
        }
        // The parent folders are created first so the output stream can open.
        target.getParentFile().mkdirs();
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
        ApiLog.logDebug("API", "AdCacheManager cached " + target.getPath());
    }
}
