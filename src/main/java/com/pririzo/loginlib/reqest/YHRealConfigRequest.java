/*
 * Signed request whose signature covers only app and timestamp, the fields YHBaseRequest holds.
 */
package com.pririzo.loginlib.reqest;

/**
 * Asks for the game's real-name config.
 */
public class YHRealConfigRequest extends YHBaseRequest {

    public YHRealConfigRequest(String app, String appKey) {
        super(app, appKey);
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "timestamp"};
    }
}
