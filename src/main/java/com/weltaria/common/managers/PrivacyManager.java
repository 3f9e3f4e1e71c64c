/*
 * Shows the privacy policy, reporting through a PolicyCallback, and tells whether the user has
 * agreed.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.policy.PolicyCallback;

@Keep
public interface PrivacyManager {
    void showPrivacy(Context context, PolicyCallback callback);

    boolean isAgreePrivacy();

}
