/*
 * Application subclass that publishes itself through a static instance so static helpers can reach
 * it. It tracks every created activity, the resumed one and whether any activity is started, and
 * reports switches between foreground and background to the online-time agent. onCreate must run
 * first: it sets the static instance and app context, hooks the lifecycle callbacks, resets the
 * user properties and calls the native init. It then starts the main-process services only in the
 * process named after the package. User properties live in userProps and round-trip through the
 * USER_INFO preferences as strings, other settings come from manifest meta-data or a package-named
 * preferences file, and static getters fall back to defaults while no instance exists.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.policy.ui.PrivacyManagerImp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base Application: keeps the app's activities and foreground state, its settings from the
 * manifest, its shared preferences and the user properties, and starts the common services in
 * the main process.
 */
public class UserApp extends Application {
    private static final String TAG = "DBT-UserApp";
    // ユーザー情報の保存先
    private static final String USER_INFO_PREFS = "USER_INFO";

    /**
     * Set in onCreate; every static accessor below checks it for null and returns a default (empty
     * list, null, false or true) before the Application is created.
     */
    private static UserApp curApp = null;

    /**
     * Public and non-final, so code anywhere can switch LogD and LogE output on or off at run
     * time; it starts as true.
     */
    public static boolean showlog = true;

    // 起動中のActivity一覧
    private final List<Activity> activitiesList = new ArrayList<Activity>();
    /**
     * Updated on each resume, both by the callbacks and by onResume(Activity), and cleared only
     * when that same activity is destroyed, so it can still point at a paused or stopped activity.
     */
    private Activity topAct = null;
    /**
     * Set when the started count drops to zero and cleared when it returns to one; it stays false
     * from launch until the app first goes to the background.
     */
    private boolean background = false;
    /**
     * Number of activities between onStart and onStop; the guarded decrement keeps it from going
     * below zero.
     */
    private int startedCount = 0;
    /**
     * Cleared through setAllowShowInter and set back to true after every activity's post-resume.
     */
    private boolean allowShowInter = true;

    // ユーザー属性
    public Map<String, Object> userProps = new HashMap<String, Object>();

    /**
     * Held until setMainAct is called again, the activity is destroyed, or doAppExit runs.
     */
    private Activity mainAct = null;
    /**
     * True between restoreAppInfo and clearSaveAppInfo; saving does not change it.
     */
    private boolean restored = false;
    /**
     * Keeps doAppExit from running twice; only onAppStart resets it.
     */
    private boolean exiting = false;
    /**
     * Created lazily by getThreadPool under the instance lock, with four fixed threads, and not
     * shut down in this class.
     */
    private ExecutorService threadPool = null;

    public static UserApp curApp() {
        return curApp;
    }

    public static UserApp curApp(Context ctx) {
        return curApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below, so any static accessor used during them already sees this
        // instance.
        curApp = this;
        UserAppEnv.appContext = this;
        UserAppEnv.initStaticLibrary(this);

        // Registered before any activity can be created, so the first activity already enters
        // activitiesList and the started count.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Resets userProps to just USERID 0; saved values come back only when restoreAppInfo is
        // called.
        initDefUserProps();
        initApp();

        // The services in doInitAppInMainProcess start only in the package-named process; other
        // processes of the app get only the steps above.
        if (isMainProcess()) {
            doInitAppInMainProcess();
        }
    }

    /**
     * Runs the native side's app init.
     */
    public void initApp() {
        LogD(TAG, "app init");
        UserAppEnv.getAppEnv().jniCall("2", "1");
    }

    /**
     * Main-process services: the app helper, online time and the privacy manager.
     */
    public void doInitAppInMainProcess() {
        AppHelperLoader.getInstance().init(this);
        DBTOnlineTimeAgent.init(this);
        DBTClient.registerManager(PrivacyManager.class, PrivacyManagerImp.class.getName());
    }

    /**
     * Reads the current process name from Application.getProcessName on API 28 and up, and
     * otherwise by matching this pid among the running app processes. For example, a process named
     * package + ":remote" does not equal the package name, so the method returns false.
     */
    private boolean isMainProcess() {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        // An unknown process name is taken as the main process.
        return TextUtils.isEmpty(processName) || processName.equals(getPackageName());
    }

    private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Locked because getActivitiesList may copy the list from another thread.
            synchronized (activitiesList) {
                activitiesList.add(activity);
            }
            AppHelperLoader.getInstance().onActivityCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts starts rather than resumes, so moving between two of the app's activities
            // takes the count 1, 2, 1 and never flags a background switch.
            startedCount++;
            // Fires only when the app comes back: at launch background is still false, so the
            // first start is not reported as a return to the front.
            if (startedCount == 1 && background) {
                background = false;
                LogD(TAG, "app in front");
                DBTOnlineTimeAgent.instance().inReFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topAct = activity;
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            // A click that left the app blocks only the interstitial checked during the next resume.
            allowShowInter = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Keeps the count at zero if a stop arrives without a matching start having been
            // counted.
            if (startedCount > 0) {
                startedCount--;
            }
            // A stop caused by rotation or another configuration change is not reported, because
            // the recreated activity starts again right away; the count still reaches zero in that
            // case.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                background = true;
                LogD(TAG, "app in background");
                DBTOnlineTimeAgent.instance().inBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activitiesList) {
                // getActivitiesList hands out copies, so callers that are iterating are not
                // affected by this removal.
                activitiesList.remove(activity);
            }
            if (topAct == activity) {
                topAct = null;
            }
            if (mainAct == activity) {
                mainAct = null;
            }
            AppHelperLoader.getInstance().onActivityDestroy(activity);
        }
    };

    /**
     * Returns a snapshot copy taken under the list lock, so the caller can finish activities while
     * iterating, as doAppExit does.
     */
    public static List<Activity> getActivitiesList() {
        if (curApp == null) {
            return new ArrayList<Activity>();
        }
        synchronized (curApp.activitiesList) {
            return new ArrayList<Activity>(curApp.activitiesList);
        }
    }

    public static Activity getTopAct() {
        return curApp == null ? null : curApp.topAct;
    }

    public static boolean isBackground() {
        return curApp != null && curApp.background;
    }

    public static boolean isAllowShowInter() {
        // Without an app instance the answer is true.
        return curApp == null || curApp.allowShowInter;
    }

    public static void setAllowShowInter(boolean allow) {
        if (curApp != null) {
            curApp.allowShowInter = allow;
        }
    }

    public Activity getMainAct() {
        return mainAct;
    }

    public void setMainAct(Activity act) {
        mainAct = act;
    }

    /**
     * Makes doAppExit work again after an earlier exit.
     */
    public void onAppStart() {
        LogD(TAG, "app start");
        exiting = false;
    }

    /**
     * Same effect as the resume callback, for code that sets the top activity directly.
     */
    public void onResume(Activity act) {
        topAct = act;
    }

    /**
     * Finishes every activity and closes the online time; the process is left running.
     */
    public void doAppExit() {
        // Later calls do nothing until onAppStart clears the flag.
        if (exiting) {
            return;
        }
        exiting = true;
        LogD(TAG, "app exit");
        DBTOnlineTimeAgent.instance().inFinish();
        // Iterates a copy, because each finish leads to onActivityDestroyed removing the activity
        // from the live list.
        for (Activity act : getActivitiesList()) {
            if (!act.isFinishing()) {
                act.finish();
            }
        }
        mainAct = null;
    }

    /****************************** user info ******************************/

    public void initDefUserProps() {
        // USERID starts as Integer 0, which getUserId reads as a Number.
        userProps.clear();
        userProps.put("USERID", 0);
    }

    public void saveUserInfo() {
        SharedPreferences.Editor editor = getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : userProps.entrySet()) {
            Object value = entry.getValue();
            // Every value is written as a string, with null as the empty string. After
            // restoreUserInfo, a USERID of 42 therefore comes back as the string "42", which
            // getUserId has to parse.
            editor.putString(entry.getKey(), value == null ? "" : String.valueOf(value));
        }
        editor.commit();
    }

    public void restoreUserInfo() {
        // Copies every saved key over userProps without clearing first, so keys that were added in
        // memory but never saved survive a restore.
        Map<String, ?> saved = getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : saved.entrySet()) {
            userProps.put(entry.getKey(), entry.getValue());
        }
    }

    public void saveAppInfo() {
        saveUserInfo();
    }

    public void restoreAppInfo() {
        restoreUserInfo();
        restored = true;
    }

    public boolean isRestored() {
        return restored;
    }

    public void clearSaveAppInfo() {
        // commit writes synchronously, so the file is already empty before the defaults are reset.
        getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        initDefUserProps();
        restored = false;
    }

    /**
     * A Number is returned as an int; anything else is parsed after trimming. The stored string "
     * 42" gives 42, and a missing key becomes the text "null" and gives 0.
     */
    public int getUserId() {
        Object id = userProps.get("USERID");
        if (id instanceof Number) {
            return ((Number) id).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(id).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /****************************** shared preferences ******************************/

    private SharedPreferences getAppPrefs() {
        // This is the file name the platform uses for the default shared preferences of this
        // package, so values set here are visible there too.
        return getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getSharePrefParamValue(String key, String defValue) {
        try {
            return getAppPrefs().getString(key, defValue);
        } catch (ClassCastException ex) {
            return defValue;
        }
    }

    public void setSharePrefParamValue(String key, String value) {
        // commit blocks the calling thread until the value is written.
        getAppPrefs().edit().putString(key, value).commit();
    }

    public int getSharePrefParamIntValue(String key, int defValue) {
        try {
            return getAppPrefs().getInt(key, defValue);
        } catch (ClassCastException ex) {
            return defValue;
        }
    }

    public void setSharePrefParamIntValue(String key, int value) {
        getAppPrefs().edit().putInt(key, value).commit();
    }

    public void setSharePrefParamBooleanValue(String key, boolean value) {
        getAppPrefs().edit().putBoolean(key, value).commit();
    }

    /****************************** app settings ******************************/

    private static String getMetaData(String name) {
        // Before onCreate there is no package manager to ask, so every meta-data key reads as
        // empty.
        if (curApp == null) {
            return "";
        }
        try {
            ApplicationInfo info = curApp.getPackageManager().getApplicationInfo(curApp.getPackageName(), PackageManager.GET_META_DATA);
            // Values are read through get and String.valueOf, so integer or boolean meta-data also
            // comes back as text; an integer 3 gives "3".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogE(TAG, "meta-data " + name + ": " + ex.getMessage());
        }
        return "";
    }

    public static String getAppChannelStatic() {
        return getMetaData("APP_CHANNEL");
    }

    public String getChannelLocal() {
        return getMetaData("CHANNEL_LOCALE");
    }

    public static String getAppVerType() {
        return getMetaData("APP_VER_TYPE");
    }

    public static String getAppLanguage(Context ctx) {
        // Takes the first entry of the configured locale list.
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * 1 = review mode, from the online param "shenhe".
     */
    public static int getDesignMode(Context ctx) {
        // The value is parsed after trimming; non-numeric text gives 0.
        String value = BaseActivityHelper.getOnlineConfigParams(ctx, "shenhe");
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static boolean isDebugVersion() {
        // True when the installed package is flagged debuggable, and false before onCreate.
        return curApp != null && (curApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowLog() {
        return showlog;
    }

    public ExecutorService getThreadPool() {
        // Locked on the instance so two first calls cannot create two pools.
        synchronized (this) {
            if (threadPool == null) {
                threadPool = Executors.newFixedThreadPool(4);
            }
            return threadPool;
        }
    }

    /****************************** client info ******************************/

    public String getAppType() {
        return "android";
    }

    public String getDataVersion() {
        return getSharePrefParamValue("dataVersion", "0");
    }

    public String getVersionName(Context ctx) {
        // A null context falls back to this Application.
        Context context = ctx == null ? this : ctx;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    /**
     * The Android id; without one, a stored random id when createIfNone is set.
     */
    public String getDeviceId(boolean createIfNone) {
        // When the ANDROID_ID setting is empty and createIfNone is set, a UUID made once is stored
        // in the app preferences under dbt_device_uuid and returned on later calls. Without
        // createIfNone an empty id gives the empty string.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) && createIfNone) {
            id = getSharePrefParamValue("dbt_device_uuid", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                setSharePrefParamValue("dbt_device_uuid", id);
            }
        }
        return id == null ? "" : id;
    }

    public String getIMEI() {
        // Any failure, such as a missing permission or an API level without getImei, gives the
        // empty string.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable ex) {
            return "";
        }
    }

    public String getIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable ex) {
            return "";
        }
    }

    public String getLocalMacAddress() {
        try {
            // Only the interface named wlan0 is read; a missing interface or a missing hardware
            // address gives the empty string.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two upper-case hex digits and the pairs are joined by colons, so
            // bytes 0x0A and 0xFF give 0A:FF.
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * The CPU serial from /proc/cpuinfo, else the hardware name.
     */
    public String getCpuId() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line that starts with Serial wins, and its text after the first colon
                // is trimmed, so "Serial : 0000abcd" gives 0000abcd.
                if (line.startsWith("Serial")) {
                    int idx = line.indexOf(':');
                    if (idx >= 0) {
                        return line.substring(idx + 1).trim();
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ex) {
            }
        }
        // Reached when no Serial line is found or the file cannot be read.
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    public String getPhoneInfo() {
        // Fields are joined with "|", in the form manufacturer|model|release.
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    /****************************** log ******************************/

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        // Both log levels depend on showlog, so turning it off also silences error logs.
        if (showlog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        if (showlog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
