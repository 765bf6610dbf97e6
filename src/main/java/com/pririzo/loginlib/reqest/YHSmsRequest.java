/*
 * Signed request that carries the phone number and this installation's UUID; both are signed along
 * with app and timestamp.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;

/**
 * Asks the login service to text a code to the phone.
 */
public class YHSmsRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String uuid;

    public YHSmsRequest(Context context, String app, String appKey, String phoneNumber) {
        super(app, appKey);
        this.phoneNumber = phoneNumber;
        // Reading the UUID creates and stores it on first use.
        this.uuid = Utils.getUUID(context);
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "phoneNumber", "uuid", "timestamp"};
    }
}
