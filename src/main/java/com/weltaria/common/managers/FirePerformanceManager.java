/*
 * Performance contract: init, free-form log messages, named traces opened with startTrace and
 * closed with stopTrace, and counters added within a named trace by incrementMetric.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

@Keep
public interface FirePerformanceManager {

    /**
     * Shared constant ids, each prefixed dbt_ and implicitly public static final.
     */
    String EVENT_ID_WELCOMEACT = "dbt_welcomeAct";
    String EVENT_ID_STRATACT = "dbt_startAct";
    String EVENT_ID_GAMEACT = "dbt_gameAct";
    String EVENT_ID_START_TOTAL = "dbt_start_total";
    String EVENT_ID_GAME_START = "dbt_game_start";
    String EVENT_ID_GDPR = "dbt_gdpr";
    String EVENT_ID_AD_CONFIG = "dbt_ad_config";
    String EVENT_ID_ONLINE_TIME_CONFIG = "dbt_online_config";
    String EVENT_ID_APPLICTION = "dbt_appliction";
    String EVENT_ID_POST_FIRST_EVENT = "dbt_post_first_event";

    void init();

    void log(String message);

    void startTrace(String traceName);

    void stopTrace(String traceName);

    void incrementMetric(String traceName, String metricName, int count);
}
