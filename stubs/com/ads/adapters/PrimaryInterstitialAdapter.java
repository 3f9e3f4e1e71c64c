/* Stand-in for one of the ad mediation SDK's network adapters: only its class literal is handed to the SDK. */
package com.ads.adapters;

public class PrimaryInterstitialAdapter {
}
