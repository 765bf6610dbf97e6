package com.pririzo.loginlib.reqest;

/**
 * Binds a phone to the logged-in account (the token goes in the header).
 */
public class YHBindPhoneRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String smsCode;

    public YHBindPhoneRequest(String app, String appKey, String phoneNumber, String smsCode) {
        super(app, appKey);
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "phoneNumber", "smsCode", "timestamp"};
    }
}
