/*
 * Holds the AppsFlyer settings parsed from JSON: the shared tracking settings plus an IMEI
 * collection flag that defaults to true.
 */
package com.pririzo.appsflyer;

import com.pririzo.config.BaseTrackConfig;

public class AppsFlyerConfig extends BaseTrackConfig {
    private boolean collectImei = true;

    public boolean isCollectImei() {
        return collectImei;
    }

    public void setCollectImei(boolean collectImei) {
        this.collectImei = collectImei;
    }
}
