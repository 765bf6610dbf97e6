// Stand-in for Adjust's IMEI plug-in (com.adjust.sdk.imei), which no registry serves here: not the real SDK.
package com.adjust.sdk.imei;

import android.util.Log;

/**
 * Switches on the reading of the device's IMEI for the Adjust SDK started after it.
 */
public class AdjustImei {
    public static void readImei() {
        Log.d("AdjustImei", "readImei: on");
    }
}
