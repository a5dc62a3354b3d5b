/*
 * Pins the SDK's validation and storage rules rather than the content of each event. It covers
 * which times count as epoch milliseconds, what init refuses, that an order with several faults
 * reports only the first, and how super properties combine with an event's own fields. It also
 * covers how the offline cache retries and in what order, and where the client id is kept. It
 * shares OrionTestBase's log reading and error capture, and drives the cache thread's looper and
 * the network state directly.
 */
package com.dallatro.orion.sdk.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.HandlerThread;

import com.dallatro.orion.sdk.oversea.core.config.OrionConfig;
import com.dallatro.orion.sdk.oversea.identity.ClientIdManager;
import com.dallatro.orion.sdk.oversea.main.OrionOversea;
import com.dallatro.orion.sdk.oversea.main.OrionSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

public class OrionRulesTest extends OrionTestBase {
    private static final long T = 1700000000123L;

    @Test
    public void timeMustBeEpochMillisAndIsUsedOnce() throws Exception {
        started();
        // Rejected values: the seconds form of T, 999999999999 (one below 10^12), zero, and a
        // negative millisecond time.
        for (long bad : new long[]{1700000000L, 999999999999L, 0, -1700000000000L}) {
            OrionOversea.reportEventLogout(bad, null);
            assertEquals(bad + " refused", "params error! logoutTime is invalid.", lastError());
        }
        // 10^12 ms is the smallest time accepted, and it is copied unchanged into eventTime.
        OrionOversea.reportEventLogout(1000000000000L, null);
        assertEquals(1000000000000L, log("#logout").getLong("eventTime"));
        // Only the one valid logout arrived; the four refused calls sent nothing.
        assertNull(log("#logout", 300));
        // an event without a time of its own gets the current time, not the last one given
        OrionOversea.reportEventCustom("shop", new JSONObject());
        assertTrue(log("shop").getLong("eventTime") > T);
    }

    @Test
    public void initRefusesBadArgumentsAndASecondInit() throws Exception {
        // Neither flag is set here; the second flag is the test mode used further down.
        OrionConfig config = new OrionConfig(false, false, TAG);
        assertFalse(OrionOversea.init(null, config, "key1", "2.0", 7));
        assertEquals("param error! context can't be null", lastError());
        assertFalse(OrionOversea.init(app, config, "", "2.0", 7));
        assertEquals("param error! appId is empty", lastError());
        assertFalse(OrionOversea.init(app, config, "key1", "", 7));
        assertEquals("param error! appVersion is empty", lastError());
        assertFalse(OrionOversea.init(app, config, "key1", "2.0", -1));
        assertEquals("params error! cpChannelId is invalid.", lastError());
        // Every init above failed, so reporting still needs init.
        OrionOversea.reportEventLogout(T, null);
        assertEquals("error! SDK need init.", lastError());
        // test mode only warns
        assertTrue(OrionOversea.init(app, new OrionConfig(false, true, TAG), "key1", "2.0", 0));
        assertTrue(lastError().startsWith("注意！您打开了OrionOversea的测试模式"));
        assertEquals(lastError(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, log("#appStart").getJSONObject("cp").getInt("#cpChannelId"));
        // A second init is refused even with valid arguments, and no second appStart is sent.
        assertFalse(OrionOversea.init(app, config, "key1", "2.0", 7));
        assertEquals("注意！请勿重复初始化SDK", lastError());
        assertNull(log("#appStart", 500));
    }

    @Test
    public void infullRefusesBadOrdersOneErrorEach() throws Exception {
        OrionOversea.reportEventInfullRequest("o1", T, "p1", "Gems", 1, 1, 1, 1, null);
        assertEquals("error! SDK need init.", lastError());
        started();
        // The columns are cpOrderNo, productId, productName, count, amount, then the expected
        // error. currencyType and infullType stay 1 throughout.
        String[][] cases = {
                {"", "p1", "Gems", "1", "1", "params error! cpOrderNo is empty."},
                {"o1", "", "Gems", "1", "1", "params error! productId or productName is empty."},
                {"o1", "p1", "", "1", "1", "params error! productId or productName is empty."},
                {"o1", "p1", "Gems", "0", "1", "params error! count is less than 1."},
                {"o1", "p1", "Gems", "1", "0", "params error! amount is less than 1."},
                // several faults: only the first is reported
                {"", "", "", "0", "0", "params error! cpOrderNo is empty."},
        };
        for (String[] c : cases) {
            // The error count rising by exactly one shows that each refused call logs a single
            // line.
            int before = errors().size();
            OrionOversea.reportEventInfullSuccess(c[0], T, c[1], c[2], 1, 1, Integer.parseInt(c[3]), Integer.parseInt(c[4]), null);
            assertEquals(before + 1, errors().size());
            assertEquals(c[5], lastError());
        }
        OrionOversea.reportEventInfullSuccess("o1", 1700000000L, "p1", "Gems", 1, 1, 1, 1, null);
        // This time error names no field, unlike the messages of the other events.
        assertEquals("params error! time is invalid.", lastError());
        // None of the refused orders arrived.
        assertNull(log("#infullSuccess", 500));
        OrionOversea.reportEventInfullSuccess("o9", T, "p1", "Gems", 1, 1, 1, 1, null);
        assertEquals("o9", log("#infullSuccess").getJSONObject("event").getString("cpOrderNo"));
    }

    @Test
    public void superPropertiesFillOnlyWhatAnEventLacks() throws Exception {
        started();
        // null is refused for both set and unset.
        OrionOversea.setSuperProperties(null);
        assertEquals("params error! superProperties is invalid.", lastError());
        OrionOversea.unsetSuperProperties(null);
        assertEquals("params error! key is invalid.", lastError());
        OrionOversea.setSuperProperties(new JSONObject().put("old", 1));
        // a second set replaces the first set
        OrionOversea.setSuperProperties(new JSONObject().put("server", "eu").put("userName", "super"));
        assertEquals("{\"server\":\"eu\",\"userName\":\"super\"}", OrionOversea.getSuperProperties().toString());
        OrionOversea.reportEventLogin("u1", "ann", 0, T, null);
        JSONObject event = log("#login").getJSONObject("event");
        // server is filled from the super properties, while the call's own userName ann beats the
        // super value.
        assertEquals("eu", event.getString("server"));
        assertEquals("ann", event.getString("userName"));
        // old is gone because each set replaces all earlier super properties.
        assertFalse(event.has("old"));
    }

    @Test
    public void cacheKeepsUnpostedLogsButNoHeartbeatAndFlushesOldestFirst() throws Exception {
        started();
        Object sdk = field(OrionSdk.class, "instance");
        ShadowLooper cacheLooper = shadowOf(((HandlerThread) field(sdk, "cacheThread")).getLooper());
        File cache = new File(app.getFilesDir(), "orion_event_cache");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // offline: not even tried, straight into the cache
        shadowOf(network).setDefaultNetworkActive(false);
        OrionOversea.reportEventCustom("first", T, new JSONObject());
        waitFiles(cache, 1);
        shadowOf(network).setDefaultNetworkActive(true);
        dead();
        Method heartbeat = OrionSdk.class.getDeclaredMethod("reportHeartbeat");
        heartbeat.setAccessible(true);
        // The heartbeat goes to the dead collector through reflection. Its failure is not cached,
        // so only second adds a file and the count reaches 2.
        heartbeat.invoke(sdk);
        OrionOversea.reportEventCustom("second", T, new JSONObject());
        waitFiles(cache, 2);
        // the flush waits while offline
        live();
        shadowOf(network).setDefaultNetworkActive(false);
        cacheLooper.idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time while offline sent nothing.
        assertNull(log("first", 300));
        shadowOf(network).setDefaultNetworkActive(true);
        // With the network back, up to a minute of looper time lets the flush run, and first, the
        // older log, is sent first.
        cacheLooper.idleFor(Duration.ofSeconds(60));
        log("first");
        // Only one log is sent per step, so second needs another half second of looper time.
        assertNull(log("second", 300));
        cacheLooper.idleFor(Duration.ofMillis(500));
        log("second");
        cacheLooper.idleFor(Duration.ofMillis(500));
        // The heartbeat never arrives, and the cache ends empty.
        assertNull(log("#heartbeat", 500));
        assertEquals(0, cache.list().length);
    }

    @Test
    public void clientIdIsLookedUpInMemoryThenPrefsThenFile() throws Exception {
        // Storage permissions and a mounted state let the SDK write the id file into external
        // files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        started();
        SharedPreferences prefs = app.getSharedPreferences("OrionOversea", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", "");
        File file = new File(app.getExternalFilesDir(Environment.MEDIA_MOUNTED), "clientId");
        // The id kept in prefs matches the content of the file named clientId.
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        prefs.edit().putString("clientId", "fromPrefs").commit();
        // While the instance lives, its in-memory id wins over the changed prefs.
        assertEquals(id, ClientIdManager.getInstance().getClientId(app));
        setStatic(ClientIdManager.class, "instance", null);
        // A fresh instance reads prefs first.
        assertEquals("fromPrefs", ClientIdManager.getInstance().getClientId(app));
        setStatic(ClientIdManager.class, "instance", null);
        prefs.edit().remove("clientId").commit();
        // With prefs empty, the file is read and its id written back to prefs.
        assertEquals(id, ClientIdManager.getInstance().getClientId(app));
        assertEquals(id, prefs.getString("clientId", ""));
        setStatic(ClientIdManager.class, "instance", null);
        prefs.edit().remove("clientId").commit();
        assertTrue(file.delete());
        // With neither source present, a new 64-character id is made and saved to both.
        String made = ClientIdManager.getInstance().getClientId(app);
        assertNotEquals(id, made);
        assertEquals(64, made.length());
        assertEquals(made, prefs.getString("clientId", ""));
        assertEquals(made, new String(Files.readAllBytes(file.toPath())));
    }
}
