// Stand-in for AppsFlyer's ad-revenue module (com.appsflyer.adrevenue), which no registry serves here: not the real SDK.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad revenue reporting. initialize keeps the module built for the app; each logAdRevenue is kept
 * in order in logged() (nothing is sent), and is refused before initialize.
 */
public class AppsFlyerAdRevenue {
    private static final String TAG = "AppsFlyerAdRevenue";
    private static AppsFlyerAdRevenue instance;
    private static final List<Map<String, Object>> logged = new ArrayList<>();
    private final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    Double revenue, Map<String, String> additionalParameters) {
        if (instance == null) {
            Log.e(TAG, "logAdRevenue: not initialized");
            return;
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("network", monetizationNetwork);
        entry.put("mediation", mediationNetwork);
        entry.put("currency", currency.getCurrencyCode());
        entry.put("revenue", revenue);
        entry.put("parameters", new HashMap<>(additionalParameters));
        synchronized (logged) {
            logged.add(entry);
        }
        Log.d(TAG, "logAdRevenue: " + entry + " (" + instance.application.getPackageName() + ")");
    }

    /**
     * What logAdRevenue was given, oldest first.
     */
    public static List<Map<String, Object>> logged() {
        synchronized (logged) {
            return new ArrayList<>(logged);
        }
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }
}
