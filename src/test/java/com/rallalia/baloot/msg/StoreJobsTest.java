/*
 * Tests the Google Play store jobs (pay, query, consume, price lookup, review) and the caching of
 * platform ids. The billing.catalog property lists sku, price and currency for the billing client,
 * and each test that sets it clears it in finally so later tests see no catalog. Purchase data and
 * signature live in GooglePlatform statics that survive between tests, so they are emptied before
 * each one. A paid purchase goes through pay, then query, then consume, and a second consume gets
 * no reply.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.platforms.GooglePlatform;
import com.rallalia.baloot.utils.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreJobsTest extends AppTestBase {
    /**
     * Several tests send this request unchanged; dropping its price field gives the 4000_ error
     * checked below.
     */
    private static final String PAY = "{\"callbackfun\":\"onPay\",\"sku\":\"coins_1\",\"centerOrderId\":\"ord1\",\"price\":\"499\"}";

    @Before
    public void forgetLastPurchase() {
        // the last purchase is kept in statics, which outlive one test's Android
        GooglePlatform.setPurchaseData("");
        GooglePlatform.setDataSignature("");
    }

    private String errorOf(String callback) throws Exception {
        return reply(callback).getJSONObject("data").getString("msg");
    }

    @Test
    public void googlePayUnpaidReportsTheStoreCode() throws Exception {
        // The entry is sku, price and currency split by colons; queryMoney turns 4990000 into
        // 4.99, so the price is given in millionths.
        System.setProperty("billing.catalog", "coins_1:4990000:USD");
        try {
            send("googlePay", PAY);
            // With the product listed but no test purchase added, billing answers USER_CANCELED
            // and the job reports that code after 4004_.
            assertEquals("4004_" + BillingClient.BillingResponseCode.USER_CANCELED, errorOf("onPay"));
            send("googlePay", "{\"callbackfun\":\"onPay\",\"sku\":\"coins_1\",\"centerOrderId\":\"ord1\"}");
            // The same request without a price fails earlier, with a 4000_ code.
            assertTrue(errorOf("onPay").startsWith("4000_"));
        } finally {
            System.clearProperty("billing.catalog");
        }
    }

    @Test
    public void googleQueryWithoutPurchasesHasNoData() throws Exception {
        send("googleQuery", "{\"callbackfun\":\"onQuery\"}");
        assertEquals("0", reply("onQuery").getJSONObject("data").getString("isHaveData"));
    }

    @Test
    public void googleConsumeWithoutPurchaseDataFails() throws Exception {
        send("googleConsume", "{\"callbackfun\":\"onConsume\"}");
        // With the statics emptied before the test, consume has no purchase to act on and reports
        // 4003_.
        assertTrue(errorOf("onConsume").startsWith("4003_"));
    }

    @Test
    public void queryMoneyGivesPriceAndCurrency() throws Exception {
        System.setProperty("billing.catalog", "coins_1:4990000:USD");
        try {
            send("queryMoney", "{\"callbackfun\":\"onMoney\",\"sku\":\"coins_1\"}");
            JSONObject data = reply("onMoney").getJSONObject("data");
            assertEquals(4.99, data.getDouble("price"), 0);
            assertEquals("USD", data.getString("currencyCode"));
            send("queryMoney", "{\"callbackfun\":\"onMoney\",\"sku\":\"coins_2\"}");
            // An sku absent from the catalog gives 4007_ with no detail.
            assertEquals("4007_", errorOf("onMoney"));
        } finally {
            System.clearProperty("billing.catalog");
        }
    }

    @Test
    public void openReviewRepliesCodeZero() throws Exception {
        send("openReview", "{\"callbackfun\":\"onReview\"}");
        assertEquals(0, reply("onReview").getJSONObject("data").getInt("code"));
    }

    @Test
    public void paidPurchaseIsDeliveredQueriedAndConsumedOnce() throws Exception {
        System.setProperty("billing.catalog", "coins_1:4990000:USD");
        try {
            // addTestPurchase registers an owned coins_1 purchase under ord1; its JSON must come
            // back unchanged as purchaseData, with an empty signature.
            String purchaseJson = BillingClient.addTestPurchase("coins_1", "ord1").getOriginalJson();
            send("googlePay", PAY);
            JSONObject paid = reply("onPay").getJSONObject("data");
            assertEquals("ord1", paid.getString("centerOrderNo"));
            assertEquals(purchaseJson, paid.getString("purchaseData"));
            assertEquals("", paid.getString("dataSignature"));
            send("googleQuery", "{\"callbackfun\":\"onQuery\"}");
            JSONObject owned = reply("onQuery").getJSONObject("data");
            assertEquals("1", owned.getString("isHaveData"));
            assertEquals("ord1", owned.getString("centerOrderNo"));
            send("googleConsume", "{\"callbackfun\":\"onConsume\"}");
            assertEquals(0, reply("onConsume").getJSONObject("data").getInt("code"));
            send("googleConsume", "{\"callbackfun\":\"onConsume\"}");
            // After a successful consume the purchase is gone, so a second consume sends nothing
            // within the wait rather than an error.
            assertTrue(noReply(1000));
        } finally {
            System.clearProperty("billing.catalog");
        }
    }

    @Test
    public void platformIdsFromTheServerAreCachedForTheNextStart() throws Exception {
        // The cache written at the first start holds platformId 510001.
        assertEquals(510001, new JSONObject(platformCache()).getJSONObject("data").getInt("platformId"));
        // Writing different ids into EgPlatform.txt before the next start shows that initPlatform
        // answers from this file.
        Tools.writeSdcard("EgPlatform.txt", "{\"ret\":0,\"data\":{\"platformId\":7,\"agentId\":8}}");
        setStatic(MainActivity.class, "_instance", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The idle and the pause give the rebuilt activity's startup time to finish before
        // initPlatform is sent.
        Thread.sleep(1000);
        send("initPlatform", "{\"callbackfun\":\"onPlatform\"}");
        JSONObject data = reply("onPlatform").getJSONObject("data");
        assertEquals(7, data.getInt("platformId"));
        assertEquals(8, data.getInt("agentId"));
    }
}
