/*
 * Drives the shared ads manager through a real GameAct under Robolectric and checks what reached
 * the ad SDK, the analytics and the game by reading log lines back. setUp builds and starts the
 * activity and records how many game events came before it, so game() sees only this test's.
 * tearDown resets the flags, closes any ad still showing and hides the banner before destroying
 * the activity, because the SDK and the manager outlive each test. The helpers advance the main
 * looper through simulated time, filter log lines by tag and prefix, and poll for analytics events
 * that a background probe reports.
 */
package com.weltaria.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.game.feed.FeedAdsHelper;
import com.weltaria.game.feed.GameAdsBtnType;
import com.weltaria.tcs.mi.GameAct;

import com.adsdk.core.AdsController;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxGameReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The ads jobs driven through AdsManagerTemplate.getInstance() as the game drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private ActivityController<GameAct> gc;
    private GameAct act;
    private AdsManagerTemplate ads;
    private int gameMark;

    @Before
    public void setUp() {
        // Logging is switched on because every assertion reads the log lines back through
        // ShadowLog.
        UserApp.showlog = true;
        // the no-network probe answers nothing here
        System.setProperty(NetUtil.PROBE_URL_PROPERTY, "http://127.0.0.1:1/");
        // Game events pile up in one list across tests; remembering its size here lets game()
        // return only what this test added.
        gameMark = Cocos2dxGameReceiver.getEvents().size();
        gc = Robolectric.buildActivity(GameAct.class).setup();
        act = gc.get();
        ads = AdsManagerTemplate.getInstance();
        // Runs what the activity start posted to the main looper, so each test begins with the SDK
        // already set up.
        idle(0);
    }

    @After
    public void tearDown() {
        AdsConstant.reset();
        ads.willShowInterstital = false;
        System.clearProperty(NetUtil.PROBE_URL_PROPERTY);
        // leave no ad on screen for the next test (the SDK and AdsManager are process singletons)
        while (ads.onBackPressed()) {
            idle(0);
        }
        ads.hiddenBanner();
        // 1100 ms of simulated time lets delayed close work finish before the activity is torn
        // down, the same wait the tests use after a back press.
        idle(1100);
        gc.pause().stop().destroy();
    }

    /**
     * Moves the main looper's clock forward by ms, running what falls due, then runs anything
     * still queued; idle(0) only drains what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the messages under tag that start with prefix, with the prefix cut off; e.g. prefix
     * "showBanner" on "showBanner position:1 highMemory:false" gives " position:1
     * highMemory:false", which is why the expected values start with a space.
     */
    private static List<String> log(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    private static List<String> sdk(String prefix) {
        return log("AdsSDK", prefix);
    }

    /** Analytics events as they are handed to the analytics manager: "eventId:label". */
    private static List<String> events() {
        return log("DBT-BaseActivityHelper", "onEvent ");
    }

    /**
     * A sublist of the shared event list from gameMark to its current end, taken anew on each
     * call.
     */
    private List<String> game() {
        List<String> all = Cocos2dxGameReceiver.getEvents();
        return all.subList(gameMark, all.size());
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, because the no-network reports come from another
     * thread; on timeout it returns quietly and leaves the failure to the assertions that follow.
     */
    private static void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events().contains(event); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Checks that the expected values appear in actual as a subsequence: each search starts just
     * after the previous match, so a value expected twice must occur twice. E.g. status:2,
     * afterVideo:5 in [status:1, status:2, x, afterVideo:5] matches index 1, from becomes 2, then
     * relative index 1, from becomes 4.
     */
    private static void assertInOrder(List<String> actual, String... expected) {
        int from = 0;
        for (String e : expected) {
            int i = actual.subList(from, actual.size()).indexOf(e);
            assertTrue(e + " in order in " + actual, i >= 0);
            from += i + 1;
        }
    }

    @Test
    public void startInitialisesSdkAndEachFormatUnlessItsFlagIsOff() {
        assertTrue(ads instanceof AdsManager);
        // Application start: the SDK got the registry's adapters and the feed positions are set
        assertTrue(ads.canShowNative(act));
        assertEquals("NATIVE_BIG", FeedAdsHelper.getInstance().getPosition(GameAdsBtnType.OVER_SCENE_BIG));
        assertEquals(1, sdk("initBanner").size());
        assertEquals(1, sdk("initInterstitial").size());
        assertEquals(1, sdk("initVideo").size());

        // Clearing the log makes the counts below cover only this second startRquestAds; with both
        // flags on, banner and interstitial init are skipped while video still inits.
        ShadowLog.clear();
        AdsConstant.isNoBanner = true;
        AdsConstant.isNoInterstitial = true;
        ads.startRquestAds(act);
        assertEquals(0, sdk("initBanner").size());
        assertEquals(0, sdk("initInterstitial").size());
        assertEquals(1, sdk("initVideo").size());
        // Even with a permit from willShowInterstitial, neither show may reach the SDK while its
        // flag is on.
        ads.showBanner(1, false);
        ads.willShowInterstitial();
        ads.showInterstitial("off");
        idle(0);
        assertEquals(0, sdk("showBanner").size());
        assertEquals(0, sdk("showInterstitial").size());
    }

    @Test
    public void bannerRepeatIgnoredUntilHidden() {
        // The second showBanner comes while the banner is up, so its position and highMemory never
        // reach the SDK; after hiddenBanner the same call goes through as the second entry.
        ads.showBanner(1, false);
        ads.showBanner(2, true);
        idle(0);
        assertEquals(List.of(" position:1 highMemory:false"), sdk("showBanner"));
        ads.hiddenBanner();
        ads.showBanner(2, true);
        idle(0);
        assertEquals(1, sdk("hiddenBanner").size());
        assertEquals(List.of(" position:1 highMemory:false", " position:2 highMemory:true"), sdk("showBanner"));
    }

    @Test
    public void interstitialOnePerPermitWithStatistics() {
        // Without a willShowInterstitial permit the request never reaches the SDK.
        ads.showInterstitial("nopermit");
        idle(0);
        assertTrue(sdk("showInterstitial").isEmpty());

        ads.willShowInterstitial();
        ads.showInterstitial("a,b,c_olvn3");
        // One willShowInterstitial allows one show, so the repeated call is dropped and the SDK
        // sees a single request.
        ads.showInterstitial("a,b,c_olvn3");
        idle(0);
        assertEquals(List.of(" a,b,c_olvn3 ready:true"), sdk("showInterstitial"));
        // every id is reported once, later ids under "<type>_<first id>", with the _olvn part after the suffix
        assertEquals(List.of("Insertads:a_all_olvn3", "Insertads_a:b_all_olvn3", "Insertads_a:c_all_olvn3",
                "Insertads:a_select_olvn3", "Insertads_a:b_select_olvn3", "Insertads_a:c_select_olvn3",
                "Insertads:a_show_olvn3", "Insertads_a:b_show_olvn3", "Insertads_a:c_show_olvn3"), events());
        assertTrue(ads.interstitialIsShow());
        // while it shows the SDK turns the next request down: counted in all, not in select
        ads.showInterstitialAtOnce("next");
        idle(0);
        assertTrue(events().contains("Insertads:next_all"));
        assertFalse(events().contains("Insertads:next_select"));
        // Back closes the interstitial; the 1100 ms idle lets the close finish before the show
        // flag is read.
        act.onBackPressed();
        idle(1100);
        assertFalse(ads.interstitialIsShow());
    }

    @Test
    public void noNetworkReportedWhenNoInterstitialIsReady() throws Exception {
        // no interstitial network loads: the SDK allows a show, but none is ready
        AdsController.getInstance().initAdapterClass(new HashMap<>());
        // Restarting the requests makes the manager work from the empty adapter map, so no
        // interstitial can be ready.
        ads.startRquestAds(act);
        idle(0);
        // connected, but the internet probe answers 503 after a while
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sleeps 800 ms before answering 503, long enough that both requests below are
        // made while the first probe is still pending.
        probe.createContext("/", exchange -> {
            try {
                Thread.sleep(800);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        probe.start();
        // Port 0 let the system pick a free port; the probe property is pointed at it here.
        System.setProperty(NetUtil.PROBE_URL_PROPERTY, "http://127.0.0.1:" + probe.getAddress().getPort() + "/");
        try {
            // two requests within the probe's time: both reports, once each, under their own place
            ads.showInterstitialAtOnce("first");
            ads.showInterstitialAtOnce("second");
            idle(0);
            // The reports arrive from the probe thread, so the test waits for both permission
            // events, then sleeps 300 ms more so that a duplicate report would have time to show
            // up before the counts.
            waitFor("Insertads:first_nonet_permission");
            waitFor("Insertads:second_nonet_permission");
            Thread.sleep(300);
            for (String place : List.of("first", "second")) {
                assertEquals(1, Collections.frequency(events(), "Insertads:" + place + "_nonet"));
                assertEquals(1, Collections.frequency(events(), "Insertads:" + place + "_nonet_permission"));
            }
            // no connection at all: reported at once
            ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection, so the test expects the nonet event at
            // once and no permission event.
            shadowOf(cm).setActiveNetworkInfo(null);
            ads.showInterstitialAtOnce("third");
            idle(0);
            assertEquals(1, Collections.frequency(events(), "Insertads:third_nonet"));
            assertFalse(events().contains("Insertads:third_nonet_permission"));
            // All three requests still reach the SDK, each with no interstitial ready.
            assertEquals(List.of(" first ready:false", " second ready:false", " third ready:false"), sdk("showInterstitial"));
        } finally {
            // Restores the registry's adapters and restarts the requests, so later tests in the
            // same process find interstitials loading again.
            probe.stop(0);
            AdsController.getInstance().initAdapterClass(AdsClassRegistry.createActivityClassMap());
            ads.startRquestAds(act);
            idle(0);
        }
    }

    @Test
    public void homeInterstitialOnResumeBehindWelcomeImage() {
        ViewGroup content = act.findViewById(android.R.id.content);
        int views = content.getChildCount();
        ads.willShowInterstitial();
        // Pausing and resuming stands for a return to the game; with a permit the welcome image
        // goes on top at once.
        gc.pause().resume();
        assertEquals("welcome image covers the game", views + 1, content.getChildCount());
        // By 600 ms the home interstitial has been requested; by 1000 ms the welcome image has
        // been removed again.
        idle(600);
        assertEquals(List.of(" home ready:true"), sdk("showInterstitial"));
        idle(400);
        assertEquals(views, content.getChildCount());
        act.onBackPressed();
        idle(1100);

        // a click went to a third party: the next return shows nothing, the one after does
        UserApp.setAllowShowInter(false);
        ads.willShowInterstitial();
        gc.pause().resume();
        idle(1000);
        assertEquals(views, content.getChildCount());
        assertEquals(1, sdk("showInterstitial").size());
        gc.pause().resume();
        idle(1000);
        assertEquals(2, sdk("showInterstitial").size());
    }

    @Test
    public void rewardedVideoStatusRewardAndFallbacks() {
        // status 1 at once, 2 after the SDK's delay
        assertEquals(List.of("setVideoButtonStatus:1"), game());
        // With the video button still at status 1, playVideo(false) returns false, while
        // playVideo(true) falls back to a ready interstitial.
        assertFalse(ads.playVideo(false, "v"));
        assertTrue("original request falls back to a ready interstitial", ads.playVideo(true, "v"));
        idle(0);
        assertEquals(List.of(" v ready:true"), sdk("showInterstitial"));
        act.onBackPressed();
        // 3000 ms passes the SDK's delay, after which the game gets status 2.
        idle(3000);
        assertEquals(List.of("setVideoButtonStatus:1", "setVideoButtonStatus:2"), game());

        // 15 s of simulated time lets the video play to its end, so the game gets afterVideo with
        // the same seat number, 5.
        ads.showVideo(act, 5);
        idle(15000);
        assertTrue(game().contains("afterVideo:5"));

        // Seat 6 is closed with back after one second, so the game hears afterVideoFailed:6 and
        // never afterVideo:6.
        ads.showVideo(act, 6);
        idle(1000);
        act.onBackPressed();
        idle(0);
        // trackVideo(1) is expected to send exactly one setVideoRequest to the SDK.
        ads.trackVideo(1);
        assertEquals(1, sdk("setVideoRequest").size());
        ads.showVideo(act, 7);
        idle(1000);
        // trackVideo(2) during seat 7's video ends it with afterVideoFailed:7, and status 2
        // follows again.
        ads.trackVideo(2);
        idle(3000);
        assertInOrder(game(), "setVideoButtonStatus:2", "afterVideo:5", "afterVideoFailed:6",
                "afterVideoFailed:7", "setVideoButtonStatus:2");
        assertFalse(game().contains("afterVideo:6"));

        // status 2: playVideo plays, with no reward message for that seat
        int before = game().size();
        int shows = sdk("showVideo ready:true").size();
        assertTrue(ads.playVideo(false, "v"));
        idle(15000);
        assertEquals(shows + 1, sdk("showVideo ready:true").size());
        assertFalse(game().subList(before, game().size()).contains("afterVideo:-1"));
    }

    @Test
    public void feedAdsIndexRules() {
        // A list and a one-element array carry results out of the anonymous callback, which can
        // only capture effectively final locals.
        final List<ParamHolder> got = new ArrayList<>();
        final int[] failCode = {-1};
        AdsManagerTemplate.AdsFeedCallback cb = new AdsManagerTemplate.AdsFeedCallback() {
            @Override
            public void onRequestFeedAdSuccess(String source, List<ParamHolder> listPar) {
                got.addAll(listPar);
            }

            @Override
            public void onRequestFeedAdFail(String msg, int times) {
                failCode[0] = times;
            }
        };
        // Asks for two ads; the two ParamHolders are expected to carry consecutive indexes, first
        // and first + 1.
        ads.requestFeedAds(act, "NATIVE_OVER", 2, cb);
        idle(0);
        assertEquals(2, got.size());
        int first = got.get(0).index;
        assertEquals(first + 1, got.get(1).index);
        String title = (String) got.get(0).getParams().get("title");
        // Asking for zero ads gives an empty answer, which the callback reports as a failure with
        // times 0.
        ads.requestFeedAds(act, "NATIVE_OVER", 0, cb);
        idle(0);
        assertEquals("an empty answer fails with code 0", 0, failCode[0]);

        View v = new View(act);
        // The log is cleared so that sdk("native") below holds only the tracking calls.
        ShadowLog.clear();
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, first, v);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, first + 2, v);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE, first, v);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, first, v);
        // Only the show and the close of first reach the SDK, each with the placement and the ad's
        // title: first + 2 was never handed out, and a click after the close is dropped.
        assertEquals(List.of(" show NATIVE_OVER " + title, " remove NATIVE_OVER " + title), sdk("native"));
        // None of those clicks counted, so interstitials are still allowed.
        assertTrue(UserApp.isAllowShowInter());
        // A click on the shown second ad is reported once and sets the flag that holds back the
        // next interstitial.
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, first + 1, v);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, first + 1, v);
        assertEquals(1, sdk("native click NATIVE_OVER").size());
        assertFalse("a click to a third party blocks the next interstitial", UserApp.isAllowShowInter());
    }
}
