package com.pririzo.core.device;

import android.content.Context;

import com.pririzo.core.logger.ILogger;

import java.util.Map;

/**
 * Reaches optional parts by name, so that a build without them still runs.
 */
public class Reflection {

    /**
     * The logged-in token, or null when nobody is logged in or the login library is absent.
     */
    public static String getToken() {
        try {
            return (String) Class.forName("com.pririzo.loginlib.YHLogin").getMethod("token").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No IMEI plug-in ships with this build, so there are no IMEI parameters.
     */
    public static Map<String, String> getImeiParameters(Context context, ILogger logger) {
        logger.debug("no imei plug-in");
        return null;
    }

    /**
     * No OAID plug-in ships with this build, so there are no OAID parameters.
     */
    public static Map<String, String> getOaidParameters(Context context, ILogger logger) {
        logger.debug("no oaid plug-in");
        return null;
    }
}
