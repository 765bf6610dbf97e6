package com.pririzo.applovin;

import android.util.Log;

/**
 * The ad reporting's login: records the user id that the AppLovin service sets as the SDK's user
 * identifier (the AppsFlyer uid), so the ad reports are the same user's.
 */
public class MaxBI {
    private static final String TAG = "HG-MaxBI";
    private static String uid;

    public static void loginBI(String uid) {
        MaxBI.uid = uid;
        Log.d(TAG, "loginBI: " + uid);
    }
}
