package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppLovin SDK's entry point: not the real SDK. One instance per process;
 * initializeSdk answers its listener on the main looper. failNextLoads is the tests' switch: that
 * many of the next ad loads (any format) fail.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    public static int failNextLoads = 0;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String userIdentifier;
    private String mediationProvider;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() {
        Log.i(TAG, "Mediation debugger: provider=" + mediationProvider + " user=" + userIdentifier
                + " initialized=" + initialized);
    }

    /**
     * Takes one failure off failNextLoads; true when this load is to fail.
     */
    public static synchronized boolean takeLoadFailure() {
        if (failNextLoads <= 0) return false;
        failNextLoads--;
        return true;
    }
}
