/*
 * Robolectric tests check that RequestBuilder.init fills the DeviceParams singleton from shadowed
 * telephony, settings, preferences and display values, and that buildUrl and parseQuery carry
 * URL-encoded parameters out and back. setUp stubs the TelephonyManager shadow first, then fresh
 * resets the singleton and runs init again. Each test therefore reads values made under its own
 * stubs and configuration. The URL test compares builder output against that same singleton.
 */
package com.weltaria.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltaria.common.UserApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/** DeviceParams filled from the device at init; RequestBuilder's url and parseQuery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceParamsRequestTest {

    /**
     * Shared by every test: app supplies the context, params holds the singleton that setUp's
     * fresh call returns.
     */
    private Application app;
    private DeviceParams params;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stubs must be set before fresh, because init reads the telephony values at that
        // moment; changing them later reaches params only if fresh runs again.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        shadowOf(tm).setSubscriberId("460011234567890");
        shadowOf(tm).setSimSerialNumber("89860112345678901234");
        shadowOf(tm).setLine1Number("+8613800000000");
        params = fresh();
    }

    /**
     * Writes null into the static field named "instance" through reflection, then calls init, so
     * getInstance returns a newly filled object rather than one left by an earlier test.
     */
    private DeviceParams fresh() throws Exception {
        // the singleton keeps what an earlier test filled; start from a fresh one
        Field f = DeviceParams.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // filled as the app's API ad code does: RequestBuilder.init at view/handler creation
        new RequestBuilder().init(app);
        return DeviceParams.getInstance();
    }

    @Test
    public void initFillsDeviceValues() {
        assertEquals("com.weltaria.tcs.mi", params.getPackageName());
        assertEquals(app.getString(app.getApplicationInfo().labelRes), params.getAppName());
        assertEquals(1, params.getVersionCode());
        assertEquals("861234567890123", params.getImei());
        assertEquals("460011234567890", params.getImsi());
        assertEquals(2, params.getOperatorType()); // 46001 = China Unicom
        assertEquals("89860112345678901234", params.getSimSerial());
        assertEquals("89860112345678901234", params.getIccid());
        assertEquals("+8613800000000", params.getPhoneNumber());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                params.getAndroidId());
        // The uuid comes from the preferences file "API" under key "uuid"; the length check also
        // rules out a null or empty id.
        assertEquals(app.getSharedPreferences("API", 0).getString("uuid", null), params.getUuid());
        assertTrue(params.getUuid().length() > 0);
        // A delta of 0f demands that the density match exactly.
        assertEquals(app.getResources().getDisplayMetrics().density, params.getDensity(), 0f);
        assertEquals("0", params.getOrientation());
        assertEquals(UserApp.getAppChannelStatic(), params.getAppChannel());
        assertEquals("xiaomi", params.getAppChannel());
        assertEquals(MacUtil.getMacAddress(app), params.getMac());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, params.getScreenWidth(app));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, params.getScreenHeight(app));
    }

    @Test
    @Config(qualifiers = "w620dp-h620dp-mdpi")
    public void withoutPhoneStateTheRestStillLoadsAndTheScreenIsMeasuredInInches() throws Exception {
        // Read-phone-state is revoked, then fresh reruns init so the denial is seen; the IMEI
        // becomes an empty string, not null, while the channel still loads.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DeviceParams denied = fresh();
        assertEquals("", denied.getImei());
        assertEquals("xiaomi", denied.getAppChannel());
        // 620 px a side at 160 dpi: 3.9 in, 5.5 in across, so not a phone
        assertEquals(2, denied.getDeviceType());
        // 100 dp high at 160 dpi: 100 px
        assertEquals(100, ContextUtils.computeImageSize(app, 100, 50).second);
    }

    @Test
    public void buildUrlEncodesParamsAndParseQueryReadsThemBack() throws Exception {
        RequestBuilder builder = new RequestBuilder();
        // The pid and lid arguments hold a space, slash, ampersand and equals sign; URLEncoder
        // turns them into +, %2F, %26 and %3D.
        String url = builder.buildUrl(app, "ban", 1, "u 1/x", "p&2=y");
        String query = url.substring(url.indexOf('?') + 1);
        assertTrue(query, query.contains("pid=u+1%2Fx"));
        assertTrue(query, query.contains("lid=p%262%3Dy"));

        Map<String, Object> map = builder.parseQuery(url);
        // Equal counts show that the encoded & inside lid neither splits nor drops a pair. The map
        // keeps values still encoded, which is why pid and lid are decoded before comparing.
        assertEquals(query.split("&").length, map.size());
        assertEquals("u 1/x", URLDecoder.decode((String) map.get("pid"), "UTF-8"));
        assertEquals("p&2=y", URLDecoder.decode((String) map.get("lid"), "UTF-8"));
        assertEquals("ban", map.get("rqtype"));
        assertEquals("1", map.get("AdapterID"));
        assertEquals("com.weltaria.tcs.mi", map.get("pk"));
        // Raw device values are encoded before comparing, since parseQuery returns them as they
        // appear in the query; the phone number's leading + becomes %2B.
        assertEquals(URLEncoder.encode(params.getImei(), "UTF-8"), map.get("imei"));
        assertEquals(URLEncoder.encode(params.getImsi(), "UTF-8"), map.get("imsi"));
        assertEquals(URLEncoder.encode(params.getPhoneNumber(), "UTF-8"), map.get("number"));
        // The uuid and oaid values are compared unencoded.
        assertEquals(params.getUuid(), map.get("uuid"));
        assertEquals(params.getOaid(), map.get("oaid"));
        assertEquals("xiaomi", map.get("channel"));
        assertEquals(params.getUserAgent(), URLDecoder.decode((String) map.get("ua"), "UTF-8"));
        assertEquals(Integer.toString(params.getScreenWidth(app)), map.get("sw"));
        // the tracking query's values are encoded too
        String track = RequestBuilder.buildQueryUrl(app, "a b&c", "Track_Show", 7);
        assertTrue(track, track.contains("rqtype=a+b%26c"));
    }
}
