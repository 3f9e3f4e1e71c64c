/*
 * Holds the tracking and click-through data of one video ad, read from a Bundle by loadFromBundle,
 * and fires its tracking URLs through the TrackReporter built in the constructor. Progress URLs
 * are looked up by a seconds-left string and event URLs by an event name, and each URL is sent as
 * its own request. handleClick follows a fixed order: the deep link list, then the single deep
 * link, then the click URL, which openMode routes to an in-app page, an APK download or an
 * external view. Track_Click goes out at most once per handler, guarded by clickPending.
 */
package com.weltaria.api.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.weltaria.api.utils.ApiDownloadInstaller;
import com.weltaria.api.utils.ApiLog;
import com.weltaria.api.utils.ContextUtils;
import com.weltaria.api.utils.RequestBuilder;
import com.weltaria.api.utils.TouchInfo;
import com.weltaria.api.utils.TrackReporter;
import com.wedobest.api.act.InAppWebViewAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdHandler {
    private VolleySingleton requestQueue;
    private TrackReporter trackingClient;
    /**
     * The reporter is built with this initial value, and loadFromBundle later points logTag at
     * positionType without touching the reporter.
     */
    private String logTag = "video";
    private RequestBuilder configLoader;
    private ApiDownloadInstaller apkDownloader;

    /**
     * Time in milliseconds of the last accepted click; starting at 0 lets the first click pass the
     * 1000 ms gate.
     */
    private long lastClickTime;

    /**
     * Maps a seconds-left string to a list of URLs; it stays empty until loadFromBundle replaces
     * it.
     */
    private Map<String, Object> progressMap = new HashMap<>();
    /**
     * Maps an event name to its URLs, each passed through replacePlaySeconds before sending.
     */
    private Map<String, Object> eventMap = new HashMap<>();
    private Map<String, Object> trackMap = new HashMap<>();
    private String videoPath;
    private int videoDuration;

    private int clickPosType;
    private String clickUrl, deepLinkUrl, deepLinkPackage;
    private List<String> deepLinkUrls;
    private int openMode;
    private String positionType;
    private int apiId;
    /**
     * Stays true until the first trackClickOnce call; isClickReported returns its negation.
     */
    private boolean clickPending = true;

    public VideoAdHandler(Context context) {
        requestQueue = VolleySingleton.getInstance(context.getApplicationContext());
        if (trackingClient == null) {
            trackingClient = new TrackReporter(context, requestQueue, -1, logTag);
        }
        configLoader = new RequestBuilder();
        configLoader.init(context);
    }

    /**
     * 从bundle中获取广告数据
     */
    public void loadFromBundle(Bundle bundle) {
        // Every field is overwritten here, so a second call replaces the previous ad's data rather
        // than merging with it.
        videoPath = bundle.getString("videoPath");
        videoDuration = bundle.getInt("videoDura");
        progressMap = getMapFromBundle(bundle, "videoPgtMap");
        eventMap = getMapFromBundle(bundle, "videoEvtMap");

        openMode = bundle.getInt("urlAtt");
        clickUrl = bundle.getString("urlAtu");
        deepLinkUrl = bundle.getString("dpUrl");
        deepLinkUrls = (List<String>) bundle.getSerializable("dpUrlList");
        clickPosType = bundle.getInt("clickPosType");
        trackMap = getMapFromBundle(bundle, "trackMap");
        positionType = bundle.getString("positionType");
        logTag = positionType;
        deepLinkPackage = bundle.getString("dlpkg");
        apiId = bundle.getInt("apiId");
    }
    private Map<String, Object> getMapFromBundle(Bundle extra, String key) {
        // A missing key gives null here, and getMap is then called on null, so all three map keys
        // must be present in the bundle.
        SerializableMap serializableMap = (SerializableMap) extra.getSerializable(key);
        return serializableMap.getMap();
    }

    private void sendProgressUrls(String secondsLeft) {

        // Only reached from trackProgress after containsKey, so the key exists, but a null or
        // empty list still sends nothing.
        List<String> urlList = (List<String>) progressMap.get(secondsLeft);

        if (urlList != null && urlList.size() > 0) {
            for (String url : urlList) {
                trackingClient.sendRequest(url);
            }
        }
    }

    public void trackEvent(String eventKey) {
        trackEventAt(eventKey, -1);
    }

    public void trackEventAt(String eventKey, int playSeconds) {

        if (eventMap == null) {
            return;
        }

        List<String> urlList = (ArrayList<String>) eventMap.get(eventKey);

        if (urlList != null && urlList.size() > 0) {
            for (String curUrl : urlList) {

                // trackEvent passes -1 here, while trackEventAt callers pass the current play
                // position.
                String url = TrackReporter.replacePlaySeconds(curUrl, playSeconds);
                trackingClient.sendRequest(url);
            }
        }
    }

    public void trackProgress(String secondsLeft) {

        // Example: with {"5": [a, b]}, trackProgress("5") sends a and b, while trackProgress("4")
        // sends nothing.
        if (progressMap.containsKey(secondsLeft)) {
            sendProgressUrls(secondsLeft);
        }
    }


    // 只上报一次
    private void trackClickOnce(String trackKey, TouchInfo curTouchInfo) {

        // Guards the flag, so only the first call is ever reported.
        if (!clickPending) {
            return;
        }

        clickPending = false;

        trackingClient.reportList(trackMap, trackKey, curTouchInfo);
    }

    /**
     * Unlike trackClickOnce, this reports on every call.
     */
    public void trackImpression(String trackKey, TouchInfo curTouchInfo) {
        trackingClient.reportList(trackMap, trackKey, curTouchInfo);
    }

    /**
     * 根据touchInfo 中获取的不同手势数据，进行点击跳转行为处理
     *
     */
    public void handleClick(Context context, TouchInfo curTouchInfo) {

        long currentTime = System.currentTimeMillis();
        // Example: with the last accepted click at 10,000 ms, a click at 10,600 gives 600 and is
        // dropped, while one at 11,200 passes; dropped clicks leave lastClickTime unchanged.
        long duration = currentTime - lastClickTime;

        if (duration < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();

        ApiLog.logInfo(logTag, "onClickAction");
        boolean deepLinkOpened = false;

        if (deepLinkUrls != null && deepLinkUrls.size() > 0) {
            // Entries are tried in order with spaces removed; the first one ContextUtils reports
            // as 1 wins and the rest are skipped.
            for (String curDpUrl : deepLinkUrls) {

                if (curDpUrl != null) {
                    curDpUrl = curDpUrl.replaceAll(" ", "");
                }

                int openStatus = ContextUtils.openDeepLink(context, curDpUrl);

                if (openStatus == 1) {
                    deepLinkOpened = true;
                    break;
                }
            }
        }

        // Both deep-link branches report Track_deeplink on every success and return before the
        // click URL is used.
        if (!deepLinkOpened) {

            int openStatus = ContextUtils.openDeepLink(context, deepLinkUrl);

            if (openStatus == 1) {
                trackImpression("Track_deeplink", null);
                trackClickOnce("Track_Click", curTouchInfo);
                return;
            }

        } else {
            trackImpression("Track_deeplink", null);
            trackClickOnce("Track_Click", curTouchInfo);
            return;
        }

        // The file name is taken from the raw clickUrl, before the touch placeholders are filled
        // in.
        String apkFileName = ContextUtils.getFileNameFromUrl(clickUrl, ".apk");


        // A local, so a later click substitutes its own touch into the original URL.
        String url = TrackReporter.replaceTouchPlaceholders(clickUrl, curTouchInfo);

        if (TextUtils.isEmpty(url)) {
            ApiLog.logInfo(positionType, "点击广告URL为空");
            return;
        }


        // URLs starting with http, including https, skip this block; any other URL is first tried
        // as a deep link.
        if (!url.startsWith("http")) {

            int openStatus = ContextUtils.openDeepLink(context, url);

            if (openStatus == 1) {
                trackClickOnce("Track_Click", curTouchInfo);
                return;
            } else if (openStatus == 2) {

                String[] splits = url.split("://");
                if (splits.length > 1) {
                    url = "http" + url.substring(splits[0].length());
                }
            }
        }

        // Any openMode other than 1 or 2, including the 0 a missing bundle key gives, opens the
        // URL with ACTION_VIEW.
        if (1 == openMode) {
            // load click url
            Intent intent = new Intent(context, InAppWebViewAct.class);
            intent.putExtra("url", url);
            context.startActivity(intent);

        } else if (2 == openMode) {
            // down apk
            downloadApk(context, url, apkFileName);

        } else {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed for startActivity when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }


        // Reached after any of the three open modes, with no check of their outcome.
        trackClickOnce("Track_Click", curTouchInfo);

    }


    private void downloadApk(Context context, String curClickUrl, String apkFileName) {

        // The installer is built once, with the URL from the first call; later calls reuse it and
        // refresh only the package, trackMap, file name and apiId.
        if (apkDownloader == null) {
            apkDownloader = new ApiDownloadInstaller(context.getApplicationContext(),
                    curClickUrl, null, trackingClient);
        }

        apkDownloader.setValue(deepLinkPackage, trackMap, apkFileName);
        apkDownloader.setApiId(apiId);

        apkDownloader.openOrDownload();
    }

    public boolean isClickReported() {
        return !clickPending;
    }

}
