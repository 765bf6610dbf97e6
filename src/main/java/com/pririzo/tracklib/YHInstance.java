/*
 * A lazily created singleton that needs onCreate before events can be sent. onCreate stores the
 * config, sets debug mode from the environment "sandbox", and initializes login and payment. It
 * also starts the heartbeat and loads the AppLog adapter by class name when that class exists.
 * After that, trackEvent builds a JSON body from the config, the UUID, the account id and the
 * channel, and posts it to the heartbeat's base URL. The ad hooks turn their data into events
 * through trackAd. New accounts and purchases are also reported to the adapter when it is loaded.
 */
package com.pririzo.tracklib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pririzo.core.YHUtils;
import com.pririzo.core.util.Utils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.paylib.YHPayment;
import com.pririzo.tracklib.external.RangersAppLogAdapterInterface;
import com.pririzo.tracklib.network.HTTPTools;
import com.pririzo.tracklib.network.HttpDataResponse;
import com.pririzo.tracklib.network.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * The YH SDK's core: starts login, payment, the heartbeat and the AppLog adapter, sends events to
 * the tracker and forwards ads to it.
 */
public class YHInstance {
    private static String TAG = "YH-Instance";
    private static YHInstance instance;
    private YHConfig yhConfig;
    /**
     * The AppLog adapter, null when it is not in this build.
     */
    private RangersAppLogAdapterInterface appLog;

    public static synchronized YHInstance getInstance() {
        if (instance == null) {
            instance = new YHInstance();
        }
        return instance;
    }

    public void onCreate(YHConfig config) {
        this.yhConfig = config;
        // Only the exact string "sandbox" turns debug on; null or any other value means
        // production.
        boolean debug = "sandbox".equals(config.environment);
        YHLogin.getInstance().setDebug(debug);
        YHLogin.getInstance().init(config.appId, config.key, config.context);
        YHPayment.getInstance().init(config.appId, config.key, config.context, debug);
        YHHeart.getInstance().getInterval();
        // The heartbeat gets the context as an Activity when it is one, and null otherwise.
        YHHeart.getInstance().onStart(config.context instanceof Activity ? (Activity) config.context : null);
        // The adapter is loaded by reflection only when its class is in the build; a null result
        // leaves appLog null, and every AppLog call below is skipped.
        Class adapter = YHUtils.loadClass("com.pririzo.rangersapploglib.YHRangersAppLog");
        if (adapter != null) {
            try {
                appLog = (RangersAppLogAdapterInterface) adapter.newInstance();
                // If construction or createSDK throws, the error is only logged; appLog may
                // already be set even though createSDK failed.
                appLog.createSDK(config.context, config.appId, getChannel(config.context), debug);
            } catch (Exception e) {
                Log.e(TAG, "AppLog adapter: " + e.getMessage());
            }
        }
        Log.d(TAG, "onCreate: " + config.appId + " " + config.environment);
    }

    public YHConfig getYhConfig() {
        return yhConfig;
    }

    /**
     * Sends the event to the tracker; dropped before onCreate.
     */
    public void trackEvent(YHEvent event) {
        if (yhConfig == null) {
            Log.d(TAG, "trackEvent before onCreate: " + event.getName());
            return;
        }
        // The timestamp is Unix time in seconds, so 1234567 ms becomes 1234.
        JsonObject body = new JsonObject();
        body.addProperty("app", yhConfig.appId);
        body.addProperty("event", event.getName());
        body.addProperty("uuid", Utils.getUUID(yhConfig.context));
        // addProperty turns a null account id into JSON null, so events sent before login still go
        // out.
        body.addProperty("userId", YHLogin.getInstance().getAccountId());
        body.addProperty("channel", getChannel(yhConfig.context));
        body.addProperty("timestamp", System.currentTimeMillis() / 1000);
        body.add("params", event.paramsJson());
        HTTPTools.post(YHHeart.getInstance().getBaseUrl() + "/api/game/v1/event/track", body.toString(), new HttpDataResponse<Result<JsonElement>>() {
            @Override
            public void onSuccess(Result<JsonElement> data) {
                // A reply that is not a success is only logged, and nothing is retried.
                if (!data.isSuccess()) {
                    Log.e(TAG, "trackEvent " + event.getName() + ": " + data.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "trackEvent " + event.getName() + ": " + e.getMessage());
            }
        });
    }

    /**
     * Logs in with the saved session, else through the login dialog. A new account is reported
     * to AppLog as a registration.
     */
    public void quick(Activity activity, YHLoginCallback callback) {
        YHLogin.getInstance().quickLogin(activity, new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse response) {
                // A registration is reported only when this login created the account and the
                // adapter is loaded; the caller's callback runs either way, after the report.
                if (response.isNewAccount() && appLog != null) {
                    appLog.onEventRegister();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Opens the binding dialog; success hands on the account, with its phone.
     */
    public void bindPhone(Activity activity, YHLoginCallback callback) {
        YHLogin.getInstance().bindPhone(activity, new YHCallback() {
            @Override
            public void onSuccess(String phone) {
                // The phone passed in is not used; the caller gets the whole account from YHLogin
                // instead.
                callback.onSuccess(YHLogin.getInstance().getLoginResponse());
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * The channel the app ships: the manifest's meta-data "channel", else "default".
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both null checks matter: an app without meta-data has a null metaData, and the key
            // may be missing. A value that is not a string is turned into text, so 7 becomes "7".
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getChannel: " + e.getMessage());
        }
        return "default";
    }

    /**
     * A completed (or failed) purchase, reported to AppLog.
     */
    public void onPurchase(String productId, String productName, String channel, String currency, int amount, boolean success) {
        if (appLog != null) {
            // The purchase is recorded as one "purchase" of type "product"; the amount and the
            // success flag pass through unchanged.
            appLog.onEventPurchase("purchase", "product", productName, productId, 1, channel, currency, success, amount);
        }
    }

    public void onReward(String adposid, HashMap<String, String> data) {
        // The reward is tracked like the other ad types before the adapter is told the ad
        // finished.
        trackAd("ad_reward", adposid, data);
        // a rewarded ad has played to its end
        if (appLog != null) {
            appLog.adShowEnd(adposid);
        }
    }

    public void onBanner(String adposid, HashMap<String, String> data) {
        trackAd("ad_banner", adposid, data);
    }

    public void onInter(String adposid, HashMap<String, String> data) {
        trackAd("ad_inter", adposid, data);
    }

    public void onSplash(String adposid, HashMap<String, String> data) {
        trackAd("ad_splash", adposid, data);
    }

    public void onNative(String adposid, HashMap<String, String> data) {
        trackAd("ad_native", adposid, data);
    }

    private void trackAd(String name, String adposid, HashMap<String, String> data) {
        YHEvent event = new YHEvent(name);
        event.addCallbackParameter("adposid", adposid);
        // adposid is added first, so a data entry keyed "adposid" overwrites it in place; data
        // must be non-null.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        trackEvent(event);
    }
}
