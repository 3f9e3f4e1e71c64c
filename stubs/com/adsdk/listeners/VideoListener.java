/* Stand-in for the ad mediation SDK's VideoListener: the rewarded video callbacks the SDK makes on the main looper. */
package com.adsdk.listeners;

public interface VideoListener {
    void onVideoAdLoaded();

    void onVideoAdFailedToLoad(String error);

    void onVideoStarted();

    void onVideoCompleted();

    void onVideoRewarded(String info);

    void onVideoAdClosed();
}
