/*
 * Checks whether a Bundle holds a valid FCM message and hands such bundles over for handling.
 */
package com.weltaria.common.managers;

import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public interface FCMManager {
    String TAG = "DBT-FCMManager";

    boolean isValidFCMBundle(Bundle data);

    void receiveMessageFromBundle(Bundle bundle);
}
