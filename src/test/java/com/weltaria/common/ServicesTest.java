/*
 * Robolectric tests for the service layer around DBTClient. They cover how it looks up manager
 * implementations, how BaseActivityHelper forwards analytics to the registered managers, and how
 * AdsConstantReader reads static fields by name from a class named at run time. Further tests
 * check login type, share configs and the login manager built on these pieces. Swapping
 * AdsConstantReader.adsConstantClass points the reader at the nested Constants class; the @After
 * method puts the class name back and unregisters both analytics managers, so a test that changes
 * either leaves the app's own setup for the next one.
 */
package com.weltaria.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.weltaria.ad.PermissionManager;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.login.*;
import com.weltaria.common.managers.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

/** Managers, analytics, settings and login. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /** Read in place of com.weltaria.ad.AdsConstant. */
    public static class Constants {
        /**
         * Public static fields because the reader finds them by name; one test changes
         * AppLoginType and restores it to 5 in a finally block.
         */
        public static int AppLocation = 1;
        public static boolean AppLocationEEA = true;
        public static int AppLoginType = 5;
        public static String AppLoginTypeText = "5";
    }

    /**
     * JUnit creates a new instance for each test, so this holds the class name in effect before
     * the test body runs, not one a test assigned.
     */
    private final String realConstants = AdsConstantReader.adsConstantClass;

    @After
    public void restore() {
        AdsConstantReader.adsConstantClass = realConstants;
        DBTClient.unregisterManager(AppsFlyerManager.class);
        DBTClient.unregisterManager(ToutiaoAnalyticsManager.class);
    }

    @Test
    public void dbtClientGivesTheRegisteredImplElseTheTestFallbackAndRefusesTheRest() {
        // registered by the app at start, through the proxy
        PrivacyManager privacy = DBTClient.getManager(PrivacyManager.class);
        // The registered privacy manager comes back as a java.lang.reflect.Proxy over the
        // interface, not as the implementation class.
        assertTrue(Proxy.isProxyClass(privacy.getClass()));
        assertFalse(privacy.isAgreePrivacy());
        // nothing registered: the <interface>Test class, kept
        FCMManager fcm = DBTClient.getManager(FCMManager.class);
        assertTrue(fcm instanceof FCMManagerTest);
        assertSame(fcm, DBTClient.getManager(FCMManager.class));
        try {
            // FirebaseManager has neither a registration nor a FirebaseManagerTest class, so the
            // lookup throws IllegalArgumentException.
            DBTClient.getManager(FirebaseManager.class);
            fail("no FirebaseManagerTest");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A concrete class is refused as well; only interfaces are looked up.
            DBTClient.getManager(FCMManagerTest.class);
            fail("not an interface");
        } catch (IllegalArgumentException expected) {
        }
        // the named helpers are absent: their bases stand in
        assertEquals(AppHelperLoader.class, AppHelperLoader.getInstance().getClass());
        // Repeated calls return the same loader instance.
        assertSame(AppHelperLoader.getInstance(), AppHelperLoader.getInstance());
        assertEquals(PermissionManager.class, PermissionManager.getInstance().getClass());
    }

    @Test
    public void analyticsReachTheManagers() {
        // Each install clears its recorded list, so the assertions below see only these calls.
        RecordingAppsFlyer.install();
        RecordingAppsFlyer.Toutiao.install();
        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree");
        BaseActivityHelper.onNewEvent("dbt_privacy_dlg");
        BaseActivityHelper.onNewEvent("app_run", new HashMap<String, Object>(Map.of("_duration", 3)));
        BaseActivityHelper.onEventDuration("user_time", "user_time", 3000);
        // The recorder appends the parameter map's toString, so the "agree" label arrives as
        // {label=agree}, and durations come out as eventId/pageName/duration.
        assertEquals(Arrays.asList("DBTPrivacyManager{label=agree}", "dbt_privacy_dlg", "app_run{_duration=3}",
                "user_time/user_time/3000"), RecordingAppsFlyer.events);

        // activity pages: Toutiao hears every resume/pause; durations only while tracking is on
        RecordingAppsFlyer.events.clear();
        ActivityController<BaseAct> page = Robolectric.buildActivity(BaseAct.class).setup();
        // This first pause, before duration tracking is on, adds no event.
        page.pause();
        assertTrue(RecordingAppsFlyer.events.isEmpty());
        BaseActivityHelper.openActivityDurationTrack(true);
        try {
            // The finally turns tracking off even if the lifecycle throws, since the switch is set
            // through a static call and would reach other tests.
            page.resume().pause();
        } finally {
            BaseActivityHelper.openActivityDurationTrack(false);
        }
        // The setup's resume and the first pause are heard too, so two resume/pause pairs come
        // out.
        assertEquals(Arrays.asList("resume BaseAct", "pause BaseAct", "resume BaseAct", "pause BaseAct"), RecordingAppsFlyer.Toutiao.calls);
        assertEquals(1, RecordingAppsFlyer.events.size());
        // Only the tracked pause gives a duration event, named after the activity's simple name;
        // the duration value itself depends on timing and is not checked.
        assertTrue(RecordingAppsFlyer.events.get(0).startsWith("activity_duration/BaseAct/"));
    }

    @Test
    public void gdprAnswersNotEeaAndTheLaunchGoesOn() {
        // Points the reader at Constants, where AppLocation is 1.
        AdsConstantReader.adsConstantClass = Constants.class.getName();
        ShadowDialog.reset();
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        // AppLocation 1: no privacy dialog; GDPRManagerTest answers 1 and the splash step follows
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, act.findViewById(R.id.welcome_progress).getVisibility());
        // 500 ms of main-looper time lets the posted splash step run, after which the welcome
        // activity finishes and starts the game activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(act.isFinishing());
        assertEquals("com.weltaria.tcs.mi.GameAct", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsConstantsAndLoginType() {
        // absent class: defaults, and login type 30
        assertEquals(7, AdsConstantReader.getInt("AppLocation", 7));
        assertTrue(AdsConstantReader.getBoolean("ShowStartActPrivacyDlg", true));
        // With no AppLoginType found, LoginTypeUtil falls back to 30.
        assertEquals(30, LoginTypeUtil.getLoginType(null));
        AdsConstantReader.adsConstantClass = Constants.class.getName();
        assertTrue(AdsConstantReader.getBoolean("AppLocationEEA", false));
        assertEquals("5", AdsConstantReader.getString("AppLoginTypeText", "d"));
        // absent field, and a field of another type
        assertEquals(3, AdsConstantReader.getInt("GAMEID", 3));
        // AppLoginTypeText holds a String, so getInt does not convert it and returns the default
        // 9.
        assertEquals(9, AdsConstantReader.getInt("AppLoginTypeText", 9));
        assertEquals(5, LoginTypeUtil.getLoginType(null));
        // a version type with HIDDEN_LOGIN_BTN turns types above 2 into 0
        shadowOf(UserApp.curApp().getPackageManager()).getInternalMutablePackageInfo(UserApp.curApp().getPackageName())
                .applicationInfo.metaData.putString("APP_VER_TYPE", "CN_HIDDEN_LOGIN_BTN");
        assertEquals(0, LoginTypeUtil.getLoginType(null));
        Constants.AppLoginType = 2;
        try {
            // Types 2 and below stay as they are under the hidden-login version type.
            assertEquals(2, LoginTypeUtil.getLoginType(null));
        } finally {
            Constants.AppLoginType = 5;
        }
    }

    @Test
    public void shareConfigsComeFromShareSdkXmlOncePerProcess() {
        Map<String, LoginShareConfig> configs = ShareConfigLoader.loadShareConfigs(UserApp.curApp());
        // The ShareSDK XML gives three platforms, and getAppKey carries each platform's secret
        // value.
        assertEquals(3, configs.size());
        assertEquals("wechat-app-id", configs.get("Wechat").getAppId());
        assertEquals("wechat-app-secret", configs.get("Wechat").getAppKey());
        assertEquals("twitter-consumer-secret", configs.get("Twitter").getAppKey());
        // The second load returns the same map instance, so the XML is parsed once.
        assertSame(configs, ShareConfigLoader.loadShareConfigs(UserApp.curApp()));
    }

    @Test
    public void loginAndSwitchFailWithMinus1() {
        // A plain Activity is enough as the context for the login calls.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        LoginCallback cb = new LoginCallback() {
            public void onLoginSuccess(UserInfo userInfo) { codes.add(0); }
            public void onLoginFailed(int code, String errMsg) { codes.add(code); }
        };
        DBTLoginManager login = DBTClient.getManager(DBTLoginManager.class);
        login.login(act, new LoginConfigBean(), cb);
        login.switchLogin(act, new LoginConfigBean(), cb);
        // With the default login manager, login and switchLogin both report failure code -1 and
        // never call success.
        assertEquals(Arrays.asList(-1, -1), codes);
        assertNull(login.getUserInfo(act));
        // a config with only WeChat set still prints
        LoginConfigBean wxOnly = new LoginConfigBean();
        LoginConfigBean.PlatformConfig wx = new LoginConfigBean.PlatformConfig();
        wx.setAppId("wx-id");
        wxOnly.setWxConfig(wx);
        // The unset wx secret prints as empty quotes, while the qq id prints 'null' when no qq
        // config is set; the assertion pins that exact text.
        assertTrue(wxOnly.toString(), wxOnly.toString().contains("wx_appId='wx-id', wx_appSecret='', qq_appId='null'"));
    }
}
