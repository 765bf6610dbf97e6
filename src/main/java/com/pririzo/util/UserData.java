package com.pririzo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's own state, kept across restarts: whether ads were bought away and whether the user
 * agreed to the privacy terms; and other local values by key. init must run first.
 */
public class UserData {
    private static SharedPreferences preferences;
    private static UserData instance;
    private boolean noAds;
    private boolean agreed;

    public static synchronized void init(Context context) {
        preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        instance = null;
    }

    public static synchronized UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
            instance.noAds = preferences.getBoolean("noAds", false);
            instance.agreed = preferences.getBoolean("agreed", false);
        }
        return instance;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void writeData() {
        preferences.edit().putBoolean("noAds", noAds).putBoolean("agreed", agreed).apply();
    }

    public static void setLocalData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getLocalData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
