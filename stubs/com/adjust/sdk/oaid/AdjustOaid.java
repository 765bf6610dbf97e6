// Stand-in for Adjust's OAID plug-in (com.adjust.sdk.oaid), which no registry serves here: not the real SDK.
package com.adjust.sdk.oaid;

import android.util.Log;

/**
 * Switches on the reading of the device's OAID for the Adjust SDK started after it.
 */
public class AdjustOaid {
    public static void readOaid() {
        Log.d("AdjustOaid", "readOaid: on");
    }
}
