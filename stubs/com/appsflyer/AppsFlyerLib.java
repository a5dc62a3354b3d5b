// Stand-in for the AppsFlyer SDK: logs init, start and each event with android.util.Log,
// nothing else.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey + " listener=" + conversionListener);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    /**
     * Only logs, while the AppsFlyer SDK records and sends the event.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
