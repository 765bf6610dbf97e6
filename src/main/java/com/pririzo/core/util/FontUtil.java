/*
 * Loads fonts from the app's assets by name and keeps each one in a static map, so each font file
 * is read at most once per process.
 */
package com.pririzo.core.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {
    /**
     * Only the synchronized getTypeface reads or writes this map, which guards it.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * The font assets/fonts/NAME.ttf, loaded once.
     */
    public static synchronized Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
