package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's settings: not the real SDK.
 */
public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
