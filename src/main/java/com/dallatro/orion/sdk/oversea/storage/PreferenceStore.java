/*
 * Static wrapper around one SharedPreferences file named "OrionOversea", opened in private mode.
 * init must run with a non-null Context before anything is stored. Until then, reads return the
 * supplied default, writes and removals do nothing, and contains answers false.
 */
package com.dallatro.orion.sdk.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceStore {


    private static SharedPreferences prefs;
    private static String prefsName = "OrionOversea";

    //获取数据
    public static String getString(String key, String def) {
        if (isReady()) {
            return prefs.getString(key, def);
        }

        return def;
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        try {
            // 初始化SharedPreferences
            if (prefs == null) {
                // Only the first successful init opens the file; later calls keep the existing
                // instance, even when they pass another Context.
                prefs = ctx.getSharedPreferences(
                        prefsName, Context.MODE_PRIVATE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void put(String key, Object value) {
        // Empty keys and null values are ignored rather than stored.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (isReady()) {
                SharedPreferences.Editor editor = prefs.edit();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else {
                    // Types without a matching putter are stored as their toString text, so they
                    // can only be read back as strings.
                    editor.putString(key, value.toString());
                }

                // apply updates the in-memory map at once and writes to disk asynchronously, so a
                // read right after put already sees the new value.
                editor.apply();
            }
        }
    }

    private static boolean isReady() {
        return prefs != null;
    }


    public static boolean contains(String key) {
        return isReady() && prefs.contains(key);
    }

    public static void remove(String key) {
        if (isReady()) {
            prefs.edit().remove(key).apply();
        }
    }
}
