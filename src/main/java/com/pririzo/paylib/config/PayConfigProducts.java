/*
 * Holds the product map, keyed by product id, that Gson fills from a channel's config and that
 * AbstractPayment.getProductInfo reads.
 */
package com.pririzo.paylib.config;

import java.util.Map;

public class PayConfigProducts {
    Map<String, PayConfigProductInfo> products;

    public Map<String, PayConfigProductInfo> getProducts() {
        return products;
    }

    public void setProducts(Map<String, PayConfigProductInfo> products) {
        this.products = products;
    }
}
