/*
 * Turns the ad SDK's test logging on exactly when the app is built debuggable, then logs the
 * chosen value.
 */
package com.weltaria.ad.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.adsdk.utils.AdLog;

/**
 * 广告聚合 SDK 的初始化：调试包打开 SDK 的测试日志。
 */
public class SdkInitializer {

    public static void init(Application app) {
        AdLog.IFTEST = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AdLog.LogDByDebug("SdkInitializer init, test:" + AdLog.IFTEST);
    }
}
