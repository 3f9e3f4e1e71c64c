/* Stand-in for the ad mediation SDK's native ad: the content map the SDK returned and the show (impression),
   click and remove reports, each logged under the tag "AdsSDK". */
package com.adsdk.model;

import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class NativeAdInfo {

    private final String position;
    private final HashMap<String, Object> content;

    public NativeAdInfo(String position, HashMap<String, Object> content) {
        this.position = position;
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void attachAdView(View view) {
        Log.d("AdsSDK", "native show " + position + " " + content.get("title"));
    }

    public void onClickAd(View view) {
        Log.d("AdsSDK", "native click " + position + " " + content.get("title"));
    }

    public void onRemoveAd(View view) {
        Log.d("AdsSDK", "native remove " + position + " " + content.get("title"));
    }
}
