package com.weltaria.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * Whether the asset at assetPath (relative to the assets root, e.g. "help_cn.html") exists.
     */
    public static boolean exists(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return false;
        }
        // Opening the asset is the test. The stream is closed in finally, and a failed close does
        // not change the answer.
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
