/*
 * One platform's app id and key, as read from the share XML by ShareConfigLoader; both start null
 * and stay null if the XML entry lacks them.
 */
package com.weltaria.common.login;

public class LoginShareConfig {

    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "DBTLoginShareConfig [appId=" + appId + ", appKey=" + appKey + "]";
    }
}
