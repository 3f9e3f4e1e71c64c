package com.weltaria.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Process-wide cache of device and app values, filled by init and read through plain getters. The
 * getters load nothing themselves. Before init they return the field defaults: empty strings, 0,
 * -1 for versionCode, and null for packageName and appName.
 */
public class DeviceParams {

    private static String TAG = "ParamUtil";
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile DeviceParams instance;
    /**
     * StringBuffer is synchronized, which matters because loadGoogleAdsId appends from its own
     * thread.
     */
    private StringBuffer log = new StringBuffer();

    private boolean initialized = false;
    private String packageName = null;

    private int versionCode = -1;

    private String appName = null;

    private String networkType = "";
    private int operatorType = 0;

    private String androidId = "";

    private String imei = "";

    private String simSerial = "";

    private String imsi = "";

    private String uuid = "";
    private String oaid = "";

    /**
     * volatile so that a value written by the Runnable posted to the main thread is seen by
     * readers on other threads.
     */
    private volatile String userAgent = "";

    private int deviceType = 1;

    private float density = 0.0f;

    private String iccid = "";

    private String bssid = "";

    private int rssi = 0;

    private String ssid = "";

    private String mac = "";

    private String phoneNumber = "";

    /**
     * "0" is portrait and "1" is landscape. It stays portrait unless the configuration reports
     * landscape.
     */
    private String orientation = DeviceParams.ORIENTATION_PORTRAIT;

    private static final String ORIENTATION_PORTRAIT = "0";
    private static final String ORIENTATION_LANDSCAPE = "1";
    private String appChannel = "";
    private volatile String googleAdsId = "";

    public static DeviceParams getInstance() {
        if (instance == null) {
            synchronized (DeviceParams.class) {
                if (instance == null) {
                    instance = new DeviceParams();
                }
            }
        }
        return instance;
    }

    /**
     * A null context returns without doing anything. The first non-null call loads every value in
     * this order, and later calls only refresh the user agent. initialized is set before the
     * loads, so if one throws, the remaining loads are skipped and no later init retries them;
     * those values keep their defaults.
     */
    public void init(Context context) {
        if (context == null) {
            ApiLog.logDebug(TAG, "initParams ctx is null return");
            return;
        }
        if (initialized) {
            loadUserAgent(context);
            ApiLog.logDebug(TAG, "initParams hasinit return ");
            return;
        }
        try {
            log.append("initParams");
            initialized = true;
            loadPackageInfo(context);
            loadNetworkType(context);
            loadOperator(context);
            loadAndroidId(context);
            loadImei(context);
            loadSimSerial(context);
            loadImsi(context);
            loadUuid(context);
            loadOaid(context);
            // The user agent may still be unset when init returns if the call came from a
            // background thread, and the ads id always arrives later. Callers reading right after
            // init can therefore see "".
            loadUserAgent(context);
            loadDisplay(context);
            loadIccid(context);
            loadWifiInfo(context);
            loadMac(context);
            loadPhoneNumber(context);
            loadOrientation(context);
            loadAppChannel(context);
            loadGoogleAdsId(context);

            // The ads-id thread appends after this point, so its entry does not appear in this
            // dump.
            ApiLog.logDebug(TAG, log.toString());
        } catch (Exception e) {
            ApiLog.logDebug(TAG, " e : " + e.getMessage());
        }
    }


    private void loadPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
            versionCode = pi.versionCode;
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            log.append(" mPackageName : " + packageName);
            log.append(" mAppName : " + appName);
            log.append(" mVersionCode : " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ApiLog.logDebug(TAG, " NameNotFoundException e: " + e.getMessage());
        }
    }

    /**
     * Only an active, connected network counts. No network leaves networkType "", Wi-Fi gives
     * "wifi", and mobile maps the subtype to "2G", "3G" or "4G". Any other transport leaves "".
     */
    @SuppressLint("MissingPermission")
    private void loadNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String type = info.getSubtypeName();
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    // Each label is a constant expression. None of these constants is 0, so each
                    // evaluates to the constant itself and matches as if written plainly. Labels
                    // must stay distinct compile-time constants; two that evaluate equal will not
                    // compile.
                    case TelephonyManager.NETWORK_TYPE_UMTS!= 0? TelephonyManager.NETWORK_TYPE_UMTS : 0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0!= 0? TelephonyManager.NETWORK_TYPE_EVDO_0 : 0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A!= 0? TelephonyManager.NETWORK_TYPE_EVDO_A : 0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA!= 0? TelephonyManager.NETWORK_TYPE_HSDPA : 0:
                    case TelephonyManager.NETWORK_TYPE_HSUPA!= 0? TelephonyManager.NETWORK_TYPE_HSUPA : 0:
                    case TelephonyManager.NETWORK_TYPE_HSPA!= 0? TelephonyManager.NETWORK_TYPE_HSPA : 0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B!= 0? TelephonyManager.NETWORK_TYPE_EVDO_B : 0:
                    case TelephonyManager.NETWORK_TYPE_EHRPD!= 0? TelephonyManager.NETWORK_TYPE_EHRPD : 0:
                    case TelephonyManager.NETWORK_TYPE_HSPAP!= 0? TelephonyManager.NETWORK_TYPE_HSPAP : 0:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE!= 0? TelephonyManager.NETWORK_TYPE_LTE : 0:
                        networkType = "4G";
                        break;
                    // Unlisted subtypes are matched only by name. A name other than these three
                    // leaves networkType "".
                    default:
                        if (type.equalsIgnoreCase("TD-SCDMA")
                                || type.equalsIgnoreCase("WCDMA")
                                || type.equalsIgnoreCase("CDMA2000")) {
                            networkType = "3G";
                        }
                }
            }
        }
        log.append(" mNetworkType : " + networkType);
    }

    /**
     * Only the four listed IMSI prefixes set operatorType to 1, 2 or 3. Any other prefix, an empty
     * value, or a refused read leaves 0.
     */
    @SuppressLint("MissingPermission")
    private void loadOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        try {
            subscriberId = tm.getSubscriberId();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                operatorType = 1;
            } else if (subscriberId.startsWith("46001")) {
                operatorType = 2;
            } else if (subscriberId.startsWith("46003")) {
                operatorType = 3;
            }
        }
        log.append(" mOperators : " + operatorType);
    }

    @SuppressLint("MissingPermission")
    private void loadAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        log.append(" mAndroidID : " + androidId);
    }

    @SuppressLint("MissingPermission")
    private void loadImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        log.append(" mDeviceIMEI : " + imei);
    }

    @SuppressLint("MissingPermission")
    private void loadSimSerial(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            simSerial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        log.append(" mDeviceSIM : " + simSerial);
    }

    /**
     * Same read as subscriberId in loadOperator, stored as returned.
     */
    @SuppressLint("MissingPermission")
    private void loadImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        log.append(" mDeviceIMSI : " + imsi);
    }

    /**
     * The id is generated once and stored in the "API" preferences. commit writes synchronously,
     * so later launches read the same value until app data is cleared.
     */
    @SuppressLint("MissingPermission")
    private void loadUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("API",
                Context.MODE_PRIVATE);
        String uuidStr = prefs.getString("uuid", "");
        // An empty stored value counts as missing and is replaced.
        if (uuidStr == null || uuidStr.length() == 0) {
            uuidStr = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", uuidStr);
            editor.commit();
        }
        uuid = uuidStr;
        log.append(" mDeviceUUID : " + uuid);
    }

    @SuppressLint("MissingPermission")
    private void loadOaid(Context context) {
        oaid = BaseActivityHelper.getOAID();
        log.append(" mDeviceOAID : " + oaid);
    }

    /**
     * WebView is meant to be used on the main thread. Off that thread the read is posted there,
     * and userAgent keeps its previous value ("" on first init) until the post runs. That branch
     * writes no log entry.
     */
    private void loadUserAgent(final Context context) {
        if (context == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            WebView webview = new WebView(context);
            WebSettings webSettings = webview.getSettings();
            userAgent = webSettings.getUserAgentString();

            log.append(" mDeviceUA : " + userAgent);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    WebView webview = new WebView(context);
                    WebSettings webSettings = webview
                            .getSettings();
                    userAgent = webSettings
                            .getUserAgentString();

                }
            });
        }
    }

    /**
     * The diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2). Example: 1080 x 1920 px at 420 dpi
     * gives sqrt(2.571^2 + 4.571^2) ≈ 5.25, so deviceType becomes 2. Anything under 5 keeps 1.
     */
    private void loadDisplay(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        double screenInches = Math.sqrt(((double) width / densityDpi) * ((double) width / densityDpi)
                + ((double) height / densityDpi) * ((double) height / densityDpi));
        if (screenInches >= 5) {// screen diagonal of five inches or more
            deviceType = 2;
        }
        log.append(" mDensity : " + density);
        log.append(" mDeviceType : " + deviceType);
    }

    /**
     * Same call as loadSimSerial, so iccid and simSerial hold the same value.
     */
    @SuppressLint("MissingPermission")
    private void loadIccid(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            iccid = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        log.append(" mICCID : " + iccid);
    }

    @SuppressLint("MissingPermission")
    private void loadWifiInfo(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        bssid = info.getBSSID();
        rssi = info.getRssi();
        ssid = info.getSSID();
        log.append(" mBssid : " + bssid);
        log.append(" mRssi : " + rssi);
        log.append(" mSsid : " + ssid);
    }

    /**
     * getRealMetrics, reached by reflection, gives the full display size including system bars. If
     * the call fails, width stays at the widthPixels of a fresh DisplayMetrics, which is 0. A null
     * context also gives 0. Each call appends to log.
     */
    public int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        Class<?> display_class = null;  //Display.class
        try {
            display_class = Class.forName("android.view.Display");
            Method method = display_class.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(display, metrics);
            width = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.append(" width : " + width);
        return width;
    }

    /**
     * Same as getScreenWidth, for the height.
     */
    public int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int height = metrics.heightPixels;
        Class<?> display_class = null; // Display.class
        try {
            display_class = Class.forName("android.view.Display");
            Method method = display_class.getMethod ("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(display, metrics);
            height = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.append(" height : " + height);
        return height;
    }

    @SuppressLint("MissingPermission")
    private void loadMac(Context context) {
        mac = MacUtil.getMacAddress(context);
        log.append(" mMac : " + mac);
    }

    @SuppressLint("MissingPermission")
    private void loadPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            phoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
            // Recent OS versions refuse it: the value stays empty and the other values still load.
        }
        log.append(" mNumber : " + phoneNumber);
    }

    /**
     * Any value other than landscape or portrait keeps the previous orientation, which starts as
     * portrait.
     */
    private void loadOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = ORIENTATION_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = ORIENTATION_PORTRAIT;
        }
        log.append(" mOrientation : " + this.orientation);
    }

    /**
     * appChannel stays "" if the lookup throws.
     */
    private void loadAppChannel(Context context) {
        try {
            appChannel = UserApp.getAppChannelStatic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.append(" mAppChannel : " + appChannel);
    }

    /**
     * The lookup runs on a new thread, and googleAdsId stays "" until it returns. Later init calls
     * skip this step, so it is fetched only once per process.
     */
    private void loadGoogleAdsId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                googleAdsId = AdvertisingIdClient.getAdvertisingId(context);
                log.append(" mGoogleADSID : " + googleAdsId);
            }
        }).start();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getSimSerial() {
        return simSerial;
    }

    public String getImsi() {
        return imsi;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public float getDensity() {
        return density;
    }

    public String getIccid() {
        return iccid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getGoogleAdsId() {
        return googleAdsId;
    }
}
