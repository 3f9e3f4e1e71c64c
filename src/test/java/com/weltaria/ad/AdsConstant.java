package com.weltaria.ad;

/**
 * The game's ad flags as AdsConstantReader reads them; tests change them and put the defaults back.
 */
public class AdsConstant {
    public static boolean isNoBanner = false;
    public static boolean isNoInterstitial = false;
    public static boolean isAllowShowVideo = true;
    public static boolean DelayShowHomeInters = true;
    public static int InterProtectSeconds = 0;

    static void reset() {
        isNoBanner = false;
        isNoInterstitial = false;
        isAllowShowVideo = true;
        DelayShowHomeInters = true;
        InterProtectSeconds = 0;
    }
}
