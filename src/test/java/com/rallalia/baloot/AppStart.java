/*
 * Drives the whole app by hand. main runs the Session test through JUnit, and Session starts
 * MainActivity, then loops over standard input lines that a background thread queues. Each pass
 * advances the main looper by the real time passed, hands a non-blank line to handle, and prints
 * any activities started since. handle answers a pending result, permission request or shown
 * dialog, and sends anything else to JavaBridge.receiveLua. forResult carries the last request
 * from printStarted to handle. Once input ends, the loop runs two more seconds, then the activity
 * is torn down.
 */
package com.rallalia.baloot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, under Robolectric, and plays Unity from standard input: each
 * line goes to JavaBridge.receiveLua on the main looper. `result <code> <json>` answers the last
 * activity started for result (string extras; "uri" becomes the intent's data), `grant` / `deny`
 * the last permission request, `close` presses the shown web page's Close button. The device is
 * in landscape, as the game plays. Replies show as UnitySendMessage lines.
 */
public class AppStart {
    /**
     * Built with new String so the end marker is compared by reference. An input line with the
     * same text is a different object and is handled as an ordinary line.
     */
    private static final String END = new String("end of input");

    public static void main(String[] args) {
        // Set before JUnit runs Session, so Robolectric loads Android without its pre-instrumented
        // jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Prints only the first failure's trace and exits with status 1; status 0 means Session
        // passed.
        for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    /** Answers the activity's last permission request as Android does, which also ends the pending request. */
    public static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Starts as all zeros, which equals PERMISSION_GRANTED, so a grant needs no fill; a denial
        // fills PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            // Granting in the application as well makes later permission checks report granted,
            // not just this one answer.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivered through the activity-result path with the platform's permission-request
        // prefix, which routes it to onRequestPermissionsResult. A request must be pending; handle
        // checks getLastRequestedPermission before calling.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Presses the web page's Close button, down then up. */
    public static void pressClose(Dialog page) {
        View close = page.findViewById(R.id.btnForward);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and lie at (1, 1) inside the view, so the up event
        // completes a click.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "land")
    public static class Session {
        /**
         * Set by printStarted to the last activity started for result. It is kept after a result
         * line, so later result lines answer the same request code.
         */
        private ShadowActivity.IntentForResult forResult;

        @Test
        public void run() throws Exception {
            // setup takes the activity through create, start and resume before any input is read.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Queued after end of file or a read error alike, so the loop always learns that
                // input has stopped.
                lines.add(END);
            });
            // A daemon thread does not keep the process alive if readLine is still blocked when
            // main exits.
            reader.setDaemon(true);
            reader.start();
            long last = System.nanoTime();
            long endAt = Long.MAX_VALUE;
            while (System.nanoTime() < endAt) {
                // Waits at most 50 ms, so the looper keeps advancing while no line arrives; null
                // means the wait ran out.
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                long now = System.nanoTime();
                // the main looper's clock follows real time, so delayed work runs when it would
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
                last = now;
                if (line == END) {
                    // Allows two more seconds for delayed work and replies, then the loop ends.
                    endAt = now + TimeUnit.SECONDS.toNanos(2);
                } else if (line != null && !line.trim().isEmpty()) {
                    handle(activity, line.trim());
                    // Runs the work the line posted for now, before printStarted looks for started
                    // activities.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                printStarted(activity);
            }
            // Tears down in order, so the app's pause, stop and destroy callbacks run.
            controller.pause().stop().destroy();
        }

        private void handle(MainActivity activity, String line) throws Exception {
            ShadowActivity shadow = shadowOf(activity);
            // With no activity started for result, a result line falls through to receiveLua like
            // any other line. grant, deny and close do the same when nothing is waiting.
            if (line.startsWith("result ") && forResult != null) {
                String[] parts = line.split(" ", 3);
                Intent data = new Intent();
                JSONObject extras = new JSONObject(parts.length > 2 ? parts[2] : "{}");
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("uri")) {
                        data.setData(Uri.parse(extras.getString(key)));
                    } else {
                        data.putExtra(key, extras.getString(key));
                    }
                }
                shadow.callOnActivityResult(forResult.requestCode, Integer.parseInt(parts[1]), data);
            } else if ((line.equals("grant") || line.equals("deny")) && shadow.getLastRequestedPermission() != null) {
                answerPermission(activity, line.equals("grant"));
            } else if (line.equals("close") && ShadowDialog.getLatestDialog() != null) {
                pressClose(ShadowDialog.getLatestDialog());
            } else {
                JavaBridge.receiveLua(line);
            }
        }

        private void printStarted(MainActivity activity) throws Exception {
            ShadowActivity shadow = shadowOf(activity);
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
                Bundle extras = intent.getExtras();
                System.out.println("startActivity " + intent + (extras == null || extras.isEmpty() ? "" : " " + extras));
            }
            // Drains every request started for result, so forResult ends as the last one.
            for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
                forResult = started;
                String name = started.intent.getComponent() == null ? "" : started.intent.getComponent().getClassName();
                // Only targets named by class that the package manager resolves are run here; the
                // rest wait for a result line.
                if (!name.isEmpty() && activity.getPackageManager().queryIntentActivities(started.intent, 0).size() > 0) {
                    // the app's own screens run for real and answer the activity that started them
                    Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started.intent).setup().get();
                    // The built screen has finished setup, and its result code and intent are
                    // delivered at once under the request's code.
                    shadow.callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
            }
        }
    }
}
