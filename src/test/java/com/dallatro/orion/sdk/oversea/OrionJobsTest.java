/*
 * Drives each reporting call of OrionOversea end to end. Every test inits through started(), calls
 * the public API, then reads what reached the collector with log(eventName), which takes logs in
 * arrival order so repeated names are matched one by one. Invalid arguments are checked through
 * lastError(), the newest error line the SDK logged. T is an epoch-millisecond time, and
 * 1700000000L, roughly the same instant in seconds, is the value the tests use to show a time
 * being rejected. The cache test reaches into OrionSdk's private cache thread and switches the
 * collector address with dead() and live().
 */
package com.dallatro.orion.sdk.oversea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.dallatro.orion.sdk.oversea.main.OrionDeviceUtil;
import com.dallatro.orion.sdk.oversea.main.OrionOversea;
import com.dallatro.orion.sdk.oversea.main.OrionSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

public class OrionJobsTest extends OrionTestBase {
    private static final long T = 1700000000123L;

    @Test
    public void initSendsAppStartWithSessionCpAndDevice() throws Exception {
        JSONObject log = started();
        // A fresh session's first log has a 32-character session id and sequence number 0. Its
        // debug value is 1, matching the first OrionConfig flag that the base class's init()
        // passes.
        assertEquals(32, log.getString("logSessionId").length());
        assertEquals(0, log.getInt("logRn"));
        assertEquals(1, log.getInt("debug"));
        assertTrue(log.getJSONObject("event").getLong("openTime") > 0);
        JSONObject cp = log.getJSONObject("cp");
        assertEquals("key1", cp.getString("#appId"));
        assertEquals("2.0", cp.getString("#appVer"));
        assertEquals(7, cp.getInt("#cpChannelId"));
        // -500 is the OrionConstants.ERROR_CODE_VALUE that the base class resets before each test;
        // it is sent as the user id while no user is known.
        assertEquals("-500", cp.getString("#cpUserId"));
        JSONObject device = log.getJSONObject("device");
        assertEquals("Android", device.getString("os"));
        assertEquals("127.0.0.1", device.getString("ip"));
        // 64 characters, the same length ClientIdManager gives a newly made id in OrionRulesTest.
        assertEquals(64, device.getString("clientId").length());
        assertTrue(device.getInt("scrWidth") > 0);
        // serverTime must be later than T, so it comes from the clock at send time, not from an
        // event time.
        assertTrue(log.getLong("serverTime") > T);
    }

    @Test
    public void registerSendsTheNewUser() throws Exception {
        started();
        // Each refused call must log its error and send nothing. Because log() takes the earliest
        // untaken log, a stray #register from a refused call would be matched below and fail the
        // checks.
        OrionOversea.reportEventRegister("u1", "", 2, T, null);
        assertEquals("params error! userName is invalid.", lastError());
        // 1700000000 is T in seconds, not milliseconds, so the time check rejects it.
        OrionOversea.reportEventRegister("u1", "ann", 2, 1700000000L, null);
        assertEquals("params error! regTime is invalid.", lastError());
        OrionOversea.reportEventRegister("u1", "ann", 2, T, null);
        JSONObject log = log("#register");
        assertEquals("u1", log.getJSONObject("cp").getString("#cpUserId"));
        // Comparing the whole string pins the key order (userName, then regType, then regTime) as
        // well as the values.
        assertEquals("{\"userName\":\"ann\",\"regType\":2,\"regTime\":" + T + "}", log.getJSONObject("event").toString());
        assertEquals(T, log.getLong("eventTime"));
    }

    @Test
    public void loginSendsTheUser() throws Exception {
        started();
        OrionOversea.reportEventLogin("", "bob", 3, T, null);
        assertEquals("params error! cpUserId is null.", lastError());
        OrionOversea.reportEventLogin("u2", "bob", -1, T, null);
        assertEquals("params error! loginType is invalid.", lastError());
        OrionOversea.reportEventLogin("u2", "bob", 3, 1700000000L, null);
        assertEquals("params error! loginTime is invalid.", lastError());
        OrionOversea.reportEventLogin("u2", "bob", 3, T, new JSONObject().put("lvl", 4));
        JSONObject log = log("#login");
        assertEquals("u2", log.getJSONObject("cp").getString("#cpUserId"));
        // Caller properties come first, and the SDK's own fields are added after them.
        assertEquals("{\"lvl\":4,\"userName\":\"bob\",\"loginType\":3,\"loginTime\":" + T + "}", log.getJSONObject("event").toString());
        assertEquals(T, log.getLong("eventTime"));
        // The value is 1 because appStart took 0 and the three refused calls used no sequence
        // number.
        assertEquals(1, log.getInt("logRn"));
    }

    @Test
    public void logoutSendsTheLoggedInUserThenForgetsIt() throws Exception {
        started();
        OrionOversea.reportEventLogin("u2", "bob", 3, T, null);
        OrionOversea.reportEventLogout(T + 1, null);
        // Logout carries the userName and loginType remembered from the login above.
        JSONObject event = log("#logout").getJSONObject("event");
        assertEquals("bob", event.getString("userName"));
        assertEquals(3, event.getInt("loginType"));
        assertEquals(T + 1, event.getLong("logoutTime"));
        OrionOversea.reportEventAppExit(T + 2, null);
        // The id is back to -500 after logout, so the logged-in user was dropped.
        assertEquals("-500", log("#exit").getJSONObject("cp").getString("#cpUserId"));
    }

    @Test
    public void customEventArrivesUnderItsOwnName() throws Exception {
        started();
        OrionOversea.reportEventCustom("levelUp", T, new JSONObject().put("level", 9));
        JSONObject log = log("levelUp");
        assertEquals(9, log.getJSONObject("event").getInt("level"));
        assertEquals(T, log.getLong("eventTime"));
        // login is refused as a custom event name.
        OrionOversea.reportEventCustom("login", T, new JSONObject());
        assertEquals("param error! eventName is invalid.", lastError());
        OrionOversea.reportEventCustom("levelDown", 1700000000L, new JSONObject());
        assertEquals("param error! eventTime is invalid.", lastError());
        OrionOversea.reportEventCustom("levelDown", T, null);
        assertEquals("param error! event is null.", lastError());
        // Waits half a second to show that none of the refused levelDown calls produced a log.
        assertNull(log("levelDown", 500));
    }

    @Test
    public void appExitCarriesExitTypeAndTime() throws Exception {
        started();
        OrionOversea.reportEventAppExit(1700000000L, null);
        assertEquals("params error! exitTime is invalid.", lastError());
        OrionOversea.reportEventAppExit(T, null);
        JSONObject event = log("#exit").getJSONObject("event");
        // exitType is 0 when the call supplies none.
        assertEquals(0, event.getInt("exitType"));
        assertEquals(T, event.getLong("exitTime"));
    }

    @Test
    public void bindMobileMasksTheNumber() throws Exception {
        started();
        OrionOversea.reportEventBindMobile("", T, null);
        assertEquals("params error! mobile is invalid.", lastError());
        OrionOversea.reportEventBindMobile("13812345678", 1700000000L, null);
        assertEquals("params error! bindTime is invalid.", lastError());
        OrionOversea.reportEventBindMobile("13812345678", T, null);
        JSONObject event = log("#bindPhone").getJSONObject("event");
        // 13812345678 becomes 138****5678: the first three and last four digits stay, and the
        // middle four are masked.
        assertEquals("138****5678", event.getString("mobile"));
        assertEquals(T, event.getLong("bindTime"));
    }

    @Test
    public void userSetSendsTheGivenProperties() throws Exception {
        started();
        OrionOversea.reportEventUserSet(null, T);
        assertEquals("param error! event is null.", lastError());
        OrionOversea.reportEventUserSet(new JSONObject(), 1700000000L);
        assertEquals("params error! eventTime is invalid.", lastError());
        OrionOversea.reportEventUserSet(new JSONObject().put("nick", "zed"), T);
        JSONObject log = log("#userSet");
        assertEquals("zed", log.getJSONObject("event").getString("nick"));
        assertEquals(T, log.getLong("eventTime"));
    }

    @Test
    public void infullRequestSendsTheOrder() throws Exception {
        started();
        OrionOversea.reportEventInfullRequest("o1", T, "p1", "Gems", 840, 2, 3, 499, null);
        // The positional arguments map as cpOrderNo o1, createTime T, productId p1, productName
        // Gems, currencyType 840, infullType 2, count 3, amount 499. In the JSON, infullType is
        // listed before currencyType.
        assertEquals("{\"createTime\":" + T + ",\"cpOrderNo\":\"o1\",\"productId\":\"p1\",\"productName\":\"Gems\","
                + "\"infullType\":2,\"currencyType\":840,\"count\":3,\"amount\":499}", log("#infullReq").getJSONObject("event").toString());
    }

    @Test
    public void infullSuccessSendsTheOrder() throws Exception {
        started();
        OrionOversea.reportEventInfullSuccess("o1", T, "p1", "Gems", 840, 2, 3, 499, new JSONObject().put("sku", "x"));
        JSONObject log = log("#infullSuccess");
        // The call has the same shape, but the time is reported as successTime and extra
        // properties such as sku are merged in.
        assertEquals(T, log.getJSONObject("event").getLong("successTime"));
        assertEquals("x", log.getJSONObject("event").getString("sku"));
        assertEquals(T, log.getLong("eventTime"));
    }

    @Test
    public void infullCancelSendsTheOrder() throws Exception {
        started();
        OrionOversea.reportEventInfullCancel("o2", T, "p1", "Gems", 840, 2, 3, 499, null);
        JSONObject event = log("#infullCancel").getJSONObject("event");
        assertEquals(T, event.getLong("cancelTime"));
        assertEquals("o2", event.getString("cpOrderNo"));
        assertEquals(499, event.getInt("amount"));
    }

    @Test
    public void superPropertiesAreSetReadAndMerged() throws Exception {
        started();
        OrionOversea.setSuperProperties(new JSONObject().put("server", "eu").put("level", 1));
        // The super properties are read back unchanged and in the order they were set.
        assertEquals("{\"server\":\"eu\",\"level\":1}", OrionOversea.getSuperProperties().toString());
        OrionOversea.reportEventCustom("shop", T, new JSONObject().put("level", 5));
        JSONObject event = log("shop").getJSONObject("event");
        assertEquals("eu", event.getString("server"));
        // The event's own level 5 wins over the super level 1, while keys the event lacks, such as
        // server, are filled in.
        assertEquals(5, event.getInt("level"));
    }

    @Test
    public void superPropertiesAreUnsetAndCleared() throws Exception {
        started();
        OrionOversea.setSuperProperties(new JSONObject().put("server", "eu").put("level", 1));
        OrionOversea.unsetSuperProperties("level");
        assertEquals("{\"server\":\"eu\"}", OrionOversea.getSuperProperties().toString());
        OrionOversea.reportEventCustom("shop", T, new JSONObject());
        assertEquals("{\"server\":\"eu\"}", log("shop").getJSONObject("event").toString());
        OrionOversea.clearSuperProperties();
        // After a clear, the getter returns null rather than an empty object, and events gain no
        // extra keys.
        assertNull(OrionOversea.getSuperProperties());
        OrionOversea.reportEventCustom("shop", T, new JSONObject());
        assertEquals("{}", log("shop").getJSONObject("event").toString());
    }

    @Test
    public void cpUserIdGoesIntoLaterLogs() throws Exception {
        started();
        OrionOversea.setCpUserId("cp-77");
        OrionOversea.reportEventCustom("shop", T, new JSONObject());
        assertEquals("cp-77", log("shop").getJSONObject("cp").getString("#cpUserId"));
        OrionOversea.setCpUserId("");
        OrionOversea.reportEventCustom("shop", T, new JSONObject());
        // An empty id counts as no id and falls back to -500.
        assertEquals("-500", log("shop").getJSONObject("cp").getString("#cpUserId"));
    }

    @Test
    public void resumeAndPauseReportSwitches() throws Exception {
        started();
        // The activity is created, started and resumed through setup(), so onResume and onPause
        // get a real instance.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrionOversea.onResume(activity);
        assertEquals("onResume", log("#switchIn").getJSONObject("event").getString("switchMethod"));
        OrionOversea.onPause(activity);
        JSONObject out = log("#switchOut").getJSONObject("event");
        assertEquals("onPause", out.getString("switchMethod"));
        // switchTime comes from the clock, so it is later than the fixed T.
        assertTrue(out.getLong("switchTime") > T);
    }

    @Test
    public void unpostedLogIsCachedAndFlushedLater() throws Exception {
        started();
        // dead() points the SDK at a port with no listener, so the post fails and the log is
        // written as one file into orion_event_cache.
        dead();
        OrionOversea.reportEventCustom("shop", T, new JSONObject().put("gems", 3));
        File cache = new File(app.getFilesDir(), "orion_event_cache");
        waitFiles(cache, 1);
        Object sdk = field(OrionSdk.class, "instance");
        // The private cacheThread's looper is driven by hand, so retry delays pass through idleFor
        // instead of real waiting.
        ShadowLooper cacheLooper = shadowOf(((HandlerThread) field(sdk, "cacheThread")).getLooper());
        // a failed resend keeps the log for the next try
        String[] before = cache.list();
        cacheLooper.idleFor(Duration.ofSeconds(10));
        waitFiles(cache, 1);
        // A different file name shows the retry ran and rewrote the log rather than leaving it
        // untouched.
        assertNotEquals(before[0], cache.list()[0]);
        live();
        // With the collector back, half a second of looper time is enough for the resend.
        cacheLooper.idleFor(Duration.ofMillis(500));
        JSONObject log = log("shop");
        assertEquals(3, log.getJSONObject("event").getInt("gems"));
        // The resent log keeps its original eventTime, not the time of the resend.
        assertEquals(T, log.getLong("eventTime"));
        assertEquals(0, cache.list().length);
    }

    @Test
    public void defaultPropertiesDescribeTheSession() throws Exception {
        // Before init, the getter returns null and logs the need-init error.
        assertNull(OrionOversea.getDefaultProperties());
        assertEquals("error! SDK need init.", lastError());
        // The network operator 42001 is expected back as the integer carrier.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("42001");
        // Once fine location is granted and a last known GPS fix is set, latitude and longitude
        // appear in the device block.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        JSONObject start = started();
        JSONObject props = OrionOversea.getDefaultProperties();
        // The default properties share the session and the device of the appStart log.
        assertEquals(start.getString("logSessionId"), props.getString("logSessionId"));
        assertEquals("key1", props.getJSONObject("cp").getString("#appId"));
        JSONObject device = props.getJSONObject("device");
        assertEquals(start.getJSONObject("device").getString("clientId"), device.getString("clientId"));
        assertEquals("127.0.0.1", device.getString("ip"));
        assertEquals(42001, device.getInt("carrier"));
        assertEquals(24.7136, device.getDouble("latitude"), 1e-9);
        assertEquals(46.6753, device.getDouble("longitude"), 1e-9);
    }

    @Test
    public void clientIdSurvivesARestart() throws Exception {
        JSONObject first = started();
        resetMemory();
        // the device block is kept in the prefs too; drop it so the id is looked up again
        app.getSharedPreferences("OrionOversea", Context.MODE_PRIVATE).edit().remove("deviceInfo").commit();
        JSONObject second = started();
        // A restart starts a new session but keeps the client id, which is found again from
        // storage.
        assertNotEquals(first.getString("logSessionId"), second.getString("logSessionId"));
        assertEquals(first.getJSONObject("device").getString("clientId"), second.getJSONObject("device").getString("clientId"));
    }

    @Test
    public void deviceUtilReadsTheDevice() throws Exception {
        assertFalse(OrionDeviceUtil.getBrand().isEmpty());
        assertFalse(OrionDeviceUtil.getModel().isEmpty());
        assertFalse(OrionDeviceUtil.getOsVersion().isEmpty());
        Point size = OrionDeviceUtil.getScreenSize(app);
        assertTrue(size.x > 0 && size.y > 0);
        assertTrue(OrionDeviceUtil.networkConnected(app));
        assertEquals(app.getPackageName(), OrionDeviceUtil.getAppPackageName(app));
        assertEquals("81.0", OrionDeviceUtil.getAppVersionName(app));
        assertEquals(81, OrionDeviceUtil.getAppVersionCode(app));
        // getIMEI gives a two-element array.
        assertEquals(2, OrionDeviceUtil.getIMEI(app).length);
        // The offset is in minutes; at UTC+3 it is 10800000 ms / 60000 = 180.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000, OrionDeviceUtil.getTimezoneOffset());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3;
        memory.totalMem = 8;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The pair is available memory first, then total memory.
        assertArrayEquals(new long[]{3, 8}, OrionDeviceUtil.getMemoryInfo(app));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25);
        // ShadowStatFs was given 100 total, 50 free and 25 available blocks. The result is
        // available bytes then total bytes at 4096 bytes per block, so the free count is not used.
        assertArrayEquals(new long[]{25 * 4096, 100 * 4096}, OrionDeviceUtil.getInternalDiskInfo());
        assertFalse(OrionDeviceUtil.getLanguage(app).isEmpty());
        // No location permission or fix is set in this test, so there is no location.
        assertNull(OrionDeviceUtil.getLocation(app));
        assertNull(OrionDeviceUtil.getGAID(null));
        // A null context gives null, while a real context in this environment is expected to
        // throw.
        assertThrows(IllegalStateException.class, () -> OrionDeviceUtil.getGAID(app));
        started();
        // This is checked only after init; the same loopback value appears in the appStart device
        // block.
        assertEquals("127.0.0.1", OrionDeviceUtil.getIP(app));
    }
}
