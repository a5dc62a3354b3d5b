// Stand-in for the IronSource ads SDK: the integration check, which here only logs.
package com.ironsource.mediationsdk.integration;

import android.content.Context;
import android.util.Log;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Context context) {
        Log.d(TAG, "validateIntegration: IronSource stand-in, nothing to check");
    }
}
