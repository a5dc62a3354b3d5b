package com.dallatro.sdk.core.util;

import android.text.TextUtils;

/**
 * Shared settings of the core helpers: the logcat tag. An empty tag keeps the current one.
 */
public class AppConfig {

    private static volatile String logTag = "OrionOversea";

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Null or empty keeps the current tag, so "OrionOversea" stays until a non-empty one is set.
     */
    public static void setLogTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            logTag = tag;
        }
    }
}
