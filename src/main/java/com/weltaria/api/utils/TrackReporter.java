/*
 * Sends an ad's tracking URLs for an action and records some of them locally. reportWithTouch
 * gates clicks: a click is reported only after a show with no click or request since, and each
 * show lets a single click through. reportList copies the ad's URL list for the action, adds a URL
 * built by RequestBuilder, and fills touch placeholders for clicks. It passes each URL to
 * sendRequest, which queues it on Volley with a User-Agent header and then hands it to
 * saveTrackRecord.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackReporter {
	private Context context;
	private int apiId;
	private String adType;
	protected VolleySingleton volleySingleton;
	RequestBuilder reportHelper;
	protected boolean canReportClick = false;

	/**
	 * RequestBuilder is initialised here, before any URL or User-Agent is built from it.
	 */
	public TrackReporter(Context context, VolleySingleton volley,int apiId , String adType) {
		this.context = context;
		this.volleySingleton = volley;
		this.apiId = apiId;
		this.adType = adType;
		reportHelper = new RequestBuilder();
		reportHelper.init(context);
	}

	public void report(AdConfig2 adData, String action) {
		reportWithTouch(adData, action, null);
	}

	/**
	 * A null ad or a finishing context stops reporting; the context is cast to Activity, so it
	 * must be one. Actions other than the three named ones fall through to reportList unchanged.
	 */
	public void reportWithTouch(AdConfig2 adData, String action,
			TouchInfo touchInfo) {
		if(adData == null){
			return;
		}
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		}
		switch (action) {
		case "Track_Show":
			canReportClick = true;
			break;
		case "Track_Click":
			ApiLog.logDebug(adType, "TrackType.CLICK canReportClick : " + canReportClick);
			if (!canReportClick) {
				return;
			}
			canReportClick = false;
			break;
		case "Track_request":
			canReportClick = false;
			break;
		default:
			break;
		}
		reportList(adData.getTrackers(), action, touchInfo);
	}

	/**
	 * The list for the action is copied from trackers, and the built query URL is appended to the
	 * copy, so the ad's own list stays as it was.
	 */
	public void reportList(Map<String, Object> trackers, String action,
			TouchInfo touchInfo) {
		ApiLog.logDebug(adType , action + ":开始上报");
		if (trackers == null) {
			return;
		}
		List<String> urlList = new ArrayList<String>();
		// The query URL is added only when the action has its own list; with no entry, urlList
		// stays empty and nothing is sent.
		if (trackers.containsKey(action)) {
			urlList = new ArrayList<String>((ArrayList<String>) trackers.get(action));
			String queryUrl = RequestBuilder.buildQueryUrl(context,
					adType ,action, apiId);
			urlList.add(queryUrl);
		}
		if (urlList == null || urlList.size() <= 0) {
			return;
		} else {
			ApiLog.logDebug(adType, action + ":开始上报");
			for (String url : urlList) {
				// Only click URLs get touch values, and the replacement changes the loop variable,
				// not the list.
				if ("Track_Click".equals(action)) {
					url = TrackReporter.replaceTouchPlaceholders(url, touchInfo);
				}
				ApiLog.logDebug(adType, action + ":开始上报:" + url);
				sendRequest(url);
			}
		}
	}

	/**
	 * URLs that begin with the prefix from StringDecoder are not queued, yet every URL is passed
	 * on to saveTrackRecord.
	 */
	public void sendRequest(final String url) {
		if (!url.startsWith(StringDecoder.decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
			StringRequest request = new StringRequest(url, null, null) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent",
							reportHelper.getUserAgent(context));
					return headers;
				};
			};
			volleySingleton.addToRequestQueue(request);
		}
		saveTrackRecord(url);
	}

	/**
	 * Records only while ApiLog is enabled and only URLs with that same prefix; their tcktype
	 * parameter is the track type counted for today.
	 */
	private void saveTrackRecord(String url) {
		if(!ApiLog.enabled){
			return;
		}
		if (url.startsWith(StringDecoder.decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
			Map<?, ?> params = reportHelper.parseQuery(url);
			String trackType = (String) params.get("tcktype");
			ApiDbHelper.getInstance(context.getApplicationContext()).insertTrackData(apiId, adType, trackType);
		}
	}
	
	
	/**
	 * Replaces touch placeholders, plain and R_, with values from touchInfo.
	 */
	public static String replaceTouchPlaceholders(String url , TouchInfo touchInfo){
		// Plain placeholders take the raw float coordinates, e.g. 120.5, and R_ placeholders take
		// the integer ratio fields; with none present or no touchInfo the URL comes back as it
		// was.
		if (!url.contains("{DBT_DOWN_X}")
				&& !url.contains("{DBT_DOWN_Y}")
				&& !url.contains("{DBT_UP_X}")
				&& !url.contains("{DBT_UP_Y}")
				&& !url.contains("{DBT_R_DOWN_X}")
				&& !url.contains("{DBT_R_DOWN_Y}")
				&& !url.contains("{DBT_R_UP_X}")
				&& !url.contains("{DBT_R_UP_Y}")) {
			return url;
		}
		if(touchInfo == null){
			return url;
		}
		if (url.contains("{DBT_DOWN_X}")) {
			url = url.replace("{DBT_DOWN_X}",
					Float.toString(touchInfo.downX));
		}
		if (url.contains("{DBT_DOWN_Y}")) {
			url = url.replace("{DBT_DOWN_Y}",
					Float.toString(touchInfo.downY));
		}
		if (url.contains("{DBT_UP_X}")) {
			url = url.replace("{DBT_UP_X}",
					Float.toString(touchInfo.upX));
		}
		if (url.contains("{DBT_UP_Y}")) {
			url = url.replace("{DBT_UP_Y}",
					Float.toString(touchInfo.upY));
		}
		if (url.contains("{DBT_R_DOWN_X}")) {
			url = url.replace("{DBT_R_DOWN_X}",
					Integer.toString(touchInfo.downRatioX));
		}
		if (url.contains("{DBT_R_DOWN_Y}")) {
			url = url.replace("{DBT_R_DOWN_Y}",
					Integer.toString(touchInfo.downRatioY));
		}
		if (url.contains("{DBT_R_UP_X}")) {
			url = url.replace("{DBT_R_UP_X}",
					Integer.toString(touchInfo.upRatioX));
		}
		if (url.contains("{DBT_R_UP_Y}")) {
			url = url.replace("{DBT_R_UP_Y}",
					Integer.toString(touchInfo.upRatioY));
		}
		return url;
	}
	
	/**
	 * A value of -1 means no seconds are known and leaves the URL as it is; e.g. 12 turns
	 * {DBT_PLAY_SEC} into 12.
	 */
	public static String replacePlaySeconds(String url ,int secondes){
		if(!url.contains("{DBT_PLAY_SEC}") || secondes == -1){
			return url;
		}else{
			url = url.replace("{DBT_PLAY_SEC}" , Integer.toString(secondes));
			return url;
		}
	}
}
