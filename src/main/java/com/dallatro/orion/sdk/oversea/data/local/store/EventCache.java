package com.dallatro.orion.sdk.oversea.data.local.store;

import android.content.Context;
import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.log.OrionLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Event logs that could not be posted yet, kept on disk so they outlive a restart: one file per log
 * in a folder under the app's files directory, named by time and a counter so that the names sort
 * oldest first. Nothing is kept before init.
 */
public class EventCache {

    /**
     * Set once by init and null until then. Every method treats null as "no cache".
     */
    private static File dir;
    /**
     * Keeps apart two logs cached in the same millisecond. It restarts at 0 in each process; the
     * time prefix still keeps names ordered.
     */
    private static long counter;

    public static synchronized void init(Context context) {
        // A second init does nothing, so the folder can't change while logs sit in the first one.
        if (context == null || dir != null) {
            return;
        }
        File folder = new File(context.getFilesDir(), "orion_event_cache");
        // If mkdirs fails, dir stays null and caching stays off.
        if (folder.isDirectory() || folder.mkdirs()) {
            dir = folder;
        }
    }

    public static synchronized void cache(String log) {
        if (dir == null || TextUtils.isEmpty(log)) {
            return;
        }
        // Both parts are zero-padded to a fixed width, so sorting names as strings sorts by time,
        // then by counter. For example, 1700000000000 ms and counter 3 give
        // "0000001700000000000-0000000003".
        String name = String.format(Locale.US, "%019d-%010d", System.currentTimeMillis(), counter++);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(log.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            OrionLogger.error(e);
            // Removes a half-written file so poll never answers a truncated log.
            file.delete();
        }
    }

    /**
     * Removes and returns the oldest cached log, or "" when there is none. A file that can't be
     * read is dropped and the next one is tried.
     */
    public static synchronized String poll() {
        if (dir == null) {
            return "";
        }
        String[] names = dir.list();
        if (names == null) {
            return "";
        }
        // dir.list() promises no order. Sorting makes poll take the oldest log first.
        Arrays.sort(names);
        for (String name : names) {
            File file = new File(dir, name);
            // The buffer is sized from the file's length at this moment.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            } catch (IOException e) {
                OrionLogger.error(e);
                bytes = new byte[0];
            }
            // The file is deleted whether or not the read worked, so an unreadable file can't
            // block the ones behind it.
            file.delete();
            // An empty file is treated like an unreadable one, and the loop moves on.
            if (bytes.length > 0) {
                return new String(bytes, StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
