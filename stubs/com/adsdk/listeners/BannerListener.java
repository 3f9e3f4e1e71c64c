/* Stand-in for the ad mediation SDK's BannerListener: the callbacks the SDK makes on the main looper. */
package com.adsdk.listeners;

public interface BannerListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
