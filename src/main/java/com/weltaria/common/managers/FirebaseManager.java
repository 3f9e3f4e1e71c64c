/*
 * Analytics contract: init with a Context, then events with no value, an int, a string, a string
 * with a size, a Bundle or a Map, plus duration events and user properties.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface FirebaseManager {
    String TAG = "DBT-FirebaseManager";

    void init(Context context);

    void onEvent(String eventId, int number);
    void onEvent(String eventId, String info);

    void onEvent(String eventId, String info, int size);

    void onEvent(String eventId);

    void onEventBundle(String eventId, Bundle bundle);

    void onEventDuration(String eventId, Bundle bundle);

    void onEventMap(String eventId, Map<String, Object> map);

    void onEventDuration(String eventId, Map<String, Object> map);

    void setUserProperty(String name, String value);
}
