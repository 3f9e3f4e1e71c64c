/*
 * Static pass-through to AdsConstantReader: each getter forwards its key and default unchanged and
 * returns that reader's result.
 */
package com.weltaria.ad;

import com.weltaria.common.AdsConstantReader;

public class ConfigAccessor {
	public static boolean getBoolean(String key, boolean defaultValue) {
		return AdsConstantReader.getBoolean(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return AdsConstantReader.getString(key, defaultValue);
	}
	
	public static int getInt(String key, int defaultValue) {
		return AdsConstantReader.getInt(key, defaultValue);
	}
	
}
