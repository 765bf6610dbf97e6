/*
 * Gives one shared ILogger that writes debug, info and error messages to Android's Log under the
 * tag "YH-SDK".
 */
package com.pririzo.core.util;

import android.util.Log;

import com.pririzo.core.logger.ILogger;

public class YHFactory {
    private static final String TAG = "YH-SDK";
    private static final ILogger logger = new ILogger() {
        @Override
        public void debug(String message, Object... args) {
            Log.d(TAG, format(message, args));
        }

        @Override
        public void info(String message, Object... args) {
            Log.i(TAG, format(message, args));
        }

        @Override
        public void error(String message, Object... args) {
            Log.e(TAG, format(message, args));
        }
    };

    public static ILogger getLogger() {
        return logger;
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as it is, so a '%' in it is never read as a
        // format specifier.
        return args.length == 0 ? message : String.format(message, args);
    }
}
