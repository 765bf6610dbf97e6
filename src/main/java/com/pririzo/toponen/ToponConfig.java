/*
 * Adds two splash settings, splashAdExName as an int and splashAdExParam as a string, to the base
 * ad configuration, using plain getters and setters.
 */
package com.pririzo.toponen;

import com.pririzo.config.BaseAdConfig;

public class ToponConfig extends BaseAdConfig {

    private int splashAdExName;
    private String splashAdExParam;
    public int getSplashAdExName() {
        return splashAdExName;
    }

    public void setSplashAdExName(int splashAdExName) {
        this.splashAdExName = splashAdExName;
    }

    public String getSplashAdExParam() {
        return splashAdExParam;
    }

    public void setSplashAdExParam(String splashAdExParam) {
        this.splashAdExParam = splashAdExParam;
    }
}
