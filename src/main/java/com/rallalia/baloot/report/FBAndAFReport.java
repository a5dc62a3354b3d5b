/*
 * Sends game analytics to both AppsFlyer and the Facebook app-events logger. init must run first:
 * it stores the activity, starts AppsFlyer and creates the Facebook logger, each in its own try so
 * one failure does not stop the other. After that, events go to AppsFlyer unconditionally and to
 * Facebook only if its logger was created.
 */
package com.rallalia.baloot.report;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EPackageType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook + AppsFlyer 上报
 */
public class FBAndAFReport implements IReport {
    private String TAG = ELogType.TAG.getTypeValue();
    /**
     * Init passes this key to AppsFlyerLib.init.
     */
    private final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private MainActivity activity;
    private AppEventsLogger fbLogger;

    @Override
    public void init(MainActivity activity, EPackageType packageType) {
        this.activity = activity;
        try {
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, activity);
            AppsFlyerLib.getInstance().start(activity);
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "AFInit->" + e.getMessage());
        }
        try {
            fbLogger = AppEventsLogger.newLogger(activity);
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "FBLoggerInit->" + e.getMessage());
        }
        Log.e(TAG, ELogType.NORMAL_LOG.getTypeValue() + "FBAndAFReport->init->" + packageType);
    }

    @Override
    public void reportEvent(String name, Map<String, Object> map) {
        AppsFlyerLib.getInstance().logEvent(activity, name, map);
        if (fbLogger != null) {
            fbLogger.logEvent(name, toBundle(map));
        }
    }

    @Override
    public void onEventCharge(String orderId, float amount, String userId) {
        // A purchase goes to AppsFlyer as af_purchase with revenue, a fixed USD currency, the
        // order id and the user id. Facebook gets logPurchase with the same amount and ids.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_revenue", amount);
        values.put("af_currency", "USD");
        values.put("af_order_id", orderId);
        values.put("user_id", userId);
        AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", values);

        if (fbLogger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("fb_order_id", orderId);
            bundle.putString("user_id", userId);
            // Float.toString keeps the float's short decimal form, so 1.99f becomes BigDecimal
            // 1.99. Widening to double first would give 1.9900000095367431640625.
            fbLogger.logPurchase(new BigDecimal(Float.toString(amount)), Currency.getInstance("USD"), bundle);
        }
    }

    // Facebook 的参数以字符串放入 Bundle
    private Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value goes through String.valueOf, so the number 5 becomes "5" and a null
                // value becomes "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }
}
