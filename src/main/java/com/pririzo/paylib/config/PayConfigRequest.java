/*
 * App id and key, set by the constructor; no getters.
 */
package com.pririzo.paylib.config;

public class PayConfigRequest {
    String appId;
    String appKey;

    public PayConfigRequest(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
