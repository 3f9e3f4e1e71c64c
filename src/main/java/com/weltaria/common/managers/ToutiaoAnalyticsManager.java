/*
 * Analytics contract: SDK init, pause and resume hooks, registration results, in-app purchases
 * with content details and amount, and online-time reports.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface ToutiaoAnalyticsManager {
    String TAG = "DBT-ToutiaoAnalyticsManager";

    void initSDK(Context context, boolean init);

    void onPause(Context context);
    void onResume(Context context);

    void setRegister(String method, boolean isSuccess);

    void onEventPurchase(String contentType, String contentName, String currency, int amount, String contentID, String content, boolean isInAppPurchased, int quantity);

    /**
     * duration is a boxed Long, so callers may pass null.
     */
    void onEventOnLineTime(Long duration, int selectGoodsNum);
}
