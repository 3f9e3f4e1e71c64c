package com.weltaria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.TextView;

import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.policy.PolicyWebLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-activity helper (title bar) and the static facade for analytics, online config params and
 * the store, share, feedback and install screens.
 */
public class BaseActivityHelper {
    private static final String TAG = "DBT-BaseActivityHelper";
    // レビュー画面の要求コード
    public static final int REQUEST_CODE_COMMENT = 119;

    /**
     * Read on both resume and pause, so switching it off between the two drops that activity's
     * duration; onPause still removes the stored start time.
     */
    private static boolean activityDurationTrack = true;
    /**
     * Weak keys let a destroyed activity be collected even if its onPause never ran, so the map
     * cannot keep activities alive.
     */
    private static final Map<Activity, Long> resumeTimes = new WeakHashMap<Activity, Long>();

    // タイトル表示
    public TextView title_view = null;

    public BaseActivityHelper() {
    }

    public void init(Activity act) {
        // Must run after the activity's setContentView. title_view stays null when the layout has
        // no R.id.title_view.
        title_view = (TextView) act.findViewById(R.id.title_view);
    }

    /****************************** analytics ******************************/

    public static void onEvent(Context ctx, String eventId, String label) {
        UserApp.LogD(TAG, "onEvent " + eventId + ":" + label);
        // The label goes in as a one-entry map under the key "label", so both two-argument
        // overloads end in the same manager call.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("label", label);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(ctx, eventId, params);
    }

    public static void onEvent(String eventId, String label) {
        onEvent(UserApp.curApp(), eventId, label);
    }

    public static void onNewEvent(String eventId) {
        UserApp.LogD(TAG, "onNewEvent " + eventId);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(UserApp.curApp(), eventId);
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> params) {
        UserApp.LogD(TAG, "onNewEvent " + eventId + ":" + params);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(UserApp.curApp(), eventId, params);
    }

    public static void onEventDuration(String eventId, String label, int durationMs) {
        UserApp.LogD(TAG, "onEventDuration " + eventId + ":" + label + " " + durationMs);
        // The manager takes the label before the event id, the same order onPause uses with the
        // activity's class name as label.
        DBTClient.getManager(AppsFlyerManager.class).onEventDuration(UserApp.curApp(), label, eventId, durationMs);
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onResume(Activity act) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onResume(act);
        if (activityDurationTrack) {
            // Keyed by the activity object, so two open instances of one activity class are timed
            // separately.
            resumeTimes.put(act, System.currentTimeMillis());
        }
    }

    /**
     * With activity duration tracking on, the time since onResume is sent as the page's duration.
     */
    public static void onPause(Activity act) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onPause(act);
        // Removed even when tracking is off, so an old start time is never used for a later pause.
        Long start = resumeTimes.remove(act);
        if (activityDurationTrack && start != null) {
            // Example: resumed at 10,000 ms and paused at 13,500 ms gives 3500 ms, reported under
            // "activity_duration" with the class's simple name as label.
            int duration = (int) (System.currentTimeMillis() - start);
            DBTClient.getManager(AppsFlyerManager.class).onEventDuration(act, act.getClass().getSimpleName(), "activity_duration", duration);
        }
    }

    /****************************** online config ******************************/

    public static String getOnlineConfigParams(String key) {
        return getOnlineConfigParams(UserApp.curApp(), key);
    }

    /**
     * Online params are kept in the app's preferences; "" when unset.
     */
    public static String getOnlineConfigParams(Context ctx, String key) {
        // ctx is not read; the value always comes from the current UserApp's preferences.
        UserApp app = UserApp.curApp();
        if (app == null) {
            return "";
        }
        String value = app.getSharePrefParamValue(key, "");
        // A null from the preferences is also turned into "", so callers can call trim() without a
        // null check.
        return value == null ? "" : value;
    }

    public static boolean isAdsABTest() {
        // Only the exact value "1" after trimming turns the test on: " 1 " does, but "true" and
        // "01" do not.
        return "1".equals(getOnlineConfigParams("AdsABTest").trim());
    }

    /****************************** store, update, share ******************************/

    /**
     * The store app that AppStoreList pairs with the channel, "" when the channel has none.
     */
    public static String getChannelApp() {
        String channel = UserApp.getAppChannelStatic();
        // The two arrays are paired by index and the loop stops at the shorter one. Example: a
        // channel that matches brandNames[2], ignoring case, returns marketPackages[2].
        for (int i = 0; i < AppStoreList.brandNames.length && i < AppStoreList.marketPackages.length; i++) {
            if (AppStoreList.brandNames[i].equalsIgnoreCase(channel)) {
                return AppStoreList.marketPackages[i];
            }
        }
        return "";
    }

    private static Intent createMarketIntent(String pkg, String channelApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!TextUtils.isEmpty(channelApp)) {
            intent.setPackage(channelApp);
        }
        return intent;
    }

    /**
     * Opens the market page of pkg in the channel's store app.
     */
    public static void gotoMaket(Context ctx, String pkg, String channelApp) {
        Intent intent = createMarketIntent(pkg, channelApp);
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task,
            // otherwise the system throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            UserApp.LogE(TAG, "no market app: " + ex.getMessage());
        }
    }

    /**
     * Offers the update when the online param "UpdateVersionCode" is above this version.
     */
    public static void checkUpdate(Activity act) {
        String value = getOnlineConfigParams(act, "UpdateVersionCode").trim();
        if (value.length() == 0) {
            return;
        }
        try {
            // Example: the param "120" against an installed version code of 118 shows the dialog.
            // "abc" goes to the NumberFormatException branch, is logged, and nothing is shown.
            long newVersion = Long.parseLong(value);
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            if (newVersion > info.getLongVersionCode()) {
                showUpdateDialog(act);
            }
        } catch (NumberFormatException ex) {
            UserApp.LogE(TAG, "UpdateVersionCode: " + value);
        } catch (PackageManager.NameNotFoundException ex) {
            UserApp.LogE(TAG, ex.getMessage());
        }
    }

    public static void showUpdateDialog(final Activity act) {
        new AlertDialog.Builder(act)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_msg)
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoMaket(act, act.getPackageName(), getChannelApp());
                    }
                })
                .setNegativeButton(R.string.update_cancel, null)
                .show();
    }

    public static void shareApp(Activity act) {
        String appName = act.getApplicationInfo().loadLabel(act.getPackageManager()).toString();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, appName + " market://details?id=" + act.getPackageName());
        act.startActivity(Intent.createChooser(send, act.getString(R.string.menu_share)));
    }

    /**
     * The feedback page from the online param "FeedbackUrl", else the bundled help page.
     */
    public static void showFeedback(Activity act) {
        PolicyWebLauncher.startWebPage(act, act.getString(R.string.menu_feedback),
                getOnlineConfigParams(act, "FeedbackUrl"), "file:///android_asset/help.html");
    }

    /**
     * The system settings page of this app.
     */
    public static void showPreferences(Activity act) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", act.getPackageName(), null));
        act.startActivity(intent);
    }

    public static void showCommentForResult(Activity act) {
        // Unlike gotoMaket, no new-task flag is added, because startActivityForResult needs the
        // calling activity; the result comes back with REQUEST_CODE_COMMENT.
        Intent intent = createMarketIntent(act.getPackageName(), getChannelApp());
        try {
            act.startActivityForResult(intent, REQUEST_CODE_COMMENT);
        } catch (ActivityNotFoundException ex) {
            UserApp.LogE(TAG, "no market app: " + ex.getMessage());
        }
    }

    public static void installApk(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /****************************** device ******************************/

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The OAID comes from a device identifier service that is not here: there is none ("").
     */
    public static String getOAID() {
        return "";
    }

    /**
     * True when this is a fresh install rather than an update.
     */
    public static boolean isInstallVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // The two times are equal only until the first update, so an updated app returns
            // false; a missing package also gives false.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
