package com.weltaria.api.config;

import android.content.Context;

import com.google.gson.Gson;
import com.weltaria.api.config.bean.AdListHolder;
import com.weltaria.api.utils.ApiLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The local API ad config (placements and platforms for type 21). It ships as the asset
 * CONFIG_ASSET; the copy read from it is kept for later calls.
 */
public class AdConfigManager {

    public static final String CONFIG_ASSET = "api_ads_config.json";

    private static AdConfigManager instance;

    private AdListHolder config;

    /**
     * Synchronized so only one manager is ever made.
     */
    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * The config in use: the one already read, else the shipped one.
     */
    public AdListHolder getAdListHolder(Context context) {
        AdListHolder holder = getConfig(context);
        if (holder == null) {
            holder = getBackupConfig(context);
        }
        return holder;
    }

    /**
     * The config already read, or null before the first read.
     */
    public AdListHolder getConfig(Context context) {
        // context is unused. config is set only by getBackupConfig.
        return config;
    }

    /**
     * Reads the shipped config from the assets; null when it is missing or unreadable.
     */
    public AdListHolder getBackupConfig(Context context) {
        try {
            // Each call reads the asset again and replaces the kept copy.
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                // For an empty file Gson returns null, which then clears the kept config.
                config = new Gson().fromJson(reader, AdListHolder.class);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            ApiLog.logError("API", "read " + CONFIG_ASSET + " e : " + e.getMessage());
        }
        return config;
    }
}
