package com.weltaria.api.utils;

import android.content.Context;
import android.os.Build;

import com.weltaria.api.config.AdConfigManager;
import com.weltaria.api.config.bean.AdListHolder;
import com.weltaria.common.utils.ValueFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds request URLs whose query values all come from DeviceParams. init must run first, or the
 * values sent are the defaults.
 */
public class RequestBuilder {

    /**
     * Static and set in the constructor. rqtime in buildUrl is therefore the time the most recent
     * RequestBuilder was created, shared by all instances, not the time of the request.
     */
    private static long startTime;

    public RequestBuilder() {
        startTime = System.currentTimeMillis();
    }

    public void init(Context context) {
        DeviceParams.getInstance().init(context);
    }

    /**
     * Parameter order follows HashMap iteration, not insertion order. A null value becomes the
     * text "null" through String.valueOf before encoding. Returns null only for empty params,
     * which buildCommonParams never produces.
     */
    public static String buildQueryUrl(Context context, String type, Object tckType, int apiId) {
        Map<String, Object> params = buildCommonParams(context, type, tckType, apiId);
        String tempUrl = ReversedStringDecoder.decodeString("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa");
        StringBuilder urlBuilder = new StringBuilder(tempUrl);
        String urls = null;
        if (params != null && !(params.isEmpty())) {
            urlBuilder.append("?");
            for (Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                urlBuilder.append(entry.getKey()).append('=').append(urlEncode(String.valueOf(entry.getValue())));
                if (iterator.hasNext()) {
                    urlBuilder.append('&');
                    urls = urlBuilder.toString();
                } else {
                    urls = urlBuilder.toString();
                }
            }
        }
        return urls;
    }

    public static Map<String, Object> buildCommonParams(Context context, String type, Object tckType, int apiId) {
        Map<String, Object> params = new HashMap<>();
        params.put("AdapterID", ValueFormatter.format(apiId, "0"));
        params.put("rqtype", type);
        params.put("tcktype", tckType);
        params.put("pk", getPackageName(context));
        params.put("pn", getAppName(context));
        params.put("pv", getVersionCode(context));
        params.put("channel", getAppChannel(context));
        params.put("os", getPlatformType());
        // Here rqtime is the current time at each call, unlike buildUrl.
        params.put("rqtime", Long.toString(System.currentTimeMillis()));
        return params;
    }

    /**
     * Joins the same way as buildQueryUrl, but a null value (for example an identifier the OS
     * refused) is sent as an empty value.
     */
    public String buildUrl(Context context, String type, int apiId, String appId, String locationId) {
        Map<String, String> params = buildParams(context, apiId, type, appId, locationId);
        StringBuilder urlBuilder = new StringBuilder();
        String tempUrl = ReversedStringDecoder.decodeString("=8GZukGch9iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa");
        urlBuilder.append(tempUrl);
        String urls = null;
        if (params != null && !(params.isEmpty())) {
            urlBuilder.append("?");
            for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                urlBuilder.append(entry.getKey()).append('=')
                        .append(urlEncode(entry.getValue()));
                if (iterator.hasNext()) {
                    urlBuilder.append('&');
                    urls = urlBuilder.toString();
                } else {
                    urls = urlBuilder.toString();
                }
            }
        }
        ApiLog.logDebug("getURL"," urls : " + urls);
        return urls;
    }

    /**
     * Null becomes "". UTF-8 is a required charset, so the catch is not reached. Example: "a b&c"
     * encodes to "a+b%26c".
     */
    private static String urlEncode(String param) {
        if (param == null) {
            return "";
        }
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    private Map<String, String> buildParams(Context context, int apiId, String type, String pid, String lid) {
        Map<String, String> params = new HashMap<String, String>();
        // apiId 21 sends config versions and skips the device identifiers below. Every other id
        // sends the identifiers and no config versions.
        if (apiId == 21) {
            params.put("dbtLocVer", Double.toString(AdConfig.RATIO));
            AdListHolder holder = AdConfigManager.getInstance().getConfig(context);
            ApiLog.logDebug("RequestUtil", " BackupConfig : " + holder);
            // Falls back to the backup config. adsCfgVer is left out when both are null.
            if (holder == null) {
                holder = AdConfigManager.getInstance().getBackupConfig(context);
            }

            ApiLog.logDebug("RequestUtil", " Config : " + holder);
            if (holder != null) {
                double adsVer = holder.getAdsVersion();
                ApiLog.logDebug("RequestUtil", " adsVer : " + adsVer);
                params.put("adsCfgVer", Double.toString(adsVer));
            }
        }
        String dbtver = "5.7";
        // Round-trips through Float, so the text sent is "5.7".
        params.put("dbtver", Float.toString(Float.valueOf(dbtver)));
        params.put("AdapterID", Integer.toString(apiId));
        params.put("pid", pid);
        params.put("lid", lid);
        params.put("rqtype", type);
        params.put("rqtime", String.valueOf(startTime));
        params.put("rqcount", String.valueOf(AdConfig.MODE));
        params.put("pk", getPackageName(context));
        params.put("pn", getAppName(context));
        params.put("pv", Integer.toString(getVersionCode(context)));
        params.put("debug", Boolean.toString(isDebug()));
        params.put("devtype", Integer.toString(getDeviceType(context)));
        params.put("brd", getBrand());
        params.put("mode", getModel());
        if (apiId != 21) {
            params.put("aid", getAndroidId(context));
            params.put("imei", getImei(context));
            params.put("sim", getSimSerial(context));
            params.put("imsi", getImsi(context));
            params.put("uuid", getUuid(context));
            params.put("oaid", DeviceParams.getInstance().getOaid());
        }
        params.put("os", Integer.toString(getPlatformType()));
        params.put("osv", getOsVersion(context));
        params.put("net", getNetworkType(context));
        params.put("ope", Integer.toString(getOperatorType(context)));
        params.put("mac", getMac(context));
        params.put("ssid", getSsid(context));
        params.put("iccid", getIccid(context));
        params.put("bssid", getBssid(context));
        params.put("rssi", Integer.toString(getRssi(context)));
        params.put("den", Float.toString(getDensity(context)));
        params.put("sw", Integer.toString(getScreenWidth(context)));
        params.put("sh", Integer.toString(getScreenHeight(context)));
        params.put("ori", getOrientation(context));
        params.put("ua", getUserAgent(context));
        // Location and language are sent as fixed values.
        params.put("lng", "0");
        params.put("lat", "0");
        params.put("lan", "");
        params.put("number", getPhoneNumber(context));
        params.put("channel", getAppChannel(context));
        params.put("google_ads_id", getGoogleAdsId(context));

        return params;
    }

    public static String getPackageName(Context context) {
        return DeviceParams.getInstance().getPackageName();
    }

    public static String getAppName(Context context) {
        return DeviceParams.getInstance().getAppName();
    }

    public static int getVersionCode(Context context) {
        return DeviceParams.getInstance().getVersionCode();
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkType(Context context) {
        return DeviceParams.getInstance().getNetworkType();
    }

    public int getOperatorType(Context context) {
        return DeviceParams.getInstance().getOperatorType();
    }

    public String getAndroidId(Context context) {
        return DeviceParams.getInstance().getAndroidId();
    }

    public String getImei(Context context) {
        return DeviceParams.getInstance().getImei();
    }

    public String getSimSerial(Context context) {
        return DeviceParams.getInstance().getSimSerial();
    }

    public String getImsi(Context context) {
        return DeviceParams.getInstance().getImsi();
    }

    public String getUuid(Context context) {
        return DeviceParams.getInstance().getUuid();
    }

    public String getUserAgent(Context context) {
        return DeviceParams.getInstance().getUserAgent();
    }

    public int getDeviceType(Context context) {
        return DeviceParams.getInstance().getDeviceType();
    }

    public float getDensity(Context context) {
        return DeviceParams.getInstance().getDensity();
    }

    public static int getScreenWidth(Context context) {
        return DeviceParams.getInstance().getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceParams.getInstance().getScreenHeight(context);
    }

    public String getIccid(Context context) {
        return DeviceParams.getInstance().getIccid();
    }

    public String getBssid(Context context) {
        return DeviceParams.getInstance().getBssid();
    }

    public int getRssi(Context context) {
        return DeviceParams.getInstance().getRssi();
    }

    public String getSsid(Context context) {
        return DeviceParams.getInstance().getSsid();
    }

    public String getMac(Context context) {
        return DeviceParams.getInstance().getMac();
    }

    public String getPhoneNumber(Context context) {
        return DeviceParams.getInstance().getPhoneNumber();
    }

    public String getOrientation(Context context) {
        return DeviceParams.getInstance().getOrientation();
    }

    public static String getAppChannel(Context context) {
        return DeviceParams.getInstance().getAppChannel();
    }

    private String getGoogleAdsId(Context context) {
        return DeviceParams.getInstance().getGoogleAdsId();
    }

    /**
     * Takes the part after the first "?" and splits it on "&". The split limit of 2 keeps any
     * later "=" inside the value. Pairs without "=" are dropped, values are not URL-decoded, and a
     * repeated key keeps its last value. No "?" gives an empty map; a null url throws.
     */
    public HashMap<String, Object> parseQuery(String url) {
        HashMap<String, Object> queryParams = new HashMap<>();
        int startIndex = url.indexOf("?");
        if (startIndex >= 0) {
            String query = url.substring(startIndex + 1);
            System.out.println(query);
            String[] param = query.split("&");

            for (String each : param) {
                String[] strings = each.split("=", 2);
                if (strings.length == 2) {
                    queryParams.put(strings[0], strings[1]);
                }
            }
        }

        return queryParams;
    }

    public static int getPlatformType() {
        return 1;
    }

    /**
     * Always true, so every buildUrl request sends debug=true.
     */
    public boolean isDebug() {
        return true;
    }

    /***
     * dp转px
     */
    public static int dipToPx(Context context, int dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative results.
        // Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, where plain truncation would give
        // 4.
        float scale = context.getResources().getDisplayMetrics().density;
        ApiLog.logDebug("API", "当前手机密度为:" + scale);
        return (int) (dpValue * scale + 0.5f);
    }
}
