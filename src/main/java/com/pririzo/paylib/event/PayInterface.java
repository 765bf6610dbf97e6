/*
 * Contract that each payment channel implements. init receives the channel's JSON config, name and
 * debug flag. getPayItemInfo builds its picker entry and getProductInfo looks up products. pay
 * starts a purchase whose outcome arrives through YHPayCallback, and onActivityResult forwards
 * activity results to the channel.
 */
package com.pririzo.paylib.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayItemInfo;

public interface PayInterface {
    boolean init(Context context, JsonElement config, String channelName, boolean isDebug);

    PayItemInfo getPayItemInfo(Context context, int language, String font);

    PayConfigProductInfo getProductInfo(String productId);

    void pay(Activity activity, String productId, boolean consumable, String extra, String payload, YHPayCallback callback);

    int getId();

    String getChannelId();

    String getPayName(int language);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getIconName();
}
