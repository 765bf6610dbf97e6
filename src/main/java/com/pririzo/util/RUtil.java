package com.pririzo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data. init must run first.
 */
public class RUtil {
    private static RUtil instance;
    private Context context;

    public static synchronized RUtil getInstance() {
        if (instance == null) {
            instance = new RUtil();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The meta-data value of that name as text, null when the manifest has none.
     */
    public String GetMetaString(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
