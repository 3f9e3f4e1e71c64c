/*
 * Recording implementations of AppsFlyerManager and ToutiaoAnalyticsManager for the tests. Each
 * install() replaces the DBTClient registration with its class name and clears its static list.
 * Each callback turns its call into a short string in that list, so tests compare the list with
 * the calls they expect. The lists are static because DBTClient creates the instances and tests
 * never hold them.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Analytics managers registered through DBTClient, keeping what they hear on the main thread. */
public class RecordingAppsFlyer implements AppsFlyerManager {
    /**
     * Shared by every instance; install clears it, and only add writes to it.
     */
    public static final List<String> events = new ArrayList<>();

    public static void install() {
        DBTClient.unregisterManager(AppsFlyerManager.class);
        DBTClient.registerManager(AppsFlyerManager.class, RecordingAppsFlyer.class.getName());
        events.clear();
    }

    /**
     * Keeping only main-thread calls also keeps this unsynchronized ArrayList to one writer.
     */
    private static void add(String event) {
        // timers left by earlier tests' apps tick on other threads
        if (Looper.myLooper() == Looper.getMainLooper()) {
            events.add(event);
        }
    }

    @Override public void initSDK(Application application, boolean debug) { }
    @Override public void onEvent(Context context, String eventId) { add(eventId); }
    /**
     * The map's toString is appended directly, so eventId "app_run" with {_duration=3} is recorded
     * as "app_run{_duration=3}".
     */
    @Override public void onEvent(Context context, String eventId, Map<String, Object> parameters) { add(eventId + parameters); }
    @Override public void onEventNextDayStart(Context context) { }
    @Override public void onEventDuration(Context context, String pageName, String eventId, int duration) {
        add(eventId + "/" + pageName + "/" + duration);
    }
    @Override public void onEventRevenue(Context context, Float price, String eventId, String oderId, String paymentType) { }
    @Override public void onEventOnLineTime(Long duration, int selectGoodsNum) { }
    @Override public void onEventOnLineTimeNum(int selectGoodsNum) { }

    /** The ToutiaoAnalyticsManager counterpart: keeps the pages it hears about. */
    public static class Toutiao implements ToutiaoAnalyticsManager {
        /**
         * Unlike events, this list records calls from any thread.
         */
        public static final List<String> calls = new ArrayList<>();

        public static void install() {
            DBTClient.unregisterManager(ToutiaoAnalyticsManager.class);
            DBTClient.registerManager(ToutiaoAnalyticsManager.class, Toutiao.class.getName());
            calls.clear();
        }

        @Override public void initSDK(Context context, boolean init) { }
        /**
         * Records the context's simple class name, so pausing a BaseAct gives "pause BaseAct".
         */
        @Override public void onPause(Context context) { calls.add("pause " + context.getClass().getSimpleName()); }
        @Override public void onResume(Context context) { calls.add("resume " + context.getClass().getSimpleName()); }
        @Override public void setRegister(String method, boolean isSuccess) { }
        @Override public void onEventPurchase(String type, String name, String currency, int amount, String id,
                                              String content, boolean inApp, int quantity) { }
        @Override public void onEventOnLineTime(Long duration, int selectGoodsNum) { }
    }
}
