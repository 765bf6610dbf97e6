package com.pririzo.core.util;

import android.content.Context;

public class ResUtils {
    /**
     * The id of the app's resource of that type and name, 0 when there is none.
     */
    public static int getResourseId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
