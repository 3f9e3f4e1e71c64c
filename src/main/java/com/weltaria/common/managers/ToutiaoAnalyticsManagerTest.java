/*
 * A ToutiaoAnalyticsManager that only logs: every method writes one debug line under the interface
 * TAG and ignores its arguments.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class ToutiaoAnalyticsManagerTest implements ToutiaoAnalyticsManager {
    @Override
    public void initSDK(Context context, boolean init) {
        UserApp.LogD(TAG, "Test initSDK");
    }

    @Override
    public void onPause(Context context) {
        // The lifecycle hooks only log, so calling or skipping them changes nothing else here.
        UserApp.LogD(TAG, "Test onPause");
    }

    @Override
    public void onResume(Context context) {
        UserApp.LogD(TAG, "Test onResume");
    }

    @Override
    public void setRegister(String method, boolean isSuccess) {
        UserApp.LogD(TAG, "Test setRegister");
    }

    @Override
    public void onEventPurchase(String contentType, String contentName, String currency, int amount, String contentID, String content, boolean isInAppPurchased, int quantity) {
        // All eight purchase arguments are dropped; only the fixed text is logged.
        UserApp.LogD(TAG, "Test inionEventPurchasetSDK");
    }

    @Override
    public void onEventOnLineTime(Long duration, int selectGoodsNum) {
        UserApp.LogD(TAG, "Test onEventOnLineTime");
    }

}
