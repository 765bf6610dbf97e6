package com.pririzo.core.util;

import android.content.Context;

public class ResUtils {
    /**
     * The id of the app's resource of that type and name, 0 when there is none (or no name, as
     * ExternalPayment's icon).
     */
    public static int getResourseId(Context context, String type, String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
