/* Stand-in for the ad mediation SDK's InterstitialListener: the callbacks the SDK makes on the main looper. */
package com.adsdk.listeners;

public interface InterstitialListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
