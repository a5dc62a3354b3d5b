package com.dallatro.orion.sdk.oversea.core.config;

/**
 * Process-wide SDK state: whether init succeeded, and whether debug logging is on.
 */
public class SdkInitState {

    /**
     * Volatile so a flag set on one thread is seen at once by readers on other threads, such as
     * OrionLogger on an HTTP thread.
     */
    public static volatile boolean initialized;
    public static volatile boolean debug;
}
