/*
 * A PrivacyManager that always agrees and shows nothing.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.policy.PolicyCallback;

@Keep
public class PrivacyManagerTest implements PrivacyManager {
    @Override
    public void showPrivacy(Context context, PolicyCallback callback) {
        if(callback != null){
            // Reports code 1 at once, with this class name as the message; a null callback is
            // skipped.
            callback.onPolicyResult(1, "PrivacyManagerTest");
        }
    }

    @Override
    public boolean isAgreePrivacy() {
        return true;
    }
}
