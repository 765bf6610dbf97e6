package com.pririzo.paylib.config;

/**
 * One product of a payment's config, keyed by product id in PayConfigProducts.
 */
public class PayConfigProductInfo {
    String name;
    String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
