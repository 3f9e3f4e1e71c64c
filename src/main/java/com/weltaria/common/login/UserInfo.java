package com.weltaria.common.login;

/**
 * The signed-in user that a DBTLoginManager hands to LoginCallback.onLoginSuccess.
 */
public class UserInfo {
}
