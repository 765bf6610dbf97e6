/*
 * Sends the app's analytics and ad events to the Adjust SDK as a BaseAppTrack service.
 * initServiceConfig must run first to parse the AdjustConfig, because the SDK is started only from
 * onUserAgrees and reads that config. Until then isInited stays false, and every tracking method
 * returns without sending anything. Starting the SDK also publishes the instance through
 * getInstance and registers it with NotificationCenter under "adjust", a registration that
 * onDestroy removes.
 */
package com.pririzo.adjust;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.config.ServiceConfig;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.util.GsonLoader;

import java.util.HashMap;

public class AdjustTrack extends BaseAppTrack {
    private static final String TAG = "HG-AdjustTrack";
    /**
     * Assigned only in InitSDK, so getInstance returns null until the user has agreed and the SDK
     * has started.
     */
    private static AdjustTrack adjustTrack;
    private boolean isInited = false;
    private AdjustConfig adjustConfig;

    public static AdjustTrack getInstance() {
        return adjustTrack;
    }

    @Override
    public void initServiceConfig(ServiceConfig serviceConfig) {
        Log.d(TAG, "initServiceConfig: "+serviceConfig.getType());
        // Stores the parsed object in both the base-class field and the typed field, so the
        // superclass and this class share one config.
        baseTrackConfig = adjustConfig = GsonLoader.getInstance().fromJson(serviceConfig.getConfig(), AdjustConfig.class);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
    }

    private void InitSDK(Application application){
        if (isInited)
            return;
        // The flag is set before the SDK calls, so a later onUserAgrees returns at once and the
        // SDK is created only once.
        isInited = true;
        // The config's debug flag sends events to the Adjust sandbox environment; otherwise they
        // go to production.
        String environment = adjustConfig.isDebug() ? com.adjust.sdk.AdjustConfig.ENVIRONMENT_SANDBOX : com.adjust.sdk.AdjustConfig.ENVIRONMENT_PRODUCTION;
        com.adjust.sdk.AdjustConfig config = new com.adjust.sdk.AdjustConfig(application, adjustConfig.getAppToken(), environment);
        // These plugin calls are made before Adjust.onCreate, so they are in place when the SDK
        // starts.
        AdjustImei.readImei();
        AdjustOaid.readOaid();
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        adjustTrack = this;
        // Registers this object as an ad callback listener under the key that onDestroy removes.
        NotificationCenter.getInstance().register("adjust", (AdCallbackInterface) this);
        Log.d(TAG, "InitSDK: success");
    }

    @Override
    public void onUserAgrees(Activity activity) {
        super.onUserAgrees(activity);
        InitSDK(activity.getApplication());
        // The onResume override forwards only once isInited is true, so the resume that came
        // before consent was never reported; this call reports it.
        Adjust.onResume();
    }

    public boolean IsInited(){
        if (!isInited){
            Log.d(TAG, "IsInited: 未初始化");
        }
        return isInited;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (isInited)
            Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (isInited)
            Adjust.onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Unregisters before the superclass runs, using the same key as InitSDK.
        NotificationCenter.getInstance().unRegister("adjust");
        super.onDestroy(activity);
    }

    @Override
    public void Track(String eventId) {
        super.Track(eventId);
        if (!IsInited())
            return;
        Log.d(TAG, "Track: 1 "+eventId);
        // The event id is sent under the universal token and attached as the eventId callback
        // parameter, and only moregame_click switches tokens: Track("level_win") uses universal,
        // while Track("moregame_click") uses moreGameClick.
        AdjustEvent adjustEvent = new AdjustEvent(adjustConfig.getUniversal());
        if (eventId.equals("moregame_click")){
            Log.d(TAG, "Track: moregame_click :");
            adjustEvent = new AdjustEvent(adjustConfig.getMoreGameClick());
        }
        adjustEvent.addCallbackParameter("eventId", eventId);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void Track(String eventId, String eventData) {
        super.Track(eventId, eventData);
        if (!IsInited())
            return;
        Log.d(TAG, "Track: 2 "+eventId);
        AdjustEvent adjustEvent = new AdjustEvent(adjustConfig.getUniversal());
        if (eventId.equals("moregame_click")){
            Log.d(TAG, "Track: moregame_click");
            adjustEvent = new AdjustEvent(adjustConfig.getMoreGameClick());
        }
        adjustEvent.addCallbackParameter("eventId", eventId);
        // The string payload is sent as a single callback parameter named param.
        adjustEvent.addCallbackParameter("param", eventData);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void Track(String eventId, HashMap<String, String> eventValues) {
        super.Track(eventId, eventValues);
        if (!IsInited())
            return;
        Log.d(TAG, "Track: 3 "+eventId);
        // Only this map variant drops Event_GameRunTime, and it does so after the superclass has
        // already received the event.
        if (eventId.equals("Event_GameRunTime")){
            Log.d(TAG, "Track: return "+eventId);
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(adjustConfig.getUniversal());
        if (eventId.equals("moregame_click")){
            Log.d(TAG, "Track: moregame_click");
            adjustEvent = new AdjustEvent(adjustConfig.getMoreGameClick());
        }
        adjustEvent.addCallbackParameter("eventId", eventId);
        // Each map entry becomes one more callback parameter alongside eventId.
        for (String key: eventValues.keySet()) {
            adjustEvent.addCallbackParameter(key, eventValues.get(key));
        }
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onBannerWasShowed() {
        super.onBannerWasShowed();
        if (!IsInited())
            return;
        trackAd("bannerShow", adjustConfig.getBannerShow());
    }

    @Override
    public void onBannerWasClicked() {
        super.onBannerWasClicked();
        if (!IsInited())
            return;
        trackAd("bannerClick", adjustConfig.getBannerClick());
    }

    @Override
    public void onRewardedVideoWasShowed() {
        super.onRewardedVideoWasShowed();
        if (!IsInited())
            return;
        trackAd("rewardADShow", adjustConfig.getRewardAdShow());
    }

    @Override
    public void onRewardedVideoWasClosed() {
        super.onRewardedVideoWasClosed();
        if (!IsInited())
            return;
        trackAd("rewardADClose", adjustConfig.getRewardAdClose());
    }

    @Override
    public void onRewardedVideoWasClicked() {
        super.onRewardedVideoWasClicked();
        if (!IsInited())
            return;
        trackAd("rewardADClick", adjustConfig.getRewardAdClick());
    }

    @Override
    public void onInterstitialWasClicked() {
        super.onInterstitialWasClicked();
        if (!IsInited())
            return;
        trackAd("interADClick", adjustConfig.getInterAdClick());
    }

    @Override
    public void onInterstitialWasShowed() {
        super.onInterstitialWasShowed();
        if (!IsInited())
            return;
        trackAd("interADShow", adjustConfig.getInterAdShow());
    }

    @Override
    public void onInterstitialWasClosed() {
        super.onInterstitialWasClosed();
        if (!IsInited())
            return;
        trackAd("interADClose", adjustConfig.getInterAdClose());
    }

    @Override
    public void TrackWithEventToken(String eventName, String eventToken) {
        super.TrackWithEventToken(eventName, eventToken);
        if (!IsInited())
            return;
        Log.d(TAG, "TrackWithEventToken: "+eventName);
        // The token comes from the caller rather than from AdjustConfig, and the name is attached
        // as eventId.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("eventId", eventName);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Shared by the ad callbacks: name is the label sent as eventId, and eventToken is the
     * matching AdjustConfig token; it checks IsInited again, so it also returns early when called
     * from elsewhere.
     */
    private void trackAd(String name, String eventToken){
        Log.d(TAG, "trackAd: ad " + name);
        if (!IsInited())
            return;
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("eventId", name);
        Adjust.trackEvent(adjustEvent);
    }

    public void trackPurchase(long priceMicros, String currency, String orderId){
        Log.d(TAG, "trackPurchase: ");
        if (!IsInited())
            return;
        AdjustEvent adjustEvent = new AdjustEvent(adjustConfig.getPurchase());
        // Prices arrive in micro-units, and dividing by the double 1000000.0 keeps the fraction,
        // so 990000 becomes 0.99 where long division would give 0.
        adjustEvent.setRevenue(priceMicros / 1000000.0, currency);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);
    }
}
