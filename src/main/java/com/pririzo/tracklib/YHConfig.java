package com.pririzo.tracklib;

import android.content.Context;

/**
 * The YH SDK's settings. environment "sandbox" selects the test hosts.
 */
public class YHConfig {
    public Context context;
    public String appId;
    public String key;
    public String environment;

    public YHConfig(Context context, String appId, String key, String environment) {
        this.context = context;
        this.appId = appId;
        this.key = key;
        this.environment = environment;
    }
}
