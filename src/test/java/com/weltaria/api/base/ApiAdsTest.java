/*
 * Tests the API ads end to end: a small BaseView subclass places the container and image creatives
 * as an adapter would, AdParser stores canned server answers in ApiDbHelper, and a local
 * HttpServer serves images, video bytes and tracking hits that the test counts. setUp resets the
 * Volley and database singletons so they are rebuilt on this test's Application, stopping the old
 * request queue, then starts the server on a free port and an Activity to host the views. Each
 * test loads an ad through store and load, then idles the main looper until listener events or
 * server hits show the expected result.
 */
package com.weltaria.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.api.act.VideoAct;
import com.weltaria.api.config.bean.AdConfigItem;
import com.weltaria.api.gif.GifImageView;
import com.weltaria.api.utils.AdConfig2;
import com.weltaria.api.utils.AdListener;
import com.weltaria.api.utils.AdParser;
import com.weltaria.api.utils.ApiDbHelper;
import com.weltaria.api.utils.ApiDownloadInstaller;
import com.weltaria.api.utils.SDKException;
import com.weltaria.api.utils.StoragePathUtils;
import com.weltaria.api.utils.TouchInfo;
import com.weltaria.api.utils.TrackReporter;
import com.weltaria.api.video.SerializableMap;
import com.weltaria.api.video.VideoAdHandler;
import com.weltaria.common.UserApp;
import com.wedobest.api.act.InAppWebViewAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The API ads through a minimal adapter-like BaseView subclass, with a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ApiAdsTest {

    /**
     * A small GIF file served for every path ending in .gif.
     */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff,
            (byte) 0xff, 0, 0, 0, '!', (byte) 0xf9, 4, 0, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    /** What an ad network adapter does: places the container and shows image creatives as view 100. */
    static class AdView extends BaseView {
        /**
         * Set by onImageLoaded, so the img_txt case can check that path was taken.
         */
        boolean imgTxt;

        AdView(Activity act, String tag, int id, AdListener listener) {
            super(act, tag, id, "app1", "loc1", listener);
        }

        @Override
        protected void onAdViewReady(RelativeLayout container) {
            if (container.getParent() == null) {
                addView(container);
            }
        }

        @Override
        protected void onBitmapReady(Bitmap img) {
            // Id 100 is how the tests find the image; the touch listener, the ad label and the
            // close button come from BaseView before the base call reports the bitmap.
            ImageView image = new ImageView(getContext());
            image.setId(100);
            image.setImageBitmap(img);
            adContainer.addView(image, new LayoutParams(200, 100));
            image.setOnTouchListener(touchListener);
            addAdLabel();
            addCloseButton(image);
            super.onBitmapReady(img);
        }

        @Override
        protected void onImageLoaded(Bitmap img) {
            imgTxt = true;
        }

        @Override
        protected LayoutParams createGifLayoutParams(byte[] img) {
            return new LayoutParams(200, 100);
        }
    }

    Application app;
    Activity act;
    HttpServer server;
    String base;
    /**
     * hits is written by the server's pool threads and read on the test thread, so it is
     * synchronized and count() locks it while iterating.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    final List<String> events = new ArrayList<String>();
    final AdListener listener = new AdListener() {
        public void onClosedAd(View v) { events.add("closed"); }
        public void onSpreadPrepareClosed() { }
        public void onCompleted(View v) { events.add("completed"); }
        public void onDisplayed(View v) { events.add("shown"); }
        public void onRecieveFailed(View v, String msg) { events.add("failed:" + msg); }
        public void onRecieveSuccess(View v) { events.add("success"); }
        public void onClicked(View v) { events.add("clicked"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // singletons made by an earlier test hold that test's app
        VolleySingleton old = (VolleySingleton) reset(VolleySingleton.class);
        if (old != null) {
            old.getRequestQueue().stop();
        }
        reset(ApiDbHelper.class);
        // The app's own banner PNG is served for every .png path, so image decoding works on a
        // real image.
        InputStream in = app.getAssets().open("api_res/ban/default/game1001_ban.png");
        final byte[] png = new byte[in.available()];
        in.read(png);
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(ex.getRequestURI().toString());
            // Picks the body by path: .png gets the PNG, .gif the GIF, .mp4 2048 zero bytes,
            // /missing a 404, anything else "ok"; e.g. /t/show gets "ok".
            byte[] body = path.endsWith(".png") ? png : path.endsWith(".gif") ? GIF
                    : path.endsWith(".mp4") ? new byte[2048] : path.startsWith("/missing") ? null : "ok".getBytes();
            // A length of -1 sends no body, used for the 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        // Two pool threads let the server answer two requests at once.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Clears the class's static instance field through reflection and returns the old value so the
     * caller can shut it down.
     */
    static Object reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /**
     * Idles the main looper every 20 ms for up to 8 s, since answers come back through Volley and
     * the server threads; on timeout the message lists the events and hits seen.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; events " + events + " hits " + hits, done.getAsBoolean());
    }

    boolean hit(String prefix) {
        return count(prefix) > 0;
    }

    int count(String prefix) {
        int n = 0;
        synchronized (hits) {
            for (String h : hits) {
                n += h.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }

    /** One ad entry as the server sends it; fields override the defaults. */
    String ad(String adtype, String fields) {
        // The default entry has action att 1 with a landing URL holding touch placeholders, and
        // tracks for show, click and deeplink; fields follows the tracking array, so a non-empty
        // value starts with a comma.
        return "{\"adid\":7,\"adtype\":\"" + adtype + "\",\"title\":\"Hello\",\"text\":\"World\",\"adsCloseType\":3,"
                + "\"action\":{\"att\":\"1\",\"atu\":\"" + base + "/land?x={DBT_DOWN_X}&ry={DBT_R_DOWN_Y}\","
                + "\"dlpkg\":\"com.other.app\"},\"tracking\":[{\"tkt\":\"Track_Show\",\"tku\":[\"" + base + "/t/show\"]},"
                + "{\"tkt\":\"Track_Click\",\"tku\":[\"" + base + "/t/click?dx={DBT_DOWN_X}&uy={DBT_UP_Y}&rdx={DBT_R_DOWN_X}\"]},"
                + "{\"tkt\":\"Track_deeplink\",\"tku\":[\"" + base + "/t/dl\"]}]" + fields + "}";
    }

    /**
     * Wraps the entries in a success answer for apiId and type and stores it as a server answer
     * would be stored.
     */
    void store(int apiId, String type, String... ads) throws Exception {
        AdParser.storeAdsResponse("{\"status\":\"success\",\"adid\":" + apiId + ",\"type\":\"" + type
                + "\",\"adsinfo\":[" + String.join(",", ads) + "]}", app);
    }

    /**
     * Stores one entry first, so the new view's load takes that stored ad.
     */
    AdView load(String tag, int apiId, String ad) throws Exception {
        store(apiId, tag, ad);
        AdView view = new AdView(act, tag, apiId, listener);
        view.load();
        return view;
    }

    /**
     * Lays the view out as 200 by 100 so ratio placeholders have a size, then sends a down at (x,
     * y) and, 10 ms later, an up at (x + 2, y + 2).
     */
    void tap(View v, float x, float y) {
        v.layout(0, 0, 200, 100);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
    }

    @Test
    public void aStoredResponseGivesEachEntryOnceAndABadStatusThrowsTheServersMsg() throws Exception {
        // Two entries stored for (9, ban) come back one per getAdData call, then null once both
        // are taken.
        store(9, "ban", ad("txt", ""), ad("img", ""));
        ApiDbHelper db = ApiDbHelper.getInstance(app);
        assertTrue(db.getAdData(9, "ban").contains("\"txt\""));
        assertTrue(db.getAdData(9, "ban").contains("\"img\""));
        assertNull(db.getAdData(9, "ban"));
        try {
            // A status other than success throws SDKException carrying the server's msg.
            AdParser.storeAdsResponse("{\"status\":\"fail\",\"msg\":\"no ads today\"}", app);
            fail();
        } catch (SDKException e) {
            assertEquals("no ads today", e.getMessage());
        }
    }

    @Test
    public void loadUsesTheStoredAdOnceThenTheServerRequestFails() throws Exception {
        // A txt ad puts "title\ntext" in view 102 and the close button at 103, reports success
        // then shown, and counts the show track once in the database.
        AdView view = load("ban", 7, ad("txt", ",\"LogoUrl\":\"" + base + "/logo.png\""));
        TextView text = (TextView) view.adContainer.findViewById(102);
        assertEquals("Hello\nWorld", text.getText().toString());
        assertEquals(View.VISIBLE, view.adContainer.getVisibility());
        assertNotNull(view.adContainer.findViewById(103));
        waitFor(() -> hit("/t/show") && hit("/logo.png"));
        assertEquals("[success, shown]", events.toString());
        assertEquals(1, ApiDbHelper.getInstance(app).queryTrackData(7, "ban", "Track_Show").get(0).count);

        // The stored ad is used up, so this load has to ask the server and is expected to fail
        // with the API request error message.
        view.load();
        waitFor(() -> events.size() == 3);
        assertTrue(events.get(2), events.get(2).startsWith("failed:API数据请求错误"));

        // a server that answers with no ad for the placement: the caller hears a failure
        RequestQueue noFill = new RequestQueue(new NoCache(), request -> new NetworkResponse(
                "{\"status\":\"success\",\"adid\":7,\"type\":\"ban\",\"adsinfo\":[]}".getBytes()));
        noFill.start();
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(VolleySingleton.getInstance(app), noFill);
        view.load();
        waitFor(() -> events.size() == 4);
        assertTrue(events.get(3), events.get(3).startsWith("failed:"));
    }

    @Test
    public void reviewModeFailsEveryLoadAndKeepsTheStoredAd() throws Exception {
        // With that preference set to 1, load fails at once with the message below and leaves the
        // stored ad in place.
        UserApp.curApp().setSharePrefParamValue("shenhe", "1");
        load("ban", 7, ad("txt", ""));
        assertEquals("[failed:API数据请求错误:shen he kai]", events.toString());
        assertNotNull(ApiDbHelper.getInstance(app).getAdData(7, "ban"));
    }

    @Test
    public void type21DrawsAPlatformAdFromTheLocalConfig() throws Exception {
        // apiId 21 draws from the local config instead of a stored answer.
        AdView view = new AdView(act, "ban", 21, listener);
        view.load();
        // the first load finds no images yet: it copies them and fails, so the caller moves on
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failed:"));
        view.load();
        assertEquals("success", events.get(1));
        ImageView image = (ImageView) view.adContainer.findViewById(100);
        assertNotNull(image.getDrawable());
        // The picked platform is expected to be one of two game packages.
        assertTrue(view.adData.getPackageName().matches("com.weltaria.game100[12]"));
        assertNull(view.adContainer.findViewById(103));

        AdConfigItem item = new Gson().fromJson("{\"placeId\":\"x\",\"adType\":\"ban\",\"platforms\":["
                + "{\"gameId\":0,\"weight\":1000,\"name\":\"own\"},{\"gameId\":5,\"weight\":1,\"name\":\"other\"}]}",
                AdConfigItem.class);
        // Weights are 1000 to 1, yet "other" is picked all 20 times: gameId 0 is expected never to
        // be drawn, which also gives two of three feeds and an empty list for ownOnly.
        for (int i = 0; i < 20; i++) {
            assertEquals("other", AdParser.selectAds(app, item).get(0).getPackageName());
        }
        AdConfigItem feeds = new Gson().fromJson("{\"adType\":\"feeds\",\"platforms\":["
                + "{\"gameId\":0,\"name\":\"own\"},{\"gameId\":5,\"name\":\"a\"},{\"gameId\":6,\"name\":\"b\"}]}",
                AdConfigItem.class);
        assertEquals(2, AdParser.selectAds(app, feeds).size());
        AdConfigItem ownOnly = new Gson().fromJson("{\"adType\":\"ban\",\"platforms\":[{\"gameId\":0,\"weight\":3}]}",
                AdConfigItem.class);
        assertTrue(AdParser.selectAds(app, ownOnly).isEmpty());

        // an interstitial keeps its image until shown; destroy() as its Activity goes away tears it down
        events.clear();
        AdView itst = new AdView(act, "itst", 21, listener);
        // An interstitial reports success on load without showing anything yet.
        itst.load();
        assertEquals("[success]", events.toString());
        assertTrue(itst.showAd());
        assertNotNull(((ImageView) itst.adContainer.findViewById(100)).getDrawable());
        act.finish();
        // After its Activity finishes, destroy is expected to drop the container.
        itst.destroy();
        assertNull(itst.adContainer);
    }

    @Test
    public void eachVersionRendersItsView() throws Exception {
        // adsCloseType 4 puts its close control at id 104, where the default 3 used 103, and the
        // "Ad" label is added.
        AdView img = load("ban", 7, ad("img", ",\"url\":\"" + base + "/a.png\",\"adsCloseType\":4"));
        waitFor(() -> img.adContainer.findViewById(100) != null);
        assertNotNull(img.adContainer.findViewById(104));
        assertTrue(hasLabel(img.adContainer));

        AdView gif = load("ban", 7, ad("img", ",\"url\":\"" + base + "/a.gif\""));
        waitFor(() -> gif.adContainer.findViewById(100) instanceof GifImageView);

        AdView html = load("ban", 7, ad("html", ",\"h5data\":\"<p>hello html</p>\""));
        // Id 101 is the html WebView, and mixed content is never allowed in it.
        WebView web = (WebView) html.adContainer.findViewById(101);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(new String(Files.readAllBytes(new File(page.substring(7)).toPath())).contains("hello html"));
        events.clear();
        // Success is reported only when the page reaches 100 percent progress.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("success", events.get(0));
        assertTrue(hasLabel(html.adContainer));
        // an html ad whose links are its own page's: a tap goes to the page
        AdView own = load("ban", 7, ad("html", ",\"h5data\":\"<p>x</p>\",\"action\":{\"att\":\"1\"}"));
        // With att 1 and no atu, a tap on the page starts no activity.
        tap(own.adContainer.findViewById(101), 5, 5);
        assertNull(shadowOf(act).getNextStartedActivity());

        AdView imgTxt = load("ban", 7, ad("img_txt", ""));
        assertTrue(imgTxt.imgTxt);

        events.clear();
        // A 2000 ms countdown shows "2", then "1" after one second, and the ad closes itself by
        // the third second; its control sits in id 105.
        AdView skip = load("ban", 7, ad("txt", ",\"adsCloseType\":1,\"countdown\":\"2000\""));
        TextView countdown = (TextView) ((RelativeLayout) skip.adContainer.findViewById(105)).getChildAt(0);
        assertEquals("2", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.toString(), events.contains("closed"));

        // Close type 0 adds none of the controls at ids 103 to 105.
        AdView hidden = load("ban", 7, ad("txt", ",\"adsCloseType\":0"));
        for (int id = 103; id <= 105; id++) {
            assertNull(hidden.adContainer.findViewById(id));
        }
    }

    /**
     * Looks through the container's direct children for a TextView reading "Ad".
     */
    static boolean hasLabel(RelativeLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof TextView && "Ad".equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aClickIsReportedOncePerShowWithTheTouchFilledIn() throws Exception {
        AdView view = load("itst", 7, ad("txt", ""));
        // The show track is waited for before the tap, so the click counts within this show.
        assertTrue(view.showAd());
        waitFor(() -> hit("/t/show"));
        View text = view.adContainer.findViewById(102);
        tap(text, 10, 20);
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(InAppWebViewAct.class.getName(), web.getComponent().getClassName());
        // The landing URL gets the raw down x, 10.0, and ry as thousandths of the 100-pixel
        // height: 20 / 100 * 1000 = 200.
        assertEquals(base + "/land?x=10.0&ry=200", web.getStringExtra("url"));
        // Click track: dx is 10.0, uy the up y 20 + 2 = 22.0, and rdx 10 / 200 * 1000 = 50.
        waitFor(() -> hit("/t/click?dx=10.0&uy=22.0&rdx=50"));
        // A second tap in the same show is not reported; after showAd again a tap counts, giving
        // two clicks in total, and the 300 ms sleep makes sure no third arrives late.
        tap(text, 10, 20);
        view.showAd();
        waitFor(() -> count("/t/show") == 2);
        assertEquals(2, ApiDbHelper.getInstance(app).queryTrackData(7, "itst", "Track_Show").get(0).count);
        tap(text, 10, 20);
        waitFor(() -> count("/t/click") == 2);
        Thread.sleep(300);
        assertEquals(2, count("/t/click"));

        // an intent deep link: neither its component nor its selector picks the target
        AdView dl = load("itst", 7, ad("txt", ",\"action\":{\"att\":\"1\",\"atu\":\"" + base + "/land\",\"dl\":["
                + "\"intent://open#Intent;scheme=weltariatest;SEL;component=com.weltaria.tcs.mi/.Hidden;end\"]}"));
        dl.showAd();
        tap(dl.adContainer.findViewById(102), 5, 5);
        Intent deepLink = shadowOf(act).getNextStartedActivity();
        // The intent URI is opened as its scheme and path only, with no selector.
        assertEquals("weltariatest://open", deepLink.getDataString());
        assertNull(deepLink.getSelector());
        waitFor(() -> hit("/t/dl"));

        // att 3 opens a URL ending in details?id=<dlpkg>; att 4 opens atu itself with ACTION_VIEW.
        tap(load("itst", 7, ad("txt", ",\"action\":{\"att\":\"3\",\"atu\":\"" + base + "/land\",\"dlpkg\":\"com.other.app\"}"))
                .adContainer.findViewById(102), 5, 5);
        assertTrue(shadowOf(act).getNextStartedActivity().getDataString().endsWith("details?id=com.other.app"));
        tap(load("itst", 7, ad("txt", ",\"action\":{\"att\":\"4\",\"atu\":\"" + base + "/land\"}"))
                .adContainer.findViewById(102), 5, 5);
        Intent view4 = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view4.getAction());
        assertEquals(base + "/land", view4.getDataString());

        // att 2 with dwconfrim asks first; pressing the positive button queues exactly one
        // download.
        tap(load("itst", 7, ad("txt", ",\"dwconfrim\":true,\"action\":{\"att\":\"2\",\"atu\":\"" + base + "/app.apk\"}"))
                .adContainer.findViewById(102), 5, 5);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // an adapter's click on a link whose app is missing: it opens over http, only the scheme replaced
        shadowOf(app).checkActivities(true);
        load("itst", 7, ad("txt", ",\"action\":{\"att\":\"1\",\"atu\":\"shop://item.shop.com/x\"}")).handleClick(new TouchInfo());
        assertEquals("http://item.shop.com/x", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void trackingPlaceholderRulesAndDayCounters() {
        // A negative play time leaves the placeholder as it is; DBT_R_UP_X takes upRatioX as
        // given; the same track inserted twice counts 2.
        assertEquals("t={DBT_PLAY_SEC}", TrackReporter.replacePlaySeconds("t={DBT_PLAY_SEC}", -1));
        TouchInfo touch = new TouchInfo();
        touch.upRatioX = 250;
        assertEquals("a=250", TrackReporter.replaceTouchPlaceholders("a={DBT_R_UP_X}", touch));
        ApiDbHelper db = ApiDbHelper.getInstance(app);
        db.insertTrackData(7, "ban", "Track_Show");
        db.insertTrackData(7, "ban", "Track_Show");
        assertEquals(2, db.queryTrackData(7, "ban", "Track_Show").get(0).count);
    }

    @Test
    public void videoIsDownloadedThenPlayedInVideoActWithItsExtras() throws Exception {
        String video = StoragePathUtils.getApiDir() + File.separator + "v.mp4";
        // The retriever is told this path lasts 20000 ms and has a frame at 20000000 microseconds,
        // 20 s, so the last-frame end image can be made.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addFrame(video, 20000000L, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        AdView view = load("video", 7, ad("video", ",\"subhead\":\"Sub\",\"click_pos_type\":\"1\",\"Iconurl\":\"" + base + "/icon.png\","
                + "\"cAd\":[{\"cAdRes\":\"" + base + "/end.png\"}],\"dl\":\"weltariatest://v\",\"action\":{\"att\":\"2\",\"atu\":\""
                + base + "/app.apk\",\"dlpkg\":\"com.other.app\"},\"vDtl\":{\"vUrl\":\"" + base + "/v.mp4\",\"keep\":5,"
                + "\"pgt\":{\"pgty\":\"percent\",\"pgtd\":{\"25\":[\"" + base + "/t/q1\"]}},"
                + "\"evt\":{\"petk\":[\"" + base + "/t/end?s={DBT_PLAY_SEC}\"]}}"));
        waitFor(() -> events.contains("success"));
        assertEquals(2048, new File(StoragePathUtils.getApiDir(), "v.mp4").length());
        // the end image is the last frame
        assertTrue(new File(StoragePathUtils.getApiDir(), "v.jpg").exists());
        assertTrue(view.showAd());
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(VideoAct.class.getName(), intent.getComponent().getClassName());
        Bundle b = intent.getExtras();
        assertEquals("video", b.getString("positionType"));
        assertEquals(7, b.getInt("apiId"));
        assertTrue(b.getString("videoPath").endsWith("v.mp4"));
        // videoDura is in seconds: 20000 ms gives 20.
        assertEquals(20, b.getInt("videoDura"));
        assertEquals(5, b.getInt("keep"));
        assertEquals("Hello", b.getString("title"));
        assertEquals("Sub", b.getString("subtitle"));
        assertEquals(1, b.getInt("clickPosType"));
        // The icon extra is a file name in the API dir; the file exists once its download ends.
        waitFor(() -> new File(StoragePathUtils.getApiDir(), b.getString("icon")).exists() && hit("/end.png"));
        assertEquals(2, b.getInt("urlAtt"));
        assertEquals(base + "/app.apk", b.getString("urlAtu"));
        assertEquals("weltariatest://v", b.getString("dpUrl"));
        assertEquals("com.other.app", b.getString("dlpkg"));
        assertTrue(((SerializableMap) b.getSerializable("trackMap")).getMap().containsKey("Track_Click"));
        // what VideoAct's handler does with them: progress "15" s left = 25 percent of 20 s
        VideoAdHandler handler = new VideoAdHandler(act);
        handler.loadFromBundle(b);
        // trackProgress takes seconds left: 15 of 20 left means 5 played, 25 percent, which fires
        // the q1 URL.
        handler.trackProgress("15");
        // The petk event at 20 fills DBT_PLAY_SEC with 20.
        handler.trackEventAt("petk", 20);
        waitFor(() -> hit("/t/q1") && hit("/t/end?s=20"));
        TouchInfo touch = new TouchInfo();
        // the end card's deeplink opens: both its track and the click's
        handler.handleClick(act, new TouchInfo());
        assertEquals("weltariatest://v", shadowOf(act).getNextStartedActivity().getDataString());
        waitFor(() -> hit("/t/dl") && hit("/t/click"));
        // no deeplink, a link whose app is missing: over http, each click with its own touch
        b.remove("dpUrl");
        b.putInt("urlAtt", 1);
        b.putString("urlAtu", "shop://item.shop.com/x?x={DBT_DOWN_X}");
        handler = new VideoAdHandler(act);
        handler.loadFromBundle(b);
        shadowOf(app).checkActivities(true);
        // downX 10 gives x=10.0 and, after a one-second pause, downX 30 gives x=30.0: each click
        // fills the URL from its own touch.
        touch.downX = 10;
        handler.handleClick(act, touch);
        assertEquals("http://item.shop.com/x?x=10.0", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        Thread.sleep(1000);
        touch.downX = 30;
        handler.handleClick(act, touch);
        assertEquals("http://item.shop.com/x?x=30.0", shadowOf(act).getNextStartedActivity().getStringExtra("url"));

        events.clear();
        // The video URL answers 404, so the load ends in a failure.
        load("video", 7, ad("video", ",\"vDtl\":{\"vUrl\":\"" + base + "/missing.mp4\"}"));
        waitFor(() -> events.toString().contains("failed:"));
    }

    @Test
    public void downloadInstallerOpensInstalledAppsElseDownloadsAndInstalls() throws Exception {
        AdConfig2 cfg = AdParser.parseAdInfo(new JSONObject("{\"action\":{\"att\":\"2\",\"atu\":\"" + base
                + "/files/game.apk\",\"dlpkg\":\"com.other.app\",\"download_track\":["
                + "{\"tkt\":\"download_open\",\"tku\":[\"" + base + "/t/dopen\"]},{\"tkt\":\"download_begin\",\"tku\":[\""
                + base + "/t/dbegin\"]},{\"tkt\":\"download_access\",\"tku\":[\"" + base + "/t/daccess\"]},"
                + "{\"tkt\":\"download_install\",\"tku\":[\"" + base + "/t/dinstall\"]}]}}"));
        TrackReporter tracker = new TrackReporter(act, VolleySingleton.getInstance(app), 7, "ban");

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // installed with no launcher activity: nothing to open
        new ApiDownloadInstaller(act, base + "/files/game.apk", cfg, tracker).openOrDownload();
        assertNull(shadowOf(act).getNextStartedActivity());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.other.app";
        ri.activityInfo.name = "com.other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        // With a launcher entry the installed app is opened and download_open is tracked.
        new ApiDownloadInstaller(act, base + "/files/game.apk", cfg, tracker).openOrDownload();
        assertEquals("com.other.app", shadowOf(act).getNextStartedActivity().getComponent().getPackageName());
        waitFor(() -> hit("/t/dopen"));

        shadowOf(app.getPackageManager()).deletePackage("com.other.app");
        ApiDownloadInstaller installer = new ApiDownloadInstaller(act, base + "/files/game.apk", cfg, tracker);
        // Once the package is removed, a download of the apk URL is queued, its file named after
        // the last path segment, and download_begin is tracked.
        installer.openOrDownload();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(base + "/files/game.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals("game.apk", apk.getName());
        waitFor(() -> hit("/t/dbegin"));

        // a real APK (the app's resource package), so the installer learns the package it waits for
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        // Copying a real APK to the destination lets the installer read the package name from it.
        Files.copy(new File(build.getProperty("android_resource_apk")).toPath(), apk.toPath());
        // Marking the request done and broadcasting completion makes the installer start the
        // install through the file provider URI, track download_access and store "1" under the
        // file name.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.weltaria.tcs.mi.fileprovider/download/game.apk", install.getDataString());
        waitFor(() -> hit("/t/daccess"));
        assertEquals("1", UserApp.curApp().getSharePrefParamValue("game.apk", null));
        // The package-added broadcast for that package then tracks download_install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.weltaria.tcs.mi")));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> hit("/t/dinstall"));

        AdConfig2 bad = AdParser.parseAdInfo(new JSONObject("{\"action\":{\"atu\":\"" + base + "/files/bad.apk\","
                + "\"download_track\":[{\"tkt\":\"download_fail\",\"tku\":[\"" + base + "/t/dfail\"]}]}}"));
        new ApiDownloadInstaller(act, base + "/files/bad.apk", bad, tracker).openOrDownload();
        // A failed download opens the apk URL in a viewer and tracks download_fail.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/files/bad.apk", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> hit("/t/dfail"));

        // a link the download service refuses: reported and opened in the browser instead
        new ApiDownloadInstaller(act, "ftp://127.0.0.1/files/bad.apk", bad, tracker).openOrDownload();
        assertEquals("ftp://127.0.0.1/files/bad.apk", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> count("/t/dfail") == 2);
        // This last broadcast carries no assertion; it only has to pass through the receivers
        // without throwing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
