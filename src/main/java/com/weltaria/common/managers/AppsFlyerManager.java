/*
 * Event-reporting contract: SDK setup with a debug flag, named events with optional parameters,
 * revenue, next-day start and online-time counts.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface AppsFlyerManager {
    /**
     * An interface constant, implicitly public static final; the implementation uses it as its log
     * tag.
     */
    String TAG = "DBT-AppsFlyerManager";

    void initSDK(Application application, boolean debug);

    void onEvent(Context context, String eventId);

    void onEvent(Context context, String eventId, Map<String, Object> parameters);

    void onEventNextDayStart(Context context);

    @Deprecated
    void onEventDuration(Context context, String pageName, String eventId, int duration);

    void onEventRevenue(Context context, Float price, String eventId, String oderId, String paymentType);

    void onEventOnLineTime(Long duration, int selectGoodsNum);

    void onEventOnLineTimeNum(int selectGoodsNum);
}
