package com.pririzo.core.device;

public class DeviceInfo {
    /**
     * Google Play advertising id, null while unknown.
     */
    public String playAdId;
}
