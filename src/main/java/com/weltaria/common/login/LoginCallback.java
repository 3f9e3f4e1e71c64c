/*
 * Receives a login result: a UserInfo on success, or an error code and message on failure.
 */
package com.weltaria.common.login;

public interface LoginCallback {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String errMsg);
}
