/* Stand-in for the ad mediation SDK's mediation manager: the instance the constructor makes is the one getInstance returns. */
package com.ads.manager;

public class MediationAdsManager extends BaseAdsManager {

    private static MediationAdsManager instance;

    public MediationAdsManager() {
        instance = this;
    }

    public static MediationAdsManager getInstance() {
        return instance;
    }
}
