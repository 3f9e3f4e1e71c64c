/*
 * Builds the two static lookup tables the ad layer starts from. One maps a manager name to a
 * mediation manager; the other maps short ad-type keys to lists of adapter classes. Both methods
 * keep no state between calls and return a new HashMap each time.
 */
package com.weltaria.ad;

import com.ads.adapters.PrimaryAppAdapter;
import com.ads.adapters.PrimaryBannerAdapter;
import com.ads.adapters.PrimaryInterstitialAdapter;
import com.ads.adapters.PrimaryNativeAdapter;
import com.ads.adapters.PrimarySecondInterstitialAdapter;
import com.ads.adapters.PrimaryVideoAdapter;
import com.ads.adapters.SecondaryAppAdapter;
import com.ads.adapters.SecondaryBannerAdapter;
import com.ads.adapters.SecondaryInterstitialAdapter;
import com.ads.adapters.SecondaryNativeAdapter;
import com.ads.adapters.SecondarySecondInterstitialAdapter;
import com.ads.adapters.SecondarySplashAdapter;
import com.ads.adapters.SecondaryVideoAdapter;
import com.ads.manager.BaseAdsManager;
import com.ads.manager.MediationAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsClassRegistry {

	/**
	 * A MediationAdsManager is constructed before getInstance is read, and the new object is not
	 * stored here. If either step throws, the exception is swallowed and the map comes back empty
	 * instead of holding the key.
	 */
	public static HashMap<String, BaseAdsManager> createAdsManagerMap() {
		HashMap<String, BaseAdsManager> map = new HashMap<String, BaseAdsManager>();
		try {
			new MediationAdsManager();
			map.put("DAUAdsManagerDBT", MediationAdsManager.getInstance());
		} catch (Exception e) {}
		return map;
	}

	/**
	 * All six keys are put after the try block, so every key is present even if filling the lists
	 * stopped early; a key's list may then be empty.
	 */
	public static HashMap<String, List<Class<?>>> createActivityClassMap() {
		HashMap<String, List<Class<?>>> map = new HashMap<String, List<Class<?>>>();
		List<Class<?>> appList = new ArrayList<Class<?>>();
		List<Class<?>> bannerList = new ArrayList<Class<?>>();
		List<Class<?>> interstitialList = new ArrayList<Class<?>>();
		List<Class<?>> splashList = new ArrayList<Class<?>>();
		List<Class<?>> videoList = new ArrayList<Class<?>>();
		List<Class<?>> nativeList = new ArrayList<Class<?>>();

		try {
			// Primary classes are added first, so they come before Secondary ones in every list;
			// inters ends with four classes and splash with one.
			appList.add(PrimaryAppAdapter.class);
			bannerList.add(PrimaryBannerAdapter.class);
			interstitialList.add(PrimaryInterstitialAdapter.class);
			interstitialList.add(PrimarySecondInterstitialAdapter.class);
			videoList.add(PrimaryVideoAdapter.class);
			nativeList.add(PrimaryNativeAdapter.class);

			appList.add(SecondaryAppAdapter.class);
			bannerList.add(SecondaryBannerAdapter.class);
			interstitialList.add(SecondaryInterstitialAdapter.class);
			interstitialList.add(SecondarySecondInterstitialAdapter.class);
			splashList.add(SecondarySplashAdapter.class);
			videoList.add(SecondaryVideoAdapter.class);
			nativeList.add(SecondaryNativeAdapter.class);
		} catch (Exception e) {}

		map.put("app", appList);
		map.put("banner", bannerList);
		map.put("inters", interstitialList);
		map.put("splash", splashList);
		map.put("video", videoList);
		map.put("native", nativeList);
		return map;
	}
}
