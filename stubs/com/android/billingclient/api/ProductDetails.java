// Stand-in for the Google Play Billing library: not the real library. Only what GooglePayment calls.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

/**
 * A product as the store lists it; made only by BillingClient.addProduct, a test's own call.
 */
public class ProductDetails {
    private final String productId;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, String description, long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * This stub always returns INAPP, whereas Play Billing gives each product its own type, such
     * as subs.
     */
    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + name + ", " + offer.getFormattedPrice() + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * This stub builds the price from the US symbol plus two decimals, so 1990000 micros in
         * USD gives $1.99, whereas Play Billing hands over its own locale-formatted string.
         */
        public String getFormattedPrice() {
            return Currency.getInstance(priceCurrencyCode).getSymbol(Locale.US)
                    + String.format(Locale.US, "%.2f", priceAmountMicros / 1000000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
