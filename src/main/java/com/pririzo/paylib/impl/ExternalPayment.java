/*
 * Channel whose id and display name both come from the channelName given to init. Its checkout
 * finishes as soon as the server creates the order. onOrder converts the order response into a
 * YHPayResponse and reports success directly, with no further purchase step.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.util.Log;

import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHPayCallback;

public class ExternalPayment extends AbstractPayment {

    public ExternalPayment(int id) {
        super(id);
    }

    @Override
    public String getChannelId() {
        return channelName;
    }

    @Override
    public String getPayName(int language) {
        return channelName;
    }

    @Override
    public void pay(Activity activity, String productId, boolean consumable, String serverId, String payload, YHPayCallback callback) {
        // Logs the channel, then defers to the shared order-creation flow.
        Log.d("YH-Track", "start pay: " + getChannelId());
        super.pay(activity, productId, consumable, serverId, payload, callback);
    }


    @Override
    protected void onOrder(Activity activity, YHOrderResponse orderResponse, String productId, boolean consumable, String payload, YHPayCallback callback) {
        //external payment

        if (callback != null) {
            // Product fields come from the server's order rather than from pay's arguments.
            // consumable is true only for an exact CONSUMABLE match, and the poll flag is false.
            callback.onSuccess(new YHPayResponse(orderResponse.getOrderId(),
                    getChannelId(),
                    orderResponse.getProductId(),
                    orderResponse.getProductName(),
                    orderResponse.getPrice(),
                    payload,
                    orderResponse.getConsumeType().equals("CONSUMABLE"),
                    orderResponse.isTest(),
                    false,
                    orderResponse.getExtra()));
        }
    }

    @Override
    public String getIconName() {
        return null;
    }
}
