package com.pririzo.paylib.config;

import java.util.List;

/**
 * Order query: state "1" is paid, consumed "0" not yet consumed; empty order ids match any order.
 */
public class YHOrderQueryRequest {
    String appId;
    String productId;
    String state;
    String consumed;
    List<String> orders;

    public YHOrderQueryRequest(String appId, String productId, String state, String consumed, List<String> orders) {
        this.appId = appId;
        this.productId = productId;
        this.state = state;
        this.consumed = consumed;
        this.orders = orders;
    }
}
