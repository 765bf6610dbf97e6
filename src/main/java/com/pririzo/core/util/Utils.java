/*
 * Gives three device identifiers: a random UUID made once per installation and stored through
 * LocalData under file "device" and key "uuid", the platform's ANDROID_ID, and the wlan0 MAC
 * address as colon-separated hex.
 */
package com.pririzo.core.util;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.UUID;

public class Utils {

    /**
     * This installation's id: made once, then kept in local data.
     */
    public static synchronized String getUUID(Context context) {
        // The method is synchronized so two first calls can't each store a different id; the null
        // default means no id has been stored yet.
        String uuid = LocalData.getUserLocalData(context, "device", "uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            LocalData.setUserLocalData(context, "device", "uuid", uuid);
        }
        return uuid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The wlan0 hardware address as "aa:bb:...", or null when it can't be read.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, with a colon before every byte but
                // the first, so bytes 0x0a and 0xff give "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
