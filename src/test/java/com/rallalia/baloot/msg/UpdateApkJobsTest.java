/*
 * Checks the APK update job against the test HTTP server, which serves files from serverFolder
 * under the baloot.server address. A download sends progress messages to AndroidNativeHelper whose
 * percent must strictly rise up to 100, after which an install intent is started for a content URI
 * served by the app's file provider. A missing file instead answers the callback with the HTTP
 * status and starts nothing.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rallalia.baloot.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

public class UpdateApkJobsTest extends AppTestBase {
    private static final String PROGRESS = "UnitySendMessage AndroidNativeHelper OnReceiveMsg ";

    @Test
    public void updateApkDownloadsWithProgressThenStartsTheInstaller() throws Exception {
        byte[] apk = new byte[300_000];
        // A fixed seed fills the file with the same bytes each run, so what the provider serves
        // can be compared byte for byte.
        new Random(1).nextBytes(apk);
        Files.write(serverFolder.resolve("baloot-82.apk"), apk);
        send("updateApk", "{\"callbackfun\":\"onUpdate\",\"url\":\"" + System.getProperty("baloot.server") + "baloot-82.apk\"}");
        int last = -1;
        // Each progress line must carry a larger percent than the one before; the loop stops once
        // 100 is reached.
        while (last < 100) {
            JSONObject progress = new JSONObject(nextLine(PROGRESS, 5000));
            assertEquals("download_apk_progress", progress.getString("name"));
            int percent = Integer.parseInt(progress.getString("data"));
            assertTrue(percent > last);
            last = percent;
        }
        Intent intent = null;
        // The installer is started some time after the last progress line, so the test polls up to
        // 200 times, idling and sleeping 10 ms between tries.
        for (int i = 0; i < 200 && (intent = nextStarted()) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // a content uri that the app's file provider serves
        assertEquals("content://com.rallalia.baloot.fileprovider/apk/baloot-82.apk", intent.getDataString());
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            // The file behind the content URI must equal the served bytes exactly.
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void updateApkOfAMissingFileRepliesTheError() throws Exception {
        send("updateApk", "{\"callbackfun\":\"onUpdate\",\"url\":\"" + System.getProperty("baloot.server") + "gone.apk\"}");
        JSONObject data = reply("onUpdate").getJSONObject("data");
        assertEquals("error", data.getString("error"));
        // The server's 404 is reported as download_HTTP 404 under msg, and no installer is
        // started.
        assertEquals("download_HTTP 404", data.getString("msg"));
        assertNull(nextStarted());
    }
}
