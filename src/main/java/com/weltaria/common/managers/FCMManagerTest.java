/*
 * A FCMManager that only logs.
 */
package com.weltaria.common.managers;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class FCMManagerTest implements FCMManager {
    @Override
    public boolean isValidFCMBundle(Bundle data) {
        // TAG is joined without a separator, which gives
        // "DBT-FCMManagerFCMManagerTest#isValidFCMBundle".
        UserApp.LogD(TAG + "FCMManagerTest#isValidFCMBundle");
        // Every bundle is reported invalid, whatever its content.
        return false;
    }

    @Override
    public void receiveMessageFromBundle(Bundle bundle) {
        UserApp.LogD(TAG + "FCMManagerTest#receiveMessageFromBundle");
    }
}
