/* Stand-in for the ad mediation SDK's NativeAdListener: the answer to a native (feed) ads request. */
package com.adsdk.listeners;

import com.adsdk.model.NativeAdInfo;

import java.util.List;

public interface NativeAdListener {
    void onReceiveNativeAdSuccess(List<NativeAdInfo> infoList);

    void onReceiveNativeAdFailed(String error);
}
