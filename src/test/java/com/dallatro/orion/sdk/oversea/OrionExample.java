package com.dallatro.orion.sdk.oversea;

import android.app.Application;

import com.dallatro.orion.sdk.oversea.core.config.OrionConfig;
import com.dallatro.orion.sdk.oversea.main.OrionOversea;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Orion library's example, run under Robolectric: init against the collector that the
 * orion.collector setting names (e.g. -Dorion.collector=http://127.0.0.1:18090/), a super
 * property, a login and a custom event. The collector prints each log as it arrives.
 */
public class OrionExample {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric reads it when the runner starts up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs the Robolectric test through JUnitCore so this can be launched as a plain main. The
        // first failure prints its trace and exits with 1.
        for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // init returns false when it refuses. Stopping here keeps the reports below from
            // running against an uninitialised SDK, where they would only log errors.
            if (!OrionOversea.init(app, new OrionConfig(true, false, "OrionExample"), "demo-app", "1.0.0", 1)) {
                throw new IllegalStateException("init refused");
            }
            OrionOversea.setSuperProperties(new JSONObject().put("server", "eu-1"));
            // Times are epoch milliseconds; a seconds value is refused by every report.
            long now = System.currentTimeMillis();
            OrionOversea.reportEventLogin("10001", "player1", 0, now, null);
            OrionOversea.reportEventCustom("levelUp", now, new JSONObject().put("level", 2));
            // the logs are posted from the library's own thread
            Thread.sleep(3000);
        }
    }
}
