/*
 * Implements every AppsFlyerManager method by writing one debug line under the inherited TAG; none
 * of the arguments are used.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.util.Map;

@Keep
public class AppsFlyerManagerTest implements AppsFlyerManager {
    @Override
    public void initSDK(Application application, boolean debug) {
        UserApp.LogD(TAG, "Test initSDK");
    }

    @Override
    public void onEvent(Context context, String eventId) {
        // Both onEvent overloads log the same text, so the log does not show whether parameters
        // were passed.
        UserApp.LogD(TAG, "Test onEvent");
    }

    @Override
    public void onEvent(Context context, String eventId, Map<String, Object> parameters) {
        UserApp.LogD(TAG, "Test onEvent");
    }

    @Override
    public void onEventNextDayStart(Context context) {
        UserApp.LogD(TAG, "Test onEventNextDayStart");
    }

    /**
     * Marked deprecated to match the interface method it implements.
     */
    @Deprecated
    @Override
    public void onEventDuration(Context context, String pageName, String eventId, int duration) {
        UserApp.LogD(TAG, "Test onEventDuration");
    }

    @Override
    public void onEventRevenue(Context context, Float price, String eventId, String oderId, String paymentType) {
        // Price, order id and payment type are neither checked nor logged; a null price is
        // accepted.
        UserApp.LogD(TAG, "Test onEventRevenue");
    }

    @Override
    public void onEventOnLineTime(Long duration, int selectGoodsNum) {
        UserApp.LogD(TAG, "Test onEventOnLineTime");
    }

    @Override
    public void onEventOnLineTimeNum(int selectGoodsNum) {
        UserApp.LogD(TAG, "Test onEventOnLineTimeNum");
    }
}
