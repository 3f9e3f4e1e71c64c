package com.weltaria.api.utils;

/**
 * Same logging as ApiLog, under the name AdParser and ContextUtils use.
 */
public class LogUtil {

    public static void logDebug(String tag, String msg) {
        ApiLog.logDebug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        ApiLog.logError(tag, msg);
    }
}
