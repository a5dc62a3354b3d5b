/*
 * Platform for a build with no store behind it. Every payment call (pay, price query, purchase
 * query, consume) answers the game at once with an error through JavaBridge.backError, each under
 * the message type of the request. The order and amount getters return empty values and isPaySetup
 * returns false, so callers can check before paying. A review request opens the market page, and
 * init only logs.
 */
package com.rallalia.baloot.platforms;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.utils.Tools;

/**
 * 官网包平台:没有商店,不支持支付
 */
public class OfficialPlatform implements IPlatform {
    private String TAG = ELogType.TAG.getTypeValue();

    /**
     * Fixed ids that getPlatformId and getAgentId return for this build.
     */
    private int apkPlatformId = 510000;
    private int apkAgentId = 510000003;

    @Override
    public boolean isPaySetup() {
        return false;
    }

    @Override
    public String getLastOrderId() {
        return "";
    }

    @Override
    public float getLastAmountNum() {
        return 0;
    }

    @Override
    public int getPlatformId() {
        return apkPlatformId;
    }

    @Override
    public int getAgentId() {
        return apkAgentId;
    }

    @Override
    public void initPlatform(MainActivity context) {
        Log.e(TAG, ELogType.NORMAL_LOG.getTypeValue() + "OfficialPlatform->init");
    }

    @Override
    public void pay(String msgData) {
        Log.e(TAG, ELogType.ERROR.getTypeValue() + "OfficialPlatform->pay");
        // It replies under GOOGLE_PAY instead of throwing, so the game's pending pay call still
        // gets an answer.
        JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_PAY.getMsgType());
    }

    @Override
    public void openReview() {
        Tools.jumpToMarket();
    }

    @Override
    public void querySkuDetail(String msgData, int type) {
        // Every query type gets the same error reply.
        JavaBridge.backError(EMsgType.QUERY_MONEY, ErrorType.ERROR_GOOGLE_QUERY_MONEY.getMsgType());
    }

    @Override
    public void queryPurchaseData() {
        JavaBridge.backError(EMsgType.GOOGLE_QUERY, ErrorType.ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType());
    }

    @Override
    public void consumeProduct() {
        JavaBridge.backError(EMsgType.GOOGLE_CONSUME, ErrorType.ERROR_GOOGLE_CONSUME_BILLING_JSON.getMsgType());
    }

    @Override
    public String getPlatformIndexPath() {
        // Start page this build reports, as a relative path.
        return "static/platform/official/index.html";
    }
}
