/*
 * Robolectric tests with NetUserApp as the Application, talking to a local HttpServer started on a
 * free port for each test. The server logs each request as "METHOD URI|body" in hits and answers
 * with JSON holding the path and the running request count n, so a test can tell a fresh request
 * from a cached answer by n. The path /text answers with non-JSON and /bad with status 500. setUp
 * points NetUserApp's server address at this server and reads the base URL back from the app,
 * which the URL, fetch and cache tests build on; the other tests cover init, stored user props and
 * the cache-time parser.
 */
package com.weltaria.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.R;
import com.weltaria.common.UserAppEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** NetUserApp as the Application of a game with its own server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetUserApp.class)
public class NetUserAppTest {

    private NetUserApp app;
    private HttpServer server;
    private String base;
    /** "METHOD /path?query|body" of each request the server got */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = (NetUserApp) RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back from getAddress; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole request body, so POSTed forms appear in the log.
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            String path = exchange.getRequestURI().getPath();
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|" + body.toString("UTF-8"));
            // n is the size after this request was added, so the first request answers n 1.
            String answer = path.equals("/text") ? "not json" : "{\"path\":\"" + path + "\",\"n\":" + hits.size() + "}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, since a length of 0 would switch to chunked transfer.
            exchange.sendResponseHeaders(path.equals("/bad") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // the server list names a fixed address; the app's own setter points it here
        NetUserApp.setServerAddr("127.0.0.1:" + server.getAddress().getPort());
        // Read after the setter, so base points at this server.
        base = app.getServerUrl();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void initAppRunsNativeInitThroughUserAppEnv() {
        // Nulling appContext first makes the assertion show that initApp set it.
        UserAppEnv.appContext = null;
        app.initApp();
        assertSame(app, UserAppEnv.appContext);
        assertSame(app, NetUserApp.curNetApp());
    }

    @Test
    public void initServerAddrTakesFirstOfServerList() {
        String first = app.getResources().getStringArray(R.array.servers_list)[0];
        app.initServerAddr();
        assertEquals(first, NetUserApp.getServerAddr());
        // serverAddrList holds the addresses separated by newlines, with the chosen one first.
        assertEquals(first, NetUserApp.serverAddrList.split("\n")[0]);
        // the release build stores the address it took
        assertFalse(NetUserApp.isDebugVersion());
        // Because this build is not a debug one, the chosen address is also stored under
        // serverAddr.
        assertEquals(first, app.getSharePrefParamValue("serverAddr", null));
    }

    @Test
    public void ctUrlsCarryClientData() throws Exception {
        // The expected client query, built from the same getters the app uses and in the order the
        // URLs carry them.
        String client = "dataver=" + app.getDataVersion() + "&clientver=" + app.getVersionName(null)
                + "&clientid=" + app.getDeviceId(true) + "&clienttype=" + app.getAppType()
                + "&clientmac=" + app.getLocalMacAddress() + "&clientcpu=" + app.getCpuId()
                + "&clientimei=" + app.getIMEI() + "&clientimsi=" + app.getIMSI();
        assertEquals(base + "cvData.do?isWM=1&" + client, app.getSystemUrl("CV"));
        assertEquals(base + "cvtData.do?isWM=1&" + client, app.getSystemUrl("CVT"));
        assertEquals(base + "signoff.do?isWM=1&" + client, app.getCtSignOffUrl());
        assertEquals(base + "uploadFile.do?isWM=1&" + client, app.getCtServerUploadUrl());
        assertEquals(base + "downloadFile.do?isWM=1&" + client, app.getCtServerDownloadUrl());
        // The sign-on URL has no base and ends with clientinfo, the phone info URL-encoded as
        // UTF-8.
        assertEquals("signon.do?isWM=1&" + client + "&clientinfo="
                + URLEncoder.encode(app.getPhoneInfo(), "UTF-8"), app.getCtSignOnUrl());
        assertTrue(NetUserApp.isCtReqUrl(app.getCtSignOnUrl()));
        // An unknown system name gives null.
        assertNull(app.getSystemUrl("X"));
    }

    @Test
    public void fetchesThroughNetUtilWithCache() throws Exception {
        JSONObject cvt = app.getCvtList(7, "a=b");
        assertEquals("/cvtData.do", cvt.getString("path"));
        assertTrue(hits.get(0), hits.get(0).startsWith("GET /cvtData.do?isWM=1&dataver="));
        assertTrue(hits.get(0), hits.get(0).endsWith("&cvtid=7&a=b|"));
        // a minute's cache: the same list comes from the cache, without a request
        assertEquals(1, app.getCvtList(7, "&a=b").getInt("n"));
        assertEquals(1, hits.size());

        assertEquals("/cvData.do", app.getCvData(3, null).getString("path"));
        // A null extra adds only cvId to the query.
        assertTrue(hits.get(1), hits.get(1).endsWith("&cvId=3|"));

        Map<String, Object> form = new HashMap<String, Object>();
        form.put("k", "v w&");
        String text = app.getUrlData(base + "echo", form);
        assertEquals("/echo", new JSONObject(text).getString("path"));
        // The form is POSTed URL-encoded: the space becomes '+' and '&' becomes %26.
        assertEquals("POST /echo|k=v+w%26", hits.get(2));

        // IMMEDIA: always asks the server
        app.getUrlJsonData(base + "j", null, NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA);
        // After cvt, cv and echo (requests 1 to 3), both /j calls reach the server as requests 4
        // and 5.
        assertEquals(5, app.getUrlJsonData(base + "j", null, NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA).getInt("n"));
        // executeCacheUrl goes the same cached way
        assertEquals(6, ((JSONObject) app.executeCacheUrl(base + "c")).getInt("n"));
        assertEquals(6, ((JSONObject) app.executeCacheUrl(base + "c")).getInt("n"));

        // error answers: none, and nothing is cached
        assertNull(app.getUrlData(base + "bad"));
        assertNull(app.getUrlJsonData(base + "text", null, NetUserApp.CAHCE_EXPIRE_TIME_HOUR));
        assertNull(app.getUrlJsonData(base + "text", null, NetUserApp.CAHCE_EXPIRE_TIME_HOUR));
        // /bad (request 7) and both /text calls (8 and 9) each reached the server, since failed
        // answers are not cached.
        assertEquals(9, hits.size());
        server.stop(0);
        // With the server stopped, the connection fails and the fetch gives null.
        assertNull(app.getUrlData(base + "echo"));
    }

    @Test
    public void cacheEntriesExpire() throws Exception {
        app.getUrlJsonData(base + "e", null, 3000);
        // The second call within 3000 ms is served from the cache, so n stays 1.
        assertEquals(1, app.getUrlJsonData(base + "e", null, 3000).getInt("n"));
        app.putToCache("tb", "k", "t", "v", 3000);
        app.putToCache("tb", "keep", "t", "w", NetUserApp.CAHCE_EXPIRE_TIME_IMMEDIA);
        assertEquals("v", app.getFromCache("tb", "k"));
        assertTrue(app.isCacheTableInited("tb"));
        // Waits past the 3000 ms lifetime, so the next /e call is a fresh request (n 2) and the
        // entry k is gone.
        Thread.sleep(3100);
        assertEquals(2, app.getUrlJsonData(base + "e", null, 3000).getInt("n"));
        assertNull(app.getFromCache("tb", "k"));
        // The entry stored with CAHCE_EXPIRE_TIME_IMMEDIA is still returned after the wait.
        assertEquals("w", app.getFromCache("tb", "keep"));
        app.removeFromCache("tb", "keep", "t");
        assertNull(app.getFromCache("tb", "keep"));
        // With k expired and keep removed, tb counts as not set up.
        assertFalse(app.isCacheTableInited("tb"));

        JSONObject val = new JSONObject("{\"a\":1}");
        app.putCommonCache("cfg", val);
        assertEquals(1, ((JSONObject) app.getCommonCache("cfg")).getInt("a"));
    }

    @Test
    public void userPropsLoginAndSessionSavedLoadedCleared() {
        // Starts from the defaults: guest, id 0, logged out.
        app.initDefUserProps();
        assertEquals("guest", app.getUserName());
        assertEquals(0, app.getUserId());
        assertFalse(app.isLoggedIn());

        app.setIsLoggedIn(true);
        app.setLoginMXCookie("mx1");
        app.setLoginSessionId("S1");
        app.setUSessionId("41");
        // With usessionId "41", getNewUsessionId returns "42".
        assertEquals("42", app.getNewUsessionId());
        SharedPreferences saved = app.getSharedPreferences("USER_INFO", 0);
        // The setters write to USER_INFO at once, the login flag stored as "1".
        assertEquals("1", saved.getString("LOGGEDIN", null));
        assertEquals("mx1", saved.getString("MXCOOKIE", null));
        assertEquals("S1", saved.getString("JSESSIONID", null));
        assertEquals("41", saved.getString("USESSIONID", null));

        // a later start restores them
        app.initDefUserProps();
        // Clearing sessionId makes the restored value come from the preferences.
        app.sessionId = "";
        app.restoreUserInfo();
        assertTrue(app.isLoggedIn());
        assertEquals("S1", app.sessionId);
        assertEquals("mx1", app.loginMXCookie);
        assertEquals("41", app.usessionId);

        // loadUserInfo takes the stored user only when both password and login were kept
        saved.edit().putString("USERNAME", "amy").putString("USERID", "42").putString("SAVEPWD", "0").commit();
        app.initDefUserProps();
        app.loadUserInfo();
        assertEquals("guest", app.getUserName());
        saved.edit().putString("SAVEPWD", "1").commit();
        app.loadUserInfo();
        assertEquals("amy", app.getUserName());
        assertEquals(42, app.getUserId());

        // Clears the session values in memory and writes "" and "0" back to the preferences.
        app.clearSaveAppInfo();
        assertEquals("", app.sessionId);
        assertEquals("", app.usessionId);
        assertFalse(app.isLoggedIn());
        assertEquals("guest", app.getUserName());
        assertEquals("", saved.getString("JSESSIONID", null));
        assertEquals("0", saved.getString("LOGGEDIN", null));
    }

    @Test
    public void cacheExpireTmMapsNamesElseNumber() {
        // Names match regardless of case, numbers are trimmed before parsing (" 90000 " gives
        // 90000), and unknown text or null gives 0.
        assertEquals(NetUserApp.CAHCE_EXPIRE_TIME_HOUR, NetUserApp.getCacheExpireTm("hour"));
        assertEquals(NetUserApp.CAHCE_EXPIRE_TIME_DECADE, NetUserApp.getCacheExpireTm("DECADE"));
        assertEquals(90000L, NetUserApp.getCacheExpireTm(" 90000 "));
        assertEquals(0L, NetUserApp.getCacheExpireTm("soon"));
        assertEquals(0L, NetUserApp.getCacheExpireTm(null));
    }
}
