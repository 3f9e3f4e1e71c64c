/* Stand-in for the ad mediation SDK's base ads manager: the value type of the managers map given to the SDK. */
package com.ads.manager;

public class BaseAdsManager {
}
