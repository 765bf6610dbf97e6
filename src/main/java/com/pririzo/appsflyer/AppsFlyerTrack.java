/*
 * Bridges the game's login, ad and payment callbacks to the AppsFlyer SDK. The calls must come in
 * order: initServiceConfig parses the JSON config, onApplicationCreate obtains the AppsFlyerLib
 * singleton and sets up ad revenue logging, and onCreate configures, initializes and starts the
 * SDK. onCreate then registers this object with NotificationCenter under the key "appsflyer" as
 * ad, app and payment callback. Ad shows, clicks and closes become af_ad_view, af_ad_click and ad
 * revenue logs, logins become af_login and completed purchases become af_purchase, all logged
 * against the activity stored in onCreate; onDestroy removes the registrations.
 */
package com.pririzo.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.pririzo.AppActivity;
import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.config.PaymentResult;
import com.pririzo.config.ServiceConfig;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.AppCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.util.GsonLoader;
import com.pririzo.util.UserData;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AppsFlyerTrack extends BaseAppTrack {

    private static final String TAG = "HG-AppsFlyerTrack";

    /**
     * Last attribution map delivered by onConversionDataSuccess; stays null until the SDK reports
     * success.
     */
    Map<String, Object> conversionData = null;
    /**
     * Set in onApplicationCreate; every other method dereferences it, so that callback must run
     * before them.
     */
    AppsFlyerLib appsflyer;
    AppsFlyerConfig appsFlyerConfig;
    private Activity activity;



    @Override
    public void initServiceConfig(ServiceConfig config) {
        Log.d(TAG, "initServiceConfig: " + config.getType());
        // The parsed object is stored in both the base-class field and this class's field, so both
        // read one config; onCreate throws if this has not run first.
        baseTrackConfig = appsFlyerConfig = GsonLoader.getInstance().fromJson(config.getConfig(), AppsFlyerConfig.class);
    }


    @Override
    public void onApplicationCreate(Application application) {
        appsflyer = AppsFlyerLib.getInstance();
        AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(application).build());
        // No activity has been stored yet at this point; onCreate calls setUid again once the
        // activity field is set.
        setUid();
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        Log.d(TAG, "onCreate: " + appsFlyerConfig.getAppId());
        this.activity = activity;
        if (appsFlyerConfig.isDebug()) {
            Log.d(TAG, "onCreate: debug on");
            appsflyer.setDebugLog(true);
            appsflyer.setLogLevel(AFLogger.LogLevel.DEBUG);
        }

        // Zero removes the minimum gap between two counted sessions.
        appsflyer.setMinTimeBetweenSessions(0);

        // Only a true flag is passed to the SDK; when the config says false the SDK's own setting
        // is left as it is.
        if (appsFlyerConfig.isCollectImei()) {
            appsflyer.setCollectIMEI(appsFlyerConfig.isCollectImei());
        }

        // Advertising identifiers are disabled in every case, whatever the config holds.
        appsflyer.setDisableAdvertisingIdentifiers(true);
        // init must come before start below; the listener receives attribution results later, on
        // the SDK's schedule.
        appsflyer.init(appsFlyerConfig.getAppId(), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                // requireNonNull throws NullPointerException when af_status is missing, so such a
                // map is neither forwarded to native code nor stored.
                String status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                // The status string goes to native code under the same key, e.g. "Non-organic".
                AppActivity.appActivity().SetKeyValue2NativeCode("af_status", status);
                // Only the exact string "Non-organic" leads to the first-launch check, and
                // is_first_launch must then be present or requireNonNull throws; any other status
                // is logged as organic.
                if (status.equals("Non-organic")) {
                    if (Objects.requireNonNull(conversionData.get("is_first_launch")).toString().equals("true")) {
                        Log.d(TAG, "Conversion: First Launch");
                    } else {
                        Log.d(TAG, "Conversion: Not First Launch");
                    }
                } else {
                    Log.d(TAG, "Conversion: This is an organic install.");
                }
                // Stored only after the checks above pass, replacing any earlier map.
                AppsFlyerTrack.this.conversionData = conversionData;
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG, "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        },activity);

        appsflyer.start(activity);

        // The UID is cached in UserData here whenever the SDK returns a non-empty one.
        setUid();
        // All three interfaces share the one key that unRegister uses in onDestroy.
        NotificationCenter.getInstance().register("appsflyer", (AdCallbackInterface) this);
        NotificationCenter.getInstance().register("appsflyer", (AppCallbackInterface) this);
        NotificationCenter.getInstance().register("appsflyer", (PaymentCallbackInterface) this);

    }

    /**
     * Reads the AppsFlyer UID for the stored activity and saves it under appsflyer_uid; a null or
     * empty UID is only logged, so a value saved earlier is kept.
     */
    private void setUid() {
        String uid = appsflyer.getAppsFlyerUID(activity);
        Log.d(TAG,"appsflyer_uid: "+uid);
        if (uid != null && !uid.equals("")) {
            UserData.setLocalData("appsflyer_uid",uid);
        }
    }

    @Override
    public void onLoginSucceedCallback(String loginType) {
        // The login type is not sent; the event carries no values.
        appsflyer.logEvent(activity, "af_login", null);
    }

    @Override
    public void onLoginFailedCallback(String errorMsg) {
        // A failed login is not a login: af_login is logged on success only.
    }

    @Override
    public void onSplashWasShowed(String adUnitId, HashMap<String, String> extra) {
        // Splash shows are logged with the APP_OPEN ad type for both the view event and the
        // revenue log.
        trackADView(adUnitId, AppsFlyerAdNetworkEventType.APP_OPEN.toString(), extra);
        trackAdRevenue(adUnitId, AppsFlyerAdNetworkEventType.APP_OPEN.toString(), extra);
    }

    @Override
    public void onBannerWasShowed(String adUnitId, HashMap<String, String> extra) {
        trackADView(adUnitId, AppsFlyerAdNetworkEventType.BANNER.toString(), extra);
        trackAdRevenue(adUnitId, AppsFlyerAdNetworkEventType.BANNER.toString(), extra);
    }
    /**
     * Native ad shows are neither logged as views nor revenue.
     */
    @Override
    public void onNativeWasShowed(String adUnitId, HashMap<String, String> extra) {

    }

    @Override
    public void onBannerWasClicked(String adUnitId, HashMap<String, String> extra) {
        trackADClick(adUnitId, AppsFlyerAdNetworkEventType.BANNER.toString(), extra);
    }

    @Override
    public void onRewardedVideoWasShowed() {

    }

    @Override
    public void onRewardedVideoWasClosed(String rewardedVideoType, HashMap<String, String> extra) {
        // The show callbacks for rewarded and interstitial ads take no arguments, so their view
        // and revenue are logged on close, when the extra map is available.
        trackADView(rewardedVideoType, AppsFlyerAdNetworkEventType.REWARDED.toString(), extra);
        trackAdRevenue(rewardedVideoType, AppsFlyerAdNetworkEventType.REWARDED.toString(), extra);
    }

    @Override
    public void onRewardedVideoWasClicked(String rewardedVideoType, HashMap<String, String> extra) {
        trackADClick(rewardedVideoType, AppsFlyerAdNetworkEventType.REWARDED.toString(), extra);
    }

    @Override
    public void onInterstitialWasShowed() {

    }

    @Override
    public void onInterstitialWasClicked(String interstitialType, HashMap<String, String> extra) {
        trackADClick(interstitialType, AppsFlyerAdNetworkEventType.INTERSTITIAL.toString(), extra);
    }

    @Override
    public void onInterstitialWasClosed(String interstitialType, HashMap<String, String> extra) {
        trackADView(interstitialType, AppsFlyerAdNetworkEventType.INTERSTITIAL.toString(), extra);
        trackAdRevenue(interstitialType, AppsFlyerAdNetworkEventType.INTERSTITIAL.toString(), extra);
    }

    /**
     * adID is not used; with a null extra the af_ad_click event is still logged, with an empty
     * value map.
     */
    private void trackADClick(String adID, String adType, HashMap<String, String> extra) {
        Map<String, Object> eventValue = new HashMap<>();
        if (extra != null) {
            eventValue.put("af_adrev_ad_type", adType);
            eventValue.put("af_adrev_ad_size", extra.get("publisher_revenue"));
            // The mediated network is always the library's applovinmax constant, not taken from
            // extra.
            eventValue.put("af_adrev_mediated_network_name", MediationNetwork.applovinmax);
            eventValue.put("af_adrev_network_name", extra.get("network_type"));
            eventValue.put("af_adrev_placement_id", extra.get("network_placement_id"));
        }
        appsflyer.logEvent(activity, "af_ad_click", eventValue);
    }

    /**
     * Builds the same value map as trackADClick but logs it as af_ad_view; adID is not used.
     */
    private void trackADView(String adID, String adType, HashMap<String, String> extra) {
        // af_ad_view 广告展示
        // af_ad_click 广告点击
        Map<String, Object> eventValue = new HashMap<>();
        if (extra != null) {
            eventValue.put("af_adrev_ad_type", adType);
            eventValue.put("af_adrev_ad_size", extra.get("publisher_revenue"));
            eventValue.put("af_adrev_mediated_network_name", MediationNetwork.applovinmax);
            eventValue.put("af_adrev_network_name", extra.get("network_type"));
            eventValue.put("af_adrev_placement_id", extra.get("network_placement_id"));
        }
        appsflyer.logEvent(activity, "af_ad_view", eventValue);
    }

    /**
     * extra must not be null here, unlike the view and click helpers, and its publisher_revenue
     * must parse as a double: "0.0025" becomes 0.0025, while a missing or non-numeric value makes
     * Double.valueOf throw.
     */
    private void trackAdRevenue(String adID, String adType, HashMap<String, String> extra) {
        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("country", extra.get("currency"));
        additionalParameters.put("ad_unit", extra.get("adunit_id"));
        additionalParameters.put("ad_type", adType);
        additionalParameters.put("placement", extra.get("network_placement_id"));
        // Revenue is always reported in the currency of Locale.US, which is USD.
        AppsFlyerAdRevenue.logAdRevenue(extra.get("network_type"), MediationNetwork.applovinmax,
                Currency.getInstance(Locale.US), Double.valueOf(extra.get("publisher_revenue")), additionalParameters);
    }

    /**
     * Passed only with af_purchase, so just purchase events log their delivery result.
     */
    AppsFlyerRequestListener appsFlyerRequestListener = new AppsFlyerRequestListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "logEvent onSuccess: ");
        }

        @Override
        public void onError(int code, String message) {
            Log.d(TAG, "logEvent onError: " + code + " " + message);
        }
    };

    @Override
    public void onCompleteTransaction(String itemId, PaymentResult paymentResult) {
        // A null result logs nothing; itemId is not used in the event.
        if (paymentResult!=null) {
            Log.d(TAG, "onCompleteTransaction: " + paymentResult.productId);

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_currency", paymentResult.currencyCode);
            eventValue.put("af_revenue", paymentResult.amount);
            eventValue.put("af_content_id", paymentResult.productId);
            eventValue.put("af_content_type", paymentResult.productType);
            eventValue.put("af_order_id", paymentResult.orderId);
            appsflyer.logEvent(activity, "af_purchase", eventValue,appsFlyerRequestListener);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // One unRegister call with the shared key drops all three registrations made in onCreate.
        NotificationCenter.getInstance().unRegister("appsflyer");
    }
    /**
     * Failed transactions are not reported to AppsFlyer.
     */
    @Override
    public void onFailedTransaction(String itemId, PaymentResult paymentData){
    }

}
