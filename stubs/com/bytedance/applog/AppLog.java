// Stand-in for the AppLog analytics SDK (not served): not the real SDK.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in memory what it is given, for a test to read: the config of init and each reported
 * event as one line ("register wechat true", ...).
 */
public class AppLog {
    public static InitConfig config;
    public static boolean encryptAndCompress;
    public static final List<String> events = new ArrayList<>();

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    /**
     * Records one event; events before init are dropped, as nothing would send them.
     */
    public static synchronized void record(String event) {
        if (config != null) {
            events.add(event);
        }
    }
}
