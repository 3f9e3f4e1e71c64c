/* Stand-in for the ad mediation SDK's video status helper: once a rewarded video has loaded, the SDK tells the
   StateChangeListener how many seconds to wait before the game may offer it (DELAY_SECONDS). */
package com.adsdk.utils;

public class VideoStatusHelper {

    public static final int DELAY_SECONDS = 3;

    public interface StateChangeListener {
        void onStateChange(int time);
    }
}
