/*
 * Contract for a pluggable login service: it is initialized, logs in or switches account using a
 * LoginConfigBean, reports through LoginCallback, and receives forwarded activity results.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

@Keep
public interface DBTLoginManager {
    void init();

    UserInfo getUserInfo(Activity act);

    void login(Activity act, LoginConfigBean configBean, LoginCallback callback);

    void switchLogin(final Activity act, LoginConfigBean configBean, final LoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void overrideUserInfo(Activity act, String userId);
}
