/*
 * Writes the SDK's lines to logcat under whatever tag AppConfig holds at the moment of each call,
 * so a later setLogTag changes every following line. Only the debug, info and warn paths read
 * SdkInitState.debug; the error paths print regardless.
 */
package com.dallatro.orion.sdk.oversea.log;

import android.util.Log;

import com.dallatro.orion.sdk.oversea.core.config.SdkInitState;
import com.dallatro.sdk.core.util.AppConfig;

/**
 * The SDK's logging, under AppConfig's tag. log, info, warn and logInfo print only in debug mode;
 * logError, error and logException always print.
 */
public class OrionLogger {

    /**
     * Reads the volatile flag on every call, so switching debug on or off after init affects the
     * next line at once.
     */
    public static boolean isEnabled() {
        return SdkInitState.debug;
    }

    public static void log(String msg) {
        if (isEnabled()) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.d(AppConfig.getLogTag(), String.valueOf(msg));
        }
    }

    public static void log(Throwable e) {
        if (isEnabled()) {
            Log.d(AppConfig.getLogTag(), String.valueOf(e), e);
        }
    }

    public static void info(String msg) {
        if (isEnabled()) {
            Log.i(AppConfig.getLogTag(), String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        // Alias of info, so it is gated by the same debug check.
        info(msg);
    }

    public static void warn(String msg) {
        if (isEnabled()) {
            Log.w(AppConfig.getLogTag(), String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        Log.e(AppConfig.getLogTag(), String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(AppConfig.getLogTag(), String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        // Alias of error, so it prints even with debug off.
        error(e);
    }
}
