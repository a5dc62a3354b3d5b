package com.dallatro.orion.sdk.oversea.core.config;

import android.text.TextUtils;

/**
 * Collector addresses. The root comes from the JVM system property "orion.collector" (for example
 * http://127.0.0.1:8090/) when it is set, otherwise from the default host.
 */
public class ApiConfig {

    private static final String COLLECTOR_PROPERTY = "orion.collector";
    private static final String DEFAULT_ROOT = "https://collector.orion.example/";

    private static String getRoot() {
        String root = System.getProperty(COLLECTOR_PROPERTY);
        if (TextUtils.isEmpty(root)) {
            return DEFAULT_ROOT;
        }
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * GET: answers the server time and the caller's address.
     */
    public static String getConfigUrl() {
        return getRoot() + "config";
    }

    /**
     * POST: takes one event log.
     */
    public static String getPostUrl() {
        return getRoot() + "log";
    }
}
