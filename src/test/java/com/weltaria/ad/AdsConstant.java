package com.weltaria.ad;

/**
 * The game's ad flags as AdsConstantReader reads them; tests change them and put the defaults back.
 */
public class AdsConstant {
    public static boolean isNoBanner = false;
    public static boolean isNoInterstitial = false;

    /**
     * Called from AdsManagerTest.tearDown so one test's flags never reach the next test.
     */
    static void reset() {
        isNoBanner = false;
        isNoInterstitial = false;
    }
}
