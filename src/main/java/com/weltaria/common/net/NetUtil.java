package com.weltaria.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaria.common.UserApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP and network-state helpers.
 */
public class NetUtil {

    private static final String TAG = "DBT-NetUtil";

    /** Setting (JVM system property) for the address that the internet probe opens. */
    public static final String PROBE_URL_PROPERTY = "weltaria.net.probe.url";
    /**
     * Used only when the PROBE_URL_PROPERTY system property is not set.
     */
    private static final String DEF_PROBE_URL = "http://www.baidu.com/";
    private static final int PROBE_TIMEOUT = 3000;

    /** Logical cache table that holds url answers (kept by CacheUtil). */
    static final String URL_CACHE_TB = "ct_url_cache";

    /**
     * StringBuffer is synchronized, so requests on several threads can append. It grows until
     * resetNetLogs or releaseAll.
     */
    private static final StringBuffer netLogs = new StringBuffer();
    /**
     * A concurrent set, so releaseAll can walk it while requests on other threads add and remove
     * connections.
     */
    private static final Set<HttpURLConnection> openConnections =
            ConcurrentHashMap.newKeySet();

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetwork(Context ctx) {
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return isNetworkConnected(ctx);
    }

    /**
     * Blocking check that the internet answers (run it off the UI thread): opens the probe
     * address (setting PROBE_URL_PROPERTY) and takes any 2xx/3xx answer as reachable. With a
     * context, no active network answers false at once.
     */
    public static boolean isInternetAvailable(Context ctx) {
        // Without a context the network check is skipped and the probe is always tried.
        if (ctx != null && !isNetworkConnected(ctx)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(System.getProperty(PROBE_URL_PROPERTY, DEF_PROBE_URL)).openConnection();
            conn.setConnectTimeout(PROBE_TIMEOUT);
            conn.setReadTimeout(PROBE_TIMEOUT);
            // Redirects are not followed: a 3xx answer from the probe address itself counts as
            // reachable.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            UserApp.LogD(TAG, "internet probe failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean isNetworkReachable(Context ctx) {
        return isInternetAvailable(ctx);
    }

    /**
     * Network type name: "wifi", the mobile APN name (e.g. "cmnet", "cmwap") or "mobile", or ""
     * when there is no connection.
     */
    public static String getNetworkType(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        if (apn != null && apn.length() > 0) {
            // The APN name is returned lower-cased, so callers can compare it with "cmnet" or
            // "cmwap".
            return apn.toLowerCase();
        }
        return "mobile";
    }

    /**
     * Fetches url and returns the answer body (UTF-8), or null on any failure or a non-2xx
     * answer. With params the request is a form POST of them, else a GET. Timeouts come from
     * NetUserApp.timeoutConnection / timeoutSocket.
     */
    public static String getUrlData(String url, Map<String, Object> params, Context ctx) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Tracked while open so releaseAll can disconnect it; the finally block below always
            // untracks it.
            openConnections.add(conn);
            conn.setConnectTimeout(NetUserApp.timeoutConnection);
            conn.setReadTimeout(NetUserApp.timeoutSocket);
            String body = encodeParams(params);
            // A null or empty map gives an empty body, and so a GET; any entry makes it a POST.
            if (body.length() > 0) {
                byte[] data = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is in bytes of the UTF-8 body, not chars; e.g. "n=1&m=2" is 7.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            addLog(url + " -> " + code);
            // A non-2xx code is logged above and gives null without reading the body.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            addLog(url + " -> " + e);
            return null;
        } finally {
            if (conn != null) {
                openConnections.remove(conn);
                conn.disconnect();
            }
        }
    }

    /**
     * Fetches url as a JSON object. With cacheExpTm above 0 an answer cached by CacheUtil and not
     * older than cacheExpTm ms is used without a request, and a fresh answer is cached for
     * cacheExpTm ms; 0 (NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA) always asks the server. Returns
     * null when there is no answer or it is not a JSON object.
     */
    public static JSONObject getUrlJsonData(String url, Map<String, Object> params, Context ctx, long cacheExpTm) {
        if (url == null) {
            return null;
        }
        CacheUtil cache = null;
        String key = url;
        if (cacheExpTm > 0 && ctx != null) {
            // A NetUserApp context shares its CacheUtil; any other context gets a new one on the
            // same database file.
            cache = ctx instanceof NetUserApp ? ((NetUserApp) ctx).getCacheUtil() : new CacheUtil(ctx);
            String body = encodeParams(params);
            if (body.length() > 0) {
                key = url + (url.indexOf('?') >= 0 ? "&" : "?") + body;
            }
            Object cached = cache.getFromCache(URL_CACHE_TB, key);
            if (cached != null) {
                try {
                    return new JSONObject(cached.toString());
                } catch (JSONException e) {
                    // An entry that is not a JSON object is dropped, and the server is asked. A
                    // null type matches how answers are stored below.
                    cache.removeFromCache(URL_CACHE_TB, key, null);
                }
            }
        }
        // With no context or cacheExpTm of 0 or less, no cache is read or written.
        String text = getUrlData(url, params, ctx);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (cache != null) {
                // Only answers that parse as a JSON object are cached, as their text, with a null
                // type.
                cache.putToCache(URL_CACHE_TB, key, null, text, cacheExpTm);
            }
            return json;
        } catch (JSONException e) {
            addLog(url + " -> not JSON: " + e.getMessage());
            return null;
        }
    }

    /** At app exit: drops the connections still open and the request log. */
    public static void releaseAll() {
        for (HttpURLConnection conn : openConnections) {
            conn.disconnect();
        }
        openConnections.clear();
        resetNetLogs();
    }

    /** Clears the request log. */
    public static void resetNetLogs() {
        netLogs.setLength(0);
    }

    /** URL-encodes (UTF-8) a query value; null gives "". */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported, so this falls back to the raw value only in theory.
            return value;
        }
    }

    private static String encodeParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value encodes as an empty one, e.g. "k=".
                sb.append(urlEncode(entry.getKey())).append('=')
                        .append(urlEncode(entry.getValue() == null ? null : entry.getValue().toString()));
            }
        }
        return sb.toString();
    }

    private static void addLog(String line) {
        netLogs.append(line).append('\n');
        UserApp.LogD(TAG, line);
    }
}
