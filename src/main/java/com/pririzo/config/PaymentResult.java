/*
 * Carries one purchase outcome from a payment service to the listeners and to Adjust.
 */
package com.pririzo.config;

/**
 * A finished purchase as the trackers and the host see it; amount is in micros of currencyCode.
 */
public class PaymentResult {
    public boolean success;
    public String productId;
    public String currencyCode;
    /**
     * Kept as a string. BasePayment parses it with Long.parseLong for Adjust, so "4990000" in EUR
     * means 4.99 EUR.
     */
    public String amount;
    public int quantity;
    public String productName;
    public String productType;
    public String channel;
    public String orderId;

    public PaymentResult(boolean success, String productId, String currencyCode, String amount, int quantity,
                         String productName, String productType, String channel, String orderId) {
        this.success = success;
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.amount = amount;
        this.quantity = quantity;
        this.productName = productName;
        this.productType = productType;
        this.channel = channel;
        this.orderId = orderId;
    }
}
