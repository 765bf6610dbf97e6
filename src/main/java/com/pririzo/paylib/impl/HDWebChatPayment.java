/*
 * Channel in the HDPayment family with id xd_wechat and icon zk_we_pay. pay has an empty body, so
 * it creates no order and never calls the callback.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;

import com.pririzo.paylib.event.YHPayCallback;

public class HDWebChatPayment extends HDPayment {

    public HDWebChatPayment(int id) {
        super(id);
    }


    @Override
    public String getChannelId() {
        return "xd_wechat";
    }

    @Override
    public String getPayName(int language) {
        return "微信";
    }

    @Override
    public void pay(Activity activity, String productId, boolean consumable, String serverId, String payload, YHPayCallback callback) {
    }


    @Override
    public String getIconName() {
        return "zk_we_pay";
    }


}
