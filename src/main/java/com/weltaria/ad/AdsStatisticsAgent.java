/*
 * Turns an ad event (all, select, no network, no network permission, show) into analytics events
 * sent through BaseActivityHelper.onEvent. Each public method logs and drops an empty identifier,
 * then passes a fixed suffix to sendReport. sendReport splits the identifier into comma-separated
 * ids plus an optional _olvn tail, names the event from the ad type, and sends one event per id
 * through sendEvent.
 */
package com.weltaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

public class AdsStatisticsAgent {
	public static void reportAll(Context context, AdsManagerTemplate.ADSTYPE type, String idAndParam) {
		if (TextUtils.isEmpty(idAndParam)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "传入的游戏标识符为空");
			return;
		}

		sendReport(context, type, "_all", idAndParam);
	}

	public static void reportSelect(Context context, AdsManagerTemplate.ADSTYPE type, String idAndParam) {
		if (TextUtils.isEmpty(idAndParam)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "传入的游戏标识符为空");
			return;
		}

		sendReport(context, type, "_select", idAndParam);
	}

	public static void reportNoNet(Context context, AdsManagerTemplate.ADSTYPE type, String idAndParam) {
		if (TextUtils.isEmpty(idAndParam)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "传入的游戏标识符为空");
			return;
		}

		sendReport(context, type, "_nonet", idAndParam);
	}

	public static void reportNoNetPermission(Context context, AdsManagerTemplate.ADSTYPE type, String idAndParam) {
		if (TextUtils.isEmpty(idAndParam)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "传入的游戏标识符为空");
			return;
		}

		sendReport(context, type, "_nonet_permission", idAndParam);
	}

	public static void reportShow(Context context, AdsManagerTemplate.ADSTYPE type, String idAndParam) {
		if (TextUtils.isEmpty(idAndParam)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "传入的游戏标识符为空");
			return;
		}

		sendReport(context, type, "_show", idAndParam);

	}

	/**
	 * Only the text between the first and any second _olvn becomes the tail. For BANNER, suffix
	 * _show and "a,b_olvn3", the events are (Bannerads, a_show_olvn3) and (Bannerads_a,
	 * b_show_olvn3).
	 */
	private static void sendReport(Context context, AdsManagerTemplate.ADSTYPE type, String suffix, String idAndParam) {
		UserApp.LogD("DBTStatisticsAgent AdsAnalytics", String.format("%s触发%s广告的%s统计", idAndParam, type.toString(), suffix));
		String params = "";

		String[] parts = idAndParam.split("_olvn");
		if (parts.length > 1) {
			params = "_olvn" + parts[1];
			idAndParam = parts[0];
		}

		// String.split drops trailing empty pieces, so "a,b," yields two ids and sends two events.
		String[] idArray = idAndParam.split(",");
		String defaultID = idArray[0];
		String adsType = adsTypeLabel(type);

		int i = 0;
		for (String id : idArray) {
			if (i == 1) {
				// The suffix is appended once; for "a,b,c" with BANNER the events are Bannerads,
				// Bannerads_a, Bannerads_a.
				adsType += ("_" + defaultID);
			}
			String labelID = id + suffix + params;
			sendEvent(context, adsType, labelID);
			i++;
		}
	}

	private static void sendEvent(Context context, String eventID, String labelID) {
		if (TextUtils.isEmpty(labelID)) {
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", "labelID为空");
		} else {
			BaseActivityHelper.onEvent(context, eventID, labelID);
			UserApp.LogD("DBTStatisticsAgent AdsAnalytics", String.format("广告统计(%s, %s)", eventID, labelID));
		}
	}

	/**
	 * Matches by ordinal. Any type other than BANNER, INSERT or NATIVE gets an empty name, so its
	 * first event goes out with an empty event id.
	 */
	private static String adsTypeLabel(AdsManagerTemplate.ADSTYPE type) {
		if (type.ordinal() == AdsManagerTemplate.ADSTYPE.BANNER.ordinal()) {
			return "Bannerads";
		} else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.INSERT.ordinal()) {
			return "Insertads";
		} else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE.ordinal()) {
			return "NativeAds";
		} else {
			return "";
		}
	}
}
