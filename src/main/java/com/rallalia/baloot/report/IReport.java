/*
 * Contract for an analytics sink: initialised with the activity and package type, then fed named
 * events and purchases.
 */
package com.rallalia.baloot.report;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EPackageType;

import java.util.Map;

/**
 * 上报模块
 */
public interface IReport {
    void init(MainActivity activity, EPackageType packageType);

    void reportEvent(String name, Map<String, Object> map);

    // 充值上报
    void onEventCharge(String orderId, float amount, String userId);
}
