/*
 * Read-only view of a created order: its ids, name, price, consume type, a test flag and extra
 * JSON.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

/**
 * The created order; consumeType is "CONSUMABLE" for a consumable product.
 */
public class YHOrderResponse {
    String orderId;
    String productId;
    String productName;
    String price;
    String consumeType;
    boolean test;
    /**
     * extra stays a Gson JsonObject, so whatever fields it holds pass through without being
     * parsed.
     */
    JsonObject extra;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public boolean isTest() {
        return test;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
