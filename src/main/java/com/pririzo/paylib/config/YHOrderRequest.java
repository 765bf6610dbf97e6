/*
 * Holds the app id and key, the channel and server ids, a payload, the product id and a consumable
 * flag, all set once by the constructor and read by no getter.
 */
package com.pririzo.paylib.config;

public class YHOrderRequest {
    String appId;
    String appKey;
    String channelId;
    String serverId;
    String payload;
    String productId;
    boolean consumable;

    public YHOrderRequest(String appId, String appKey, String channelId, String serverId, String payload, String productId, boolean consumable) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.serverId = serverId;
        this.payload = payload;
        this.productId = productId;
        this.consumable = consumable;
    }
}
