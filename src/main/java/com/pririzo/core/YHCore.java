package com.pririzo.core;

import android.content.Context;

import com.pririzo.core.device.DeviceInfo;

/**
 * Holds what the SDK knows of this device, read once per process.
 */
public class YHCore {
    private static YHCore instance;
    private DeviceInfo deviceInfo;

    public static synchronized YHCore getInstance() {
        if (instance == null) {
            instance = new YHCore();
        }
        return instance;
    }

    public DeviceInfo getDeviceInfoObject(Context context, String playAdId) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // An empty id means the advertising id is unknown.
        if (playAdId != null && !playAdId.isEmpty()) {
            deviceInfo.playAdId = playAdId;
        }
        return deviceInfo;
    }

    /**
     * Random accounts (a new identity on every login) are not switched on in this build.
     */
    public boolean isRandomAccount() {
        return false;
    }
}
