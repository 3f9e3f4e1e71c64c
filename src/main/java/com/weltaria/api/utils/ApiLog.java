/*
 * Sends debug, info and error messages to UserApp's log calls, mapping short ad-type codes to
 * readable tags. Unless the build is a debug version or showing logs is switched on, each message
 * is passed through LogTextEncoder and wrapped in "#$#" markers before it is logged.
 */
package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

public class ApiLog {

	public static boolean enabled = true;

	public static void logDebug(String tag, String msg) {
		if (isLogEnabled()) {
			UserApp.LogD(getLogTag(tag), msg);
		} else {
			UserApp.LogD(getLogTag(tag), "#$#"+com.weltaria.common.utils.LogTextEncoder.encode(msg)+"#$#");
		}
	}

	public static void logInfo(String tag, String msg) {
		logDebug(tag, msg);
	}

	public static void logError(String tag, String msg) {
		if (isLogEnabled()) {
			UserApp.LogE(getLogTag(tag), msg);
		} else {
			UserApp.LogE(getLogTag(tag), "#$#"+com.weltaria.common.utils.LogTextEncoder.encode(msg)+"#$#");
		}
	}

	private static boolean isLogEnabled() {
		return UserApp.isDebugVersion() || UserApp.isShowLog();
	}

	/**
	 * For example "itst" becomes "API Insert"; any other tag, including "API" itself, becomes
	 * "API".
	 */
	private static String getLogTag(String adTag) {
		if ("ban".equals(adTag)) {
			return "API Banner";
		} else if ("itst".equals(adTag)) {
			return "API Insert";
		} else if ("splash".equals(adTag)) {
			return "API Splash";
		} else if("video".equals(adTag)) {
			return "API Video";
		} else if("feeds".equals(adTag)) {
			return "API Native";
		}else {
			return "API";
		}
	}

}
