/*
 * Channel fixed to the id and name Google, with the icon zk_google. init ignores the config and
 * returns true. pay is overridden with an empty body, so it sends no order request and never calls
 * the callback.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.pririzo.paylib.event.YHPayCallback;

public class GooglePayment extends AbstractPayment {

    public GooglePayment(int id) {
        super(id);
    }

    @Override
    public String getChannelId() {
        return "Google";
    }

    @Override
    public String getPayName(int language) {
        return "Google";
    }

    @Override
    public boolean init(Context context, JsonElement config, String channelName, boolean isDebug) {

        // No products are parsed here, so getProductInfo returns null.
        return true;
    }

    @Override
    public void pay(Activity activity, String productId, boolean consumable, String serverId, String payload, YHPayCallback callback) {

    }

    @Override
    protected String getExtra() {
        return "{}";
    }

    @Override
    public String getIconName() {
        return "zk_google";
    }
}
