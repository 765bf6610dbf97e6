package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;

/**
 * Checks a saved token; the reply is the account it belongs to.
 */
public class YHTokenRequest extends YHBaseRequest {
    protected String token;
    protected String uuid;

    public YHTokenRequest(String app, String appKey, String token, Context context) {
        super(app, appKey);
        this.token = token;
        this.uuid = Utils.getUUID(context);
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "token", "uuid", "timestamp"};
    }
}
