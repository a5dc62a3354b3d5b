package com.rallalia.baloot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rallalia.baloot.adsAbility.IronSource.IronSourceAbility;
import com.rallalia.baloot.services.FirebaseService;
import com.rallalia.baloot.utils.Tools;
import com.rallalia.baloot.utils.PushNotificationUtil;
import com.rallalia.baloot.webview.WebViewManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Starts MainActivity as Android does and plays Unity: messages go through JavaBridge.receiveLua,
 * replies are read from what the Unity stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final String REPLY = "UnitySendMessage Global ReceiveJava ";
    /**
     * Static, so one server serves every test in the JVM.
     */
    protected static Path serverFolder;
    private static int serverPort;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private int seen;

    @Before
    public void startApp() throws Exception {
        // Still 0 only before the first test has started the server.
        if (serverPort == 0) {
            // the game server stand-in, which the baloot.server setting points the app at
            serverFolder = Files.createTempDirectory("served");
            // Port 0 makes the system pick a free port, which is freed again for the server to
            // take.
            try (ServerSocket socket = new ServerSocket(0)) {
                serverPort = socket.getLocalPort();
            }
            standin.GameServer.main(new String[]{String.valueOf(serverPort), serverFolder.toString()});
        }
        System.setProperty("baloot.server", "http://127.0.0.1:" + serverPort + "/");
        // the app keeps these in statics, which outlive one test's Android
        setStatic(MainActivity.class, "_instance", null);
        setStatic(WebViewManager.class, "_instance", null);
        setStatic(IronSourceAbility.class, "ins", null);
        setStatic(PushNotificationUtil.class, "launchParams", null);
        setStatic(FirebaseService.class, "mNotificationManager", null);
        setStatic(FirebaseService.class, "notifyList", null);
        JavaBridge.returnMsgDic.clear();
        JavaBridge.returnFunStr = "";
        DeepLinkActivity.deepLinkQuery = "";
        // a fresh install: Robolectric keeps external files from one test to the next
        for (File file : RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles()) {
            file.delete();
        }
        // Capturing starts before the activity is built, so replies sent during start-up can be
        // read.
        systemOut = System.out;
        System.setOut(new PrintStream(out, true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work that start-up posted.
        idle();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    /**
     * Works on private fields too; the field must be static.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The platform ids the app caches from the game server, waiting up to 5 s for them; "" if none came. */
    protected static String platformCache() throws InterruptedException {
        // At most 500 tries 10 ms apart, i.e. 5 s.
        for (int i = 0; i < 500 && Tools.readSdcard("EgPlatform.txt").isEmpty(); i++) {
            Thread.sleep(10);
        }
        return Tools.readSdcard("EgPlatform.txt");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a message as Unity does: URL-encoded {"msgtype":..,"data":..}. */
    protected void send(String msgtype, String data) throws Exception {
        // The msgtype is put in as given, and data must already be JSON text.
        String json = "{\"msgtype\":\"" + msgtype + "\",\"data\":" + data + "}";
        JavaBridge.receiveLua(URLEncoder.encode(json, "UTF-8"));
        idle();
    }

    /** The next printed line that starts with prefix, waiting for background work; null if none came. */
    protected String nextLine(String prefix, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Scans at least once, even when millis is 0.
        do {
            // The whole capture is split again on every pass; `seen` is how many lines earlier
            // calls have used up.
            String[] lines = out.toString("UTF-8").split("\n");
            for (; seen < lines.length; seen++) {
                if (lines[seen].startsWith(prefix)) {
                    // Lines skipped before a match are used up as well, so a later call with
                    // another prefix never sees them.
                    return lines[seen++].substring(prefix.length());
                }
            }
            // Moves the looper's clock so delayed posts run, and sleeps so background threads can
            // print.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The next reply to Unity's receiver: {"returnFunStr":..,"data":..}. */
    protected JSONObject reply() throws Exception {
        String line = nextLine(REPLY, 5000);
        if (line == null) {
            fail("no reply to Unity");
        }
        return new JSONObject(line);
    }

    /** The next reply for the given callback, skipping others. */
    protected JSONObject reply(String callback) throws Exception {
        // Replies for other callbacks are used up and lost.
        for (String line; (line = nextLine(REPLY, 5000)) != null; ) {
            JSONObject json = new JSONObject(line);
            if (callback.equals(json.optString("returnFunStr"))) {
                return json;
            }
        }
        fail("no reply to " + callback);
        return null;
    }

    protected boolean noReply(long millis) throws Exception {
        // A reply that does come is used up.
        return nextLine(REPLY, millis) == null;
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
