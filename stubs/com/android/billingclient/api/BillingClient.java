// Stand-in for Play Billing's client: the store answers unpaid. Products come from the run's
// `billing.catalog` property; only a test's own addTestPurchase call makes a purchase succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    private static final List<Purchase> PENDING = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, though Play Billing's build rejects a client on which this was not
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test-only: the next launchBillingFlow for productId is paid with the purchase returned. */
    public static synchronized Purchase addTestPurchase(String productId, String obfuscatedAccountId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA.TEST-" + UUID.randomUUID());
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("productIds", new JSONArray().put(productId));
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        Purchase purchase = new Purchase(json.toString(), "");
        PENDING.add(purchase);
        return purchase;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports setup finished with OK, unlike Play Billing, which can report an error
        // response code, for example when the billing service is unavailable.
        post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported here, while Play Billing answers
        // FEATURE_NOT_SUPPORTED for features the device lacks.
        return OK;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
        }
        List<ProductDetails> found = new ArrayList<>();
        for (String[] entry : catalogue()) {
            if (ids.contains(entry[0])) {
                found.add(new ProductDetails(entry[0], Long.parseLong(entry[1]), entry[2]));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(OK, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String[] entry : catalogue()) {
            if (params.skusList.contains(entry[0])) {
                found.add(new SkuDetails(entry[0], Long.parseLong(entry[1]), entry[2]));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(OK, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = ownedPurchases();
        post(() -> responseListener.onQueryPurchasesResponse(OK, owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.skuDetails != null ? params.skuDetails.getSku()
                : params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase paid = payPending(productId);
        if (paid == null) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid: no test purchase for " + productId);
            post(() -> listener.onPurchasesUpdated(canceled, null));
        } else {
            List<Purchase> purchases = Collections.singletonList(paid);
            post(() -> listener.onPurchasesUpdated(OK, purchases));
        }
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = consumeOwned(params.purchaseToken) ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + params.purchaseToken);
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /** Moves the test's pending purchase of productId, if any, to the owned ones. */
    private static synchronized Purchase payPending(String productId) {
        for (Purchase purchase : PENDING) {
            if (purchase.getSkus().contains(productId)) {
                PENDING.remove(purchase);
                OWNED.add(purchase);
                return purchase;
            }
        }
        return null;
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(OWNED);
    }

    private static synchronized boolean consumeOwned(String purchaseToken) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return OWNED.remove(purchase);
            }
        }
        return false;
    }

    /** Entries of `billing.catalog`, "productId:priceMicros:currencyCode" separated by commas. */
    private static List<String[]> catalogue() {
        List<String[]> entries = new ArrayList<>();
        for (String entry : System.getProperty("billing.catalog", "").split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] fields = entry.trim().split(":");
            if (fields.length != 3) {
                throw new IllegalArgumentException("billing.catalog entry is not productId:priceMicros:currencyCode: " + entry);
            }
            entries.add(fields);
        }
        return entries;
    }

    /**
     * Gives, for example, 1990000 micros in USD as "1.99 USD", not Play's locale-formatted price
     * with a currency symbol.
     */
    static String formatPrice(long micros, String currencyCode) {
        return BigDecimal.valueOf(micros, 6).setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + currencyCode;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
