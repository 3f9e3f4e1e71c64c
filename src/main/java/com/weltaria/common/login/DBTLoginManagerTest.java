/*
 * Do-nothing DBTLoginManager that writes one debug log per call; both login paths answer at once
 * with failure code -1, and no user is ever available.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class DBTLoginManagerTest implements DBTLoginManager {
    @Override
    public void init() {
        UserApp.LogD("DBTLoginManagerTest init ");
    }

    @Override
    public UserInfo getUserInfo(Activity act) {
        UserApp.LogD("DBTLoginManagerTest getUserInfo ");
        // Returns null rather than an empty UserInfo, so callers of getUserInfo must handle null.
        return null;
    }

    @Override
    public void login(Activity act, LoginConfigBean configBean, LoginCallback callback) {
        UserApp.LogD("DBTLoginManagerTest login ");
        // The callback is optional; with null the call only logs. Failure is reported
        // synchronously on the caller's thread, before login returns.
        if (callback != null) {
            callback.onLoginFailed(-1, "没有统一登录的实现");
        }
    }

    @Override
    public void switchLogin(Activity act, LoginConfigBean configBean, LoginCallback callback) {
        UserApp.LogD("DBTLoginManagerTest switchLogin ");
        if (callback != null) {
            callback.onLoginFailed(-1, "没有统一登录的实现");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserApp.LogD("DBTLoginManagerTest onActivityResult ");
    }

    @Override
    public void overrideUserInfo(Activity act, String userId) {
        UserApp.LogD("DBTLoginManagerTest overrideUserInfo ");
    }
}
