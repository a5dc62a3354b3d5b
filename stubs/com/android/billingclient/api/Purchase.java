// Stand-in for Play Billing's Purchase: reads Play's purchase JSON (purchaseToken, productIds,
// obfuscatedAccountId) and keeps it with its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    /**
     * Reads only the productIds array. Play's Purchase also accepts a single productId field,
     * which gives an empty list here.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = parsedJson.optJSONArray("productIds");
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            skus.add(productIds.optString(i));
        }
        return skus;
    }

    /** Like Play, null when the purchase JSON carries no obfuscatedAccountId. */
    public AccountIdentifiers getAccountIdentifiers() {
        String obfuscatedAccountId = parsedJson.optString("obfuscatedAccountId", null);
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }
}
