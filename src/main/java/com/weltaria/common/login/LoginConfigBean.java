/*
 * Holds login settings: a platform name plus one PlatformConfig for each of wx, qq and twitter,
 * and extra and platform slots. Values go in only through setters, and no getters are declared.
 * toString prints the wx, qq and twitter pairs and platformConfig.
 */
package com.weltaria.common.login;

public class LoginConfigBean {

    private String platformName;

    private PlatformConfig extraConfig;

    private PlatformConfig wxConfig;

    private PlatformConfig qqConfig;

    private PlatformConfig twitterConfig;

    private PlatformConfig platformConfig;

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setExtraConfig(PlatformConfig extraConfig) {
        this.extraConfig = extraConfig;
    }

    public void setWxConfig(PlatformConfig wxConfig) {
        this.wxConfig = wxConfig;
    }

    public void setQqConfig(PlatformConfig qqConfig) {
        this.qqConfig = qqConfig;
    }

    public void setTwitterConfig(PlatformConfig twitterConfig) {
        this.twitterConfig = twitterConfig;
    }

    /**
     * For twitter, appId is printed as the consumer key and appKey as the consumer secret. For
     * example, a wxConfig with appId "a" and no key set prints wx_appId='a', wx_appSecret=''
     * because PlatformConfig fields start as empty strings.
     */
    @Override
    public String toString() {
        // A config that is not set prints as null; it also prints secrets.
        return "LoginConfigBean{" +
                "wx_appId='" + (wxConfig == null ? null : wxConfig.appId) + '\'' +
                ", wx_appSecret='" + (wxConfig == null ? null : wxConfig.appKey) + '\'' +
                ", qq_appId='" + (qqConfig == null ? null : qqConfig.appId) + '\'' +
                ", qq_appKey='" + (qqConfig == null ? null : qqConfig.appKey) + '\'' +
                ", twitter_consumer_key='" + (twitterConfig == null ? null : twitterConfig.appId) + '\'' +
                ", twitter_consumer_secret='" + (twitterConfig == null ? null : twitterConfig.appKey) + '\'' +
                ", platform='" + platformConfig+ '\'' +
                '}';
    }

    public static class PlatformConfig {
        /**
         * Fields default to "", so a PlatformConfig that exists prints '' for unset values;
         * passing null to a setter replaces the default and prints null. forceLogin starts false
         * and is only shown by toString.
         */
        private String appId = "";
        private String appKey = "";
        private boolean forceLogin = false;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public String toString() {
            return "PlatformConfigBean{" +
                    "id='" + appId + '\'' +
                    ", key='" + appKey + '\'' +
                    ", forceLogin=" + forceLogin +
                    '}';
        }
    }

}
