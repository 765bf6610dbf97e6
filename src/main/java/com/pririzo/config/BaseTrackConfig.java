package com.pririzo.config;

/**
 * Settings every tracker has; its own config class adds the rest.
 */
public class BaseTrackConfig {
    private String appId;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }
}
