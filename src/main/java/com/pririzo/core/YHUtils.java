package com.pririzo.core;

import android.app.Activity;
import android.widget.Toast;

import java.util.regex.Pattern;

public class YHUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Shows a short toast on the activity's UI thread, so any thread may call it.
     */
    public static void ToastShow(Activity activity, String msg) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobilePhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * The class of that name, or null when it is not in this build.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
