/*
 * Base for the Orion tests. Before each test it starts the collector once on a free port, reserves
 * a second free port with no listener, clears the SDK's static state, and captures System.out,
 * where the collector prints each arrived log. Tests init through started() and read arrived logs
 * with log(). They read the SDK's error lines from ShadowLog under TAG, and switch the collector
 * address between live() and dead() through the orion.collector system property.
 */
package com.dallatro.orion.sdk.oversea;

import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import com.dallatro.orion.sdk.oversea.core.config.OrionConfig;
import com.dallatro.orion.sdk.oversea.core.config.SdkInitState;
import com.dallatro.orion.sdk.oversea.core.constant.OrionConstants;
import com.dallatro.orion.sdk.oversea.data.local.store.EventCache;
import com.dallatro.orion.sdk.oversea.identity.ClientIdManager;
import com.dallatro.orion.sdk.oversea.main.OrionOversea;
import com.dallatro.orion.sdk.oversea.main.OrionSdk;
import com.dallatro.orion.sdk.oversea.storage.PreferenceStore;
import com.dallatro.sdk.core.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Joins the library as a caller does: OrionOversea.init against the collector stand-in, whose
 * printed `collector log <appId> <log>` lines are what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OrionTestBase {
    protected static final String TAG = "OrionTest";
    /**
     * Each collector line for appId key1, the appId that init() passes, starts with this prefix
     * followed by the log's JSON.
     */
    private static final String LOG = "collector log key1 ";
    /**
     * Static so the collector starts only once per test JVM; 0 means not started yet.
     */
    private static int port;
    private static int deadPort;

    protected Application app;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Indices of logs already returned by log(), so the same log is not handed out twice within a
     * test.
     */
    private final Set<Integer> taken = new HashSet<>();
    private PrintStream systemOut;

    @Before
    public void resetSdk() throws Exception {
        // Runs in the first test only; after that the collector keeps serving later tests on the
        // same port.
        if (port == 0) {
            port = freePort();
            deadPort = freePort();
            standin.CollectorServer.main(new String[]{String.valueOf(port)});
        }
        live();
        // the SDK keeps these in statics, which outlive one test's Android
        resetMemory();
        SdkInitState.debug = false;
        // Reset because the tests expect -500 as the id when no user is set.
        OrionConstants.ERROR_CODE_VALUE = -500;
        AppConfig.setLogTag(TAG);
        app = RuntimeEnvironment.getApplication();
        systemOut = System.out;
        // Autoflush is on, so each printed line reaches the buffer at once for log() to see.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        // Restored so output after the test goes to the real console.
        System.setOut(systemOut);
    }

    /** What a process restart forgets: everything the SDK holds in memory. */
    protected static void resetMemory() throws Exception {
        setStatic(OrionSdk.class, "instance", null);
        setStatic(ClientIdManager.class, "instance", null);
        setStatic(PreferenceStore.class, "prefs", null);
        setStatic(EventCache.class, "dir", null);
        SdkInitState.initialized = false;
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port. The socket closes on return, so the port is free
        // but not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A field of target, or a static one when target is a Class. */
    protected static Object field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields are read with a null receiver.
        return field.get(target instanceof Class ? null : target);
    }

    protected static void live() {
        System.setProperty("orion.collector", "http://127.0.0.1:" + port + "/");
    }

    /** A port nothing listens on, so every post fails. */
    protected static void dead() {
        System.setProperty("orion.collector", "http://127.0.0.1:" + deadPort);
    }

    protected boolean init() {
        return OrionOversea.init(app, new OrionConfig(true, false, TAG), "key1", "2.0", 7);
    }

    /** Inits and returns the appStart log. */
    protected JSONObject started() throws Exception {
        if (!init()) {
            fail("init refused: " + errors());
        }
        return log("#appStart");
    }

    private List<JSONObject> logs() throws Exception {
        String text = out.toString("UTF-8");
        List<JSONObject> logs = new ArrayList<>();
        // Cutting at the last newline drops a line still being printed. Every line keeps its
        // position, with non-collector lines stored as null, so the indices in taken stay valid
        // across calls.
        for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
            logs.add(line.startsWith(LOG) ? new JSONObject(line.substring(LOG.length())) : null);
        }
        return logs;
    }

    /** The next arrived log of that event not yet taken, waiting up to millis; null if none. */
    protected JSONObject log(String eventName, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so a millis of 0 still checks once.
        do {
            List<JSONObject> logs = logs();
            for (int i = 0; i < logs.size(); i++) {
                // Scans from the start each time, so the earliest untaken log of that name wins.
                if (logs.get(i) != null && !taken.contains(i) && logs.get(i).getString("eventName").equals(eventName)) {
                    taken.add(i);
                    return logs.get(i);
                }
            }
            // Polls every 20 ms until the deadline.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    protected JSONObject log(String eventName) throws Exception {
        JSONObject log = log(eventName, 5000);
        if (log == null) {
            fail("no " + eventName + " log arrived; errors " + errors());
        }
        return log;
    }

    /** The SDK's error lines so far. */
    protected static List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            if (item.type == Log.ERROR) {
                errors.add(item.msg);
            }
        }
        return errors;
    }

    protected static String lastError() {
        List<String> errors = errors();
        return errors.isEmpty() ? null : errors.get(errors.size() - 1);
    }

    /** Waits until the folder holds count files, the last one written. */
    protected static void waitFiles(File dir, int count) throws Exception {
        // 250 polls of 20 ms, about five seconds.
        for (int i = 0; i < 250; i++) {
            File[] files = dir.listFiles();
            // A non-empty file at index count-1 is taken to mean the write has finished.
            if (files != null && files.length == count && files[count - 1].length() > 0) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the cache does not hold " + count + " logs");
    }
}
