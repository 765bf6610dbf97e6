/*
 * Builds a phone-number login request from the number, the SMS code and the device UUID. params()
 * names the fields, with app and timestamp not declared here.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;

public class YHPhoneLoginRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String smsCode;
    protected String uuid;

    public YHPhoneLoginRequest(String app, String appKey, String phoneNumber, String smsCode, Context context) {
        super(app, appKey);
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
        this.uuid = Utils.getUUID(context);
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "phoneNumber", "smsCode", "uuid", "timestamp"};
    }
}
