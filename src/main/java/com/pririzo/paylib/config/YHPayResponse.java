/*
 * Result of a successful payment, handed to YHPayCallback.onSuccess. ExternalPayment builds one
 * from the server's order response plus the caller's payload. The order and product fields
 * therefore come from the server, while payload echoes what the game passed to pay. Every field
 * can still be changed through its setter after construction.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

public class YHPayResponse {
    protected String orderId;
    protected String channel;
    protected String productId;
    protected String productName;
    /**
     * Price is kept as the string the server sent; nothing here parses it or handles currency.
     */
    protected String price;
    /**
     * Caller data that is passed through unchanged from pay to the success callback.
     */
    protected String payload;
    /**
     * ExternalPayment sets this to true only when the order's consume type equals CONSUMABLE.
     */
    protected boolean consumable;
    protected boolean isTest;
    /**
     * ExternalPayment always passes false here.
     */
    protected boolean isPoll;
    /**
     * Stored by reference, so later changes to the JsonObject show through this response.
     */
    protected JsonObject extra;

    /**
     * The channelId parameter is stored in the channel field. Most arguments are Strings, so a
     * swapped argument order still compiles; callers must match this order exactly.
     */
    public YHPayResponse(String orderId,
                         String channelId,
                         String productId,
                         String productName,
                         String price,
                         String payload,
                         boolean consumable,
                         boolean isTest,
                         boolean isPoll,
                         JsonObject extra
    ) {
        this.orderId = orderId;
        this.channel = channelId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.payload = payload;
        this.consumable = consumable;
        this.isTest = isTest;
        this.isPoll = isPoll;
        this.extra = extra;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public boolean isTest() {
        return isTest;
    }

    /**
     * Named setTest rather than setIsTest so that it pairs with the isTest() getter.
     */
    public void setTest(boolean test) {
        isTest = test;
    }

    public boolean isPoll() {
        return isPoll;
    }

    public void setPoll(boolean poll) {
        isPoll = poll;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public void setExtra(JsonObject extra) {
        this.extra = extra;
    }

    /**
     * Includes payload and extra verbatim, so anything that logs this string also logs the
     * caller's payload.
     */
    @Override
    public String toString() {
        return "YHPayResponse{" +
                "orderId='" + orderId + '\'' +
                ", channel='" + channel + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", payload='" + payload + '\'' +
                ", consumable=" + consumable +
                ", isTest=" + isTest +
                ", isPoll=" + isPoll +
                ", extra=" + extra +
                '}';
    }
}
