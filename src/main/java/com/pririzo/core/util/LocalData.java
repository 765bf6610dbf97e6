package com.pririzo.core.util;

import android.content.Context;

/**
 * Values kept across restarts in the app's shared preferences, one file per name.
 */
public class LocalData {
    public static String getUserLocalData(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setUserLocalData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
