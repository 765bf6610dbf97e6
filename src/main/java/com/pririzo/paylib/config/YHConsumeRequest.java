/*
 * App id and order id, set by the constructor; no getters.
 */
package com.pririzo.paylib.config;

public class YHConsumeRequest {
    String appId;
    String orderId;

    public YHConsumeRequest(String appId, String orderId) {
        this.appId = appId;
        this.orderId = orderId;
    }
}
