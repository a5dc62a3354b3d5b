// Stand-in for Play Billing's older SkuDetails: an in-app product of the run's catalogue and its price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Gives amount and currency code, such as "2.50 USD", not Play's localized price string.
     */
    public String getPrice() {
        return BillingClient.formatPrice(priceAmountMicros, priceCurrencyCode);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + getPrice() + "}";
    }
}
