/*
 * Contract a platform build implements: payment and purchase queries, opening a store review, and
 * the ids and start page that identify the build.
 */
package com.rallalia.baloot.platforms;

import com.rallalia.baloot.MainActivity;

/**
 * 平台接口(支付、评价、渠道id)
 */
public interface IPlatform {
    boolean isPaySetup();

    String getLastOrderId();

    float getLastAmountNum();

    int getPlatformId();

    int getAgentId();

    void initPlatform(MainActivity context);

    void pay(String msgData);

    void openReview();

    //type  0正常充值  1 google查价格  2请求ip
    void querySkuDetail(String msgData, int type);

    void queryPurchaseData();

    void consumeProduct();

    String getPlatformIndexPath();
}
