/*
 * Base checks for the ad template. Four flags are read from config through ConfigAccessor with
 * defaults that leave banner, interstitial and splash on and video allowed. Interstitials are
 * gated until saveInitTime has stored the init time. The static helpers forward to
 * AdsManagerTemplate's instance.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.SystemClock;

/**
 * 广告模板的基础判断：游戏配置（AdsConstant）里关闭了哪些广告，以及插屏此刻能否展示。
 */
public class AdsManagerTemplateBase {

    // 广告初始化的时间（开机以来的毫秒数），-1 表示还没有初始化
    private static long initTime = -1;

    protected boolean isNoBanner() {
        return ConfigAccessor.getBoolean("isNoBanner", false);
    }

    protected boolean isNoInterstitial() {
        return ConfigAccessor.getBoolean("isNoInterstitial", false);
    }

    protected boolean isNoSplash() {
        return ConfigAccessor.getBoolean("isNoSplash", false);
    }

    protected boolean isAllowShowVideo() {
        return ConfigAccessor.getBoolean("isAllowShowVideo", true);
    }

    public static boolean isShowVideoStatic() {
        return AdsManagerTemplate.getInstance().isAllowShowVideo();
    }

    /**
     * 直接显示一次插屏（先给出展示许可）
     */
    public static void showInterstitialStatic(String position) {
        AdsManagerTemplate.getInstance().showInterstitialAtOnce(position);
    }

    protected void saveInitTime(Context ctx) {
        // elapsedRealtime counts from boot, so the stored value is never below 0 and the gate
        // opens on the first call.
        initTime = SystemClock.elapsedRealtime();
    }

    /**
     * 广告初始化之后才允许展示插屏。
     */
    protected boolean canShowIntertitial(Context ctx, String position) {
        // Only whether init has happened matters; the context, the position and the time since
        // init are not read.
        return initTime >= 0;
    }

    /**
     * 模板本身没有广告平台，不能展示信息流，由平台子类决定。
     */
    public boolean canShowNative(Context ctx) {
        return false;
    }
}
