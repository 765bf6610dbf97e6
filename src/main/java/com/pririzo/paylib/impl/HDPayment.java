/*
 * Base for channels whose config is parsed into HDPaymentConfig instead of the inherited products
 * field. Its order extra is a JSON object with flag set to APP.
 */
package com.pririzo.paylib.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.paylib.config.HDPaymentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HDPayment extends AbstractPayment {
    protected HDPaymentConfig paymentConfig;

    public HDPayment(int id) {
        super(id);
    }

    @Override
    public boolean init(Context context, JsonElement config, String channelName, boolean isDebug) {
        // Only paymentConfig and debug are set; channelName and products keep their defaults.
        paymentConfig = new Gson().fromJson(config, HDPaymentConfig.class);
        this.debug = isDebug;
        return false;
    }

    @Override
    protected String getExtra() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put declares JSONException, hence the catch; on failure the method falls
            // back to an empty object.
            jsonObject.put("flag", "APP");
            return jsonObject.toString();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return "{}";
    }
}
