/*
 * Channel with id webchat and icon zk_we_pay. init ignores its arguments and returns false,
 * leaving products, channelName and debug at their defaults.
 */
package com.pririzo.paylib.impl;

import android.content.Context;

import com.google.gson.JsonElement;

public class WebChatPayment extends AbstractPayment {


    public WebChatPayment(int id) {
        super(id);
    }


    @Override
    public String getChannelId() {
        return "webchat";
    }

    @Override
    public String getPayName(int language) {
        return "微信";
    }

    @Override
    public boolean init(Context context,JsonElement config ,String channelName, boolean isDebug) {
        return false;
    }

    @Override
    public String getIconName() {
        return "zk_we_pay";
    }

}
