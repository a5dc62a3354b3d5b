/*
 * Connects the Google Play billing client, queries in-app product details, launches purchases,
 * reports owned purchases and consumption results to the Unity side, and works out this install's
 * platform and agent ids. Every result goes to Unity as JSON through UnitySendMessage, with
 * "returnFunStr" holding the handler name from JavaBridge and "data" holding the payload; failures
 * go through JavaBridge.backError. A product query takes one of three routes chosen by an int
 * type: 0 launches a purchase, 1 reports the price, 2 feeds the price's currency code to a server
 * lookup. That lookup's reply sets the platform and agent ids and is cached in a file, so later
 * starts reuse it. The purchase JSON and signature saved after a purchase or purchase query are
 * what consumeProduct later consumes.
 */
package com.rallalia.baloot.platforms;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.utils.HttpAllUtil;
import com.rallalia.baloot.utils.Tools;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is shared between the public entry points and the asynchronous billing callbacks,
 * which read the fields set by the most recent pay call.
 */
public class GooglePlatform implements IPlatform {
    /**
     * Set by pay and compared in isOkBilling against each purchase's SKUs, so only purchases of
     * the last requested product are reported as paid.
     */
    private String SKU = "";
    private String mDeveloperPayload = "";
    /**
     * Price of the last pay request in whole units, after dividing the request's hundredths by
     * 100.
     */
    private float mAmount = 0;
    /**
     * Becomes true only after a successful billing setup, and false again after the third
     * disconnect.
     */
    private boolean isGooglePlaySetup = false;
    private String TAG = ELogType.TAG.getTypeValue();

    /**
     * Defaults that stay in force until onGetFinalPlatformId reads a reply whose "ret" is 0.
     */
    private int apkPlatformId = 510000;
    private int apkAgentId = 510000003;
    private ReviewInfo reviewInfo;

    /**
     * Counts disconnects since the last successful setup; it limits reconnect attempts and is
     * reset in initGooglePaySuccess.
     */
    private int tryTimes = 0;


    /**
     * Static, so the last purchase's original JSON and signature outlive this instance and can be
     * consumed later by consumeProduct.
     */
    private static String purchaseData = "";
    private static String dataSignature = "";

    public static String getPurchaseData() {
        return purchaseData;
    }

    public static void setPurchaseData(String data) {
        purchaseData = data;
    }

    public static String getDataSignature() {
        return dataSignature;
    }

    public static void setDataSignature(String data) {
        dataSignature = data;
    }

    /**
     * Built once in googleInit and used by every query, launch and consume call, so initPlatform
     * must run before any of them.
     */
    private BillingClient billingClient;

    @Override
    public boolean isPaySetup() {
        return isGooglePlaySetup;
    }

    @Override
    public String getLastOrderId() {
        return mDeveloperPayload;
    }

    @Override
    public float getLastAmountNum() {
        return mAmount;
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
        // A valid cached reply is applied first, so the ids are set before the billing connection
        // finishes.
        String oldPlatformInfo = getLocalPlatformInfo();
        if (!oldPlatformInfo.equals("")) {
            onGetFinalPlatformId(oldPlatformInfo);
        }
        googleInit(context);
    }

    //充值
    @Override
    public void pay(String msgData) {
        // The request JSON gives the product id, the order id and a price in hundredths.
        Log.e(TAG, "googlePay start ============ " + msgData);
        try {
            JSONObject jsonObject = new JSONObject(msgData);
            SKU = jsonObject.optString("sku");
            mDeveloperPayload = jsonObject.optString("centerOrderId");
            // The price string is read in hundredths, so "499" gives 4.99; a missing or
            // non-numeric price throws and is reported by the catch below.
            mAmount = Float.parseFloat(jsonObject.optString("price")) / 100;
            Log.e(TAG, "googlePay launchPurchaseFlow: " + SKU + "|" + mDeveloperPayload);
            // The SKU is wrapped back into JSON because querySkuDetail reads it from a "sku"
            // field; type 0 makes a successful query launch the purchase.
            JSONObject skuJson = new JSONObject();
            skuJson.put("sku", SKU);
            querySkuDetail(skuJson.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "googlePay Error Exception: " + e.getMessage());
            // The error text is the error type's message followed by the exception message.
            JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_PAY.getMsgType() + e.getMessage());
        }
    }

    @Override
    public void openReview() {
        // Asks Play for a review flow; on failure it sends the user to the store instead.
        ReviewManager reviewManager = ReviewManagerFactory.create(MainActivity.getInstance());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();

                // The launch task is not awaited, so Unity gets code 0 as soon as the flow is
                // started, whatever the user then does.
                Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.getInstance(), reviewInfo);
                String csharpName = JavaBridge.getReturnMsgType(EMsgType.OPEN_REVIEW);
                // An empty handler name from getReturnMsgType means no message is sent to Unity.
                if (!csharpName.equals("")) {
                    try {
                        json.put("returnFunStr", csharpName);
                        data.put("code", 0);
                        json.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                }
            } else {
                // There was some problem, log or handle the error code.
                Log.e(TAG, "Review Connection Failed : JumpToMarket");
                Tools.jumpToMarket();
            }
        });

    }

    //type  0正常充值  1 google查价格  2请求ip
    @Override
    public void querySkuDetail(String msgData, final int type) {
        try {
            JSONObject jsonObject = new JSONObject(msgData);
            final String id = jsonObject.optString("sku");
            // A query for a single in-app product whose id comes from the request's "sku" field.
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            Log.e(TAG, type + "ID:" + id);
            BillingResult productDetailsSupport = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);

            // OK with a list goes to querySkuSuccess; FEATURE_NOT_SUPPORTED retries with the older
            // SKU details API; any other result starts the location lookup with an empty currency
            // for type 2, or reports a query error for other types.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                        querySkuSuccess(productDetailsList, id, type);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        querySkuDetailOld(msgData, type, id);
                    } else {
                        Log.e(TAG, "googlePay Error purchasing query: " + billingResult.getDebugMessage());
                        if (type == 2) {
                            onGetLocation(null);
                        } else {
                            JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_QUERY.getMsgType());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed request JSON is only printed, so Unity gets no reply for this query.
            e.printStackTrace();
        }
    }

    /**
     * Same query and error routing as querySkuDetail, but through the SkuDetails API for clients
     * without product details support.
     */
    private void querySkuDetailOld(String msgData, int type, String id) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(id);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            querySkuSuccessOld(skuDetailsList, id, type);
                        } else {
                            Log.e(TAG, "googlePay Error purchasing query: " + billingResult.getDebugMessage());
                            if (type == 2) {
                                onGetLocation(null);
                            } else {
                                JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_QUERY.getMsgType());
                            }
                        }
                    }
                });
    }

    /**
     * Acts only on the first entry whose SKU equals skuId, then returns; type 0 launches the
     * purchase, type 1 reports the price, any other type starts the location lookup with the
     * price's currency code.
     */
    private void querySkuSuccessOld(List<SkuDetails> details, String skuId, int type) {
        Log.e("skude:", details.toString());
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        for (SkuDetails skuDetails : details) {
            if (skuDetails.getSku().equals(skuId)) {
                if (type == 0) {
                    confirmBuyGoogleItemOld(skuDetails);
                } else if (type == 1) {
                    Log.e(TAG, "querySku|" + skuDetails.getPrice() + "_" + skuDetails.getPriceCurrencyCode());
                    Log.e(TAG, "SkuDetails->|" + skuDetails.getPriceAmountMicros() + "_" + skuDetails.getPriceCurrencyCode());
                    String csharpName = JavaBridge.getReturnMsgType(EMsgType.QUERY_MONEY);
                    if (!csharpName.equals("")) {
                        try {
                            // Prices come in micros, so 4990000 becomes 4.99.
                            Double price = (double) skuDetails.getPriceAmountMicros() / 1000000.0;
                            Log.e(TAG, "getPrice->" + price);
                            json.put("returnFunStr", csharpName);
                            data.put("price", price);
                            data.put("currencyCode", skuDetails.getPriceCurrencyCode());
                            json.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                    }
                } else {
                    onGetLocation(skuDetails.getPriceCurrencyCode());
                }
                return;
            }
        }
        // No entry matched: type 2 still starts the location lookup with an empty currency, so the
        // platform ids get resolved either way.
        Log.e(TAG, type + "googlePay Error purchasing query no such sku:" + skuId);

        if (type == 2) {
            onGetLocation(null);
        } else {
            JavaBridge.backError(EMsgType.QUERY_MONEY, ErrorType.ERROR_GOOGLE_QUERY_MONEY.getMsgType());
        }
    }

    //alreadyPaySuccess
    @Override
    public void queryPurchaseData() {
        // Lists owned in-app purchases; the response code is not checked, and whether the list has
        // entries alone decides "isHaveData".
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject data = new JSONObject();
                            String csharpName = JavaBridge.getReturnMsgType(EMsgType.GOOGLE_QUERY);
                            if (!csharpName.equals("")) {
                                json.put("returnFunStr", csharpName);
                                // Only the first purchase is reported and stored, even when
                                // several are owned.
                                if (list != null && list.size() > 0) {
                                    Log.e(TAG, "googleUpdatePurchaseData result.isSuccess = true " + list.size());
                                    data.put("isHaveData", "1");
                                    data.put("centerOrderNo", list.get(0).getAccountIdentifiers().getObfuscatedAccountId());
                                    data.put("purchaseData", list.get(0).getOriginalJson());
                                    data.put("dataSignature", list.get(0).getSignature());
                                    json.put("data", data);
                                    // Stored so that a following consumeProduct consumes this
                                    // purchase.
                                    setPurchaseData(list.get(0).getOriginalJson());
                                    setDataSignature(list.get(0).getSignature());
                                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                                } else {
                                    data.put("isHaveData", "0");
                                    json.put("data", data);
                                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "googleUpdatePurchaseData Exception " + e.getMessage());
                            JavaBridge.backError(EMsgType.GOOGLE_QUERY, ErrorType.ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType() + e.getMessage()
                            );
                        }
                    }
                }
        );
    }

    //takeOrderAndFinishOrder
    @Override
    public void consumeProduct() {
        try {
            // The Purchase is rebuilt from the saved JSON and signature; content that is not valid
            // JSON, such as the empty default, throws JSONException and is reported below.
            Purchase purchase = new Purchase(getPurchaseData(), getDataSignature());
            Log.e(TAG, "getOriginalJson consumeProduct->" + purchase.getOriginalJson());
            Log.e(TAG, "getSignature consumeProduct->" + purchase.getSignature());
            // The purchase token is read from the saved JSON, so this consumes whichever purchase
            // isOkBilling or queryPurchaseData saved last.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                //BillingResponseCode 0正常； service timeout -3；user cancelled 1
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        consumeProductSuccess(billingResult);
                    } else {
                        // A failed consume is only logged; Unity gets no message for it.
                        Log.e(TAG, billingResult.getDebugMessage() + "googleConsumeProduct Problem setting up In-app Billing Fail_" + billingResult.getResponseCode());
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } catch (JSONException e) {
            Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing JSONException " + e.getMessage());
            e.printStackTrace();
            JavaBridge.backError(EMsgType.GOOGLE_CONSUME, ErrorType.ERROR_GOOGLE_CONSUME_BILLING_JSON.getMsgType() + e.getMessage());
        }
    }

    /**
     * Google支持
     *
     * @param ctx
     */
    private void googleInit(final MainActivity ctx) {
        // Builds the client only on the first call, so reconnects after a disconnect reuse the
        // same client and listener.
        Log.e(TAG, "billingClient->" + billingClient);
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(ctx)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                            String message = billingResult.getDebugMessage();
                            Log.e(TAG, "googlepay message:" + message);
                            // An empty result, which includes a cancelled purchase, is reported
                            // with the billing response code.
                            if (list == null || list.size() <= 0) {
                                Log.e(TAG, "googlePay Error purchasing: " + billingResult.getResponseCode());
                                JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_PURCHASING.getMsgType() + billingResult.getResponseCode());
                            } else {
                                // A non-empty result with a code other than OK is dropped without
                                // any message.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i(TAG, "购买成功，开始消耗商品");
                                    isOkBilling(list);
                                }
                            }
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }
        //连接Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // On failure it still resolves the platform ids, either from the cache or through
                // the location lookup with an empty currency.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //查询
                    initGooglePaySuccess();
                } else {
                    String oldPlatformInfo = getLocalPlatformInfo();
                    if (oldPlatformInfo.equals("")) {
                        onGetLocation(null);
                    } else {
                        onGetFinalPlatformId(oldPlatformInfo);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects after the first and second disconnect; the third one gives up and
                // marks billing as not set up, for example 1 → retry, 2 → retry, 3 → stop.
                tryTimes++;
                if (tryTimes >= 3) {
                    isGooglePlaySetup = false;
                } else {
                    googleInit(MainActivity.getInstance());
                }
            }
        });
    }

    /**
     * Handles each purchase on its own, so a list of several purchases can send several messages
     * and the saved purchase ends up being the last matching one.
     */
    private void isOkBilling(List<Purchase> list) {
        for (Purchase purchase : list) {
            Log.e(TAG, "PurchaseToken->" + purchase.getPurchaseToken() + "SKU->" + SKU);
            ArrayList<String> skus = purchase.getSkus();
            boolean isOk = false;
            // Matching is an exact string comparison against the SKU of the last pay call; a
            // purchase of any other product counts as no purchase.
            for (int i = 0; i < skus.size(); i++) {
                Log.e(TAG, "skus->" + skus.get(i));
                if (skus.get(i).equals(SKU)) {
                    isOk = true;
                    break;
                }
            }
            // A matching purchase is reported with its order number, JSON and signature, and saved
            // for consumeProduct.
            if (isOk) {
                Log.e(TAG, "GoogleCheck->"
                        + purchase.getAccountIdentifiers().getObfuscatedAccountId() + "|"
                        + purchase.getOriginalJson() + "|"
                        + purchase.getSignature()
                );
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                String csharpName = JavaBridge.getReturnMsgType(EMsgType.GOOGLE_PAY);
                if (!csharpName.equals("")) {
                    try {
                        json.put("returnFunStr", csharpName);
                        data.put("centerOrderNo", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        data.put("purchaseData", purchase.getOriginalJson());
                        data.put("dataSignature", purchase.getSignature());
                        json.put("data", data);
                        setPurchaseData(purchase.getOriginalJson());
                        setDataSignature(purchase.getSignature());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                }
            } else {
                // Reported for each non-matching purchase, even when another purchase in the same
                // list matched.
                JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_NO_PURCHASE.getMsgType());
            }
        }
    }

    /**
     * Only called after an OK consume, so the code sent to Unity is the OK response code.
     */
    private void consumeProductSuccess(BillingResult billingResult) {

        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing: " + billingResult.getResponseCode());
        String csharpName = JavaBridge.getReturnMsgType(EMsgType.GOOGLE_CONSUME);
        try {
            if (!csharpName.equals("")) {
                data.put("code", billingResult.getResponseCode());
                json.put("data", data);
                json.put("returnFunStr", csharpName);
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JavaBridge.backError(EMsgType.GOOGLE_CONSUME, ErrorType.ERROR_GOOGLE_CONSUME_JSON.getMsgType());
        }
    }

    /**
     * Same routing as querySkuSuccessOld, but the price and currency come from the product's
     * one-time purchase offer.
     */
    private void querySkuSuccess(List<ProductDetails> details, String skuId, int type) {
        Log.e("skude:", details.toString());
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        for (ProductDetails productDetails : details) {
            if (productDetails.getProductId().equals(skuId)) {
                if (type == 0) {
                    confirmBuyGoogleItem(productDetails);
                } else if (type == 1) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
                    Log.e(TAG, "querySku|" + oneTime.getFormattedPrice() + "_" + oneTime.getPriceCurrencyCode());
                    Log.e(TAG, "SkuDetails->|" + oneTime.getPriceAmountMicros() + "_" + oneTime.getPriceCurrencyCode());
                    String csharpName = JavaBridge.getReturnMsgType(EMsgType.QUERY_MONEY);
                    if (!csharpName.equals("")) {
                        try {
                            // Micros again, so 12990000 becomes 12.99.
                            Double price = (double) oneTime.getPriceAmountMicros() / 1000000.0;
                            Log.e(TAG, "getPrice->" + price);
                            json.put("returnFunStr", csharpName);
                            data.put("price", price);
                            data.put("currencyCode", oneTime.getPriceCurrencyCode());
                            json.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                    }
                } else {
                    // In the type 2 path, the currency code of the product's one-time offer is
                    // what the location lookup sends to the server.
                    onGetLocation(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                }
                return;
            }
        }
        Log.e(TAG, type + "googlePay Error purchasing query no such sku:" + skuId);

        if (type == 2) {
            onGetLocation(null);
        } else {
            // With no matching product, the error is reported under the price query message type
            // for both type 0 and type 1.
            JavaBridge.backError(EMsgType.QUERY_MONEY, ErrorType.ERROR_GOOGLE_QUERY_MONEY.getMsgType());
        }
    }

    private void confirmBuyGoogleItem(ProductDetails productDetails) {
        // The launch runs on the activity's UI thread; the purchase outcome arrives later in the
        // listener set in googleInit.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mDeveloperPayload:", mDeveloperPayload);
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(mDeveloperPayload)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(MainActivity.getInstance(), billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                // Only an immediate launch failure is reported here.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "googlePay Error purchasing startup: " + responseCode);
                    JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_PURCHASING_STARTUP.getMsgType() + responseCode);
                }
            }
        });
    }

    private void confirmBuyGoogleItemOld(SkuDetails skuDetails) {
        // Same launch as confirmBuyGoogleItem, built from SkuDetails for the older API path.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mDeveloperPayload:", mDeveloperPayload);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(mDeveloperPayload)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(MainActivity.getInstance(), billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "googlePay Error purchasing startup: " + responseCode);
                    JavaBridge.backError(EMsgType.GOOGLE_PAY, ErrorType.ERROR_GOOGLE_PURCHASING_STARTUP.getMsgType() + responseCode);
                }
            }
        });
    }

    /**
     * Marks billing as ready and resets the retry count; with no cached reply, it queries a fixed
     * product in type 2 mode so its currency code drives the location lookup.
     */
    private void initGooglePaySuccess() {
        isGooglePlaySetup = true;
        tryTimes = 0;
        String oldPlatformInfo = getLocalPlatformInfo();
        if (oldPlatformInfo.equals("")) {
            JSONObject json = new JSONObject();
            try {
                json.put("sku", "com.rallalia.ludocafe.coupon10000");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            querySkuDetail(json.toString(), 2);
        } else {
            onGetFinalPlatformId(oldPlatformInfo);
        }
    }

    private String getLocalPlatformInfo() {
        try {
            // Returns the file content only when it is longer than two characters and parses as a
            // JSON object, so "{}" gives ""; any read or parse error also gives "".
            String oldPlatformInfo = Tools.readSdcard("EgPlatform.txt");
            if (oldPlatformInfo != null && oldPlatformInfo.length() > 2) {
                // only accept content that parses as JSON
                new JSONObject(oldPlatformInfo);
                return oldPlatformInfo;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private void setLocalPlatformInfo(String content) {
        try {
            // Write failures are only printed, so the cache stays empty and the lookup runs again
            // on the next start.
            Tools.writeSdcard("EgPlatform.txt", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initIpLocation(String currencyCode) {
        // The HTTP request runs on a new thread, so onGetFinalPlatformId and the id fields it sets
        // run on that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "send checkLocation: " + currencyCode);
                    // The currency code is URL-encoded, so an empty code still forms a valid query
                    // string.
                    String param = "JQCode=" + HttpAllUtil.getEncodeValue(currencyCode) + "&projectId=2";
                    onGetFinalPlatformId(HttpAllUtil.httpGet("login/getRegisterPlatformInfo.do?" + param));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A request failure passes null, which leaves the current ids unchanged.
                    onGetFinalPlatformId(null);
                }
            }
        }).start();
    }

    /**
     * Expects JSON with "ret" and a "data" object holding "platformId" and "agentId"; null,
     * malformed JSON or missing keys throw and are caught, leaving the ids unchanged.
     */
    private void onGetFinalPlatformId(String resp) {
        Log.i(TAG, "resp: " + (resp == null ? "null" : resp));
        try {
            JSONObject respJson = new JSONObject(resp);
            // A non-zero "ret" returns before the cache write, so only replies with a "ret" of 0
            // are ever stored.
            if (respJson.getInt("ret") != 0) {
                Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);
                return;
            }
            apkPlatformId = respJson.getJSONObject("data").getInt("platformId");
            apkAgentId = respJson.getJSONObject("data").getInt("agentId");
            Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);

            // Writes only while no valid cache exists, so a cached reply passed back in is not
            // written again and the first stored reply is kept.
            if (getLocalPlatformInfo().equals("")) {
                setLocalPlatformInfo(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetLocation(String currencyCode) {
        // A null currency becomes an empty string before it is encoded into the request.
        initIpLocation(currencyCode == null ? "" : currencyCode);
    }

    @Override
    public String getPlatformIndexPath() {
        // A fixed relative page path for this platform.
        return "static/platform/gp/index.html";
    }
}
