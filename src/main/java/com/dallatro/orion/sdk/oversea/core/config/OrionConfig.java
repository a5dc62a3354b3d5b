package com.dallatro.orion.sdk.oversea.core.config;

/**
 * Settings handed to OrionOversea.init: debug turns on the SDK's own logging, test mode only warns
 * at init, and the log tag names the SDK's lines in logcat.
 */
public class OrionConfig {

    private final boolean debug;
    private final boolean testMode;
    private final String logTag;

    /**
     * The values are stored as given. A null or empty log tag is not replaced here.
     */
    public OrionConfig(boolean debug, boolean testMode, String logTag) {
        this.debug = debug;
        this.testMode = testMode;
        this.logTag = logTag;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getLogTag() {
        return logTag;
    }
}
