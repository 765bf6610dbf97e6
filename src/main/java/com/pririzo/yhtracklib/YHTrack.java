/*
 * Tracking plugin for the host app that forwards lifecycle, login, ad and payment callbacks to the
 * YH SDK. It receives them through BaseAppTrack and NotificationCenter and sends them on as
 * events, ad data or purchases. onCreate saves the activity used later by Login and the login
 * callbacks. onUserAgrees registers the plugin for ad and payment notifications, and onDestroy
 * removes it. Login runs through QuickLoginCallback, which may start phone binding through
 * BindPhoneCallback, and both report back through identifyUser or onLoginFailed.
 */
package com.pririzo.yhtracklib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

import java.util.HashMap;

public class YHTrack extends BaseAppTrack {
    private static final String TAG = "HG-Track";
    /**
     * Set only in onCreate, and Login and the phone-binding step use it instead of their own
     * argument, so onCreate must run before Login.
     */
    Activity mThisActivity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mThisActivity = activity;
    }

    /**
     * Logs in with the saved session, else the login dialog; QuickLoginCallback hears the result.
     */
    @Override
    public void Login(Activity activity) {
        YHInstance.getInstance().quick(mThisActivity, new QuickLoginCallback(this));
    }

    /**
     * Only the logged-in account's own user id is a login, which the host and the trackers hear;
     * other identifications (a phone) are only logged.
     */
    void identifyUser(String userId) {
        Log.d(TAG, "identifyUser: " + userId);
        // The null check guards equals. For example, with account id "42", a userId of "42"
        // notifies the host, while a phone string is only logged.
        if (userId != null && userId.equals(YHLogin.getInstance().getAccountId())) {
            NotificationCenter.getInstance().app().onLoginSucceedCallback(userId);
        }
    }

    void onLoginFailed() {
        NotificationCenter.getInstance().app().onLoginFailedCallback("login failed");
    }

    @Override
    public void onUserAgrees(Activity activity) {
        // Both registrations use the key "yhTrack", the same key onDestroy passes to unRegister.
        NotificationCenter.getInstance().register("yhTrack", (AdCallbackInterface) this);
        NotificationCenter.getInstance().register("yhTrack", (PaymentCallbackInterface) this);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        NotificationCenter.getInstance().unRegister("yhTrack");
    }

    @Override
    public void Track(String eventToken) {
        super.Track(eventToken);
        // super runs before the init check, so the base class sees the event even when the YH SDK
        // isn't initialized.
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "Track: 1 " + eventToken);
        try {
            YHEvent event = new YHEvent(eventToken);
            event.addCallbackParameter("eventId", eventToken);
            YHInstance.getInstance().trackEvent(event);
        }
        catch (Exception e) {
            Log.d(TAG, "Track: 1" + e.getMessage());
        }
    }

    @Override
    public void Track(String eventToken, String params) {
        super.Track(eventToken, params);
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "Track: 2 " + eventToken);
        try {
            YHEvent event = new YHEvent(eventToken);
            event.addCallbackParameter("eventId", eventToken);
            // The raw params string is sent as a single "param" value, unparsed.
            event.addCallbackParameter("param", params);
            YHInstance.getInstance().trackEvent(event);
        }
        catch (Exception e) {
            Log.d(TAG, "Track: 2" + e.getMessage());
        }
    }

    @Override
    public void Track(String eventToken, HashMap<String, String> attributes) {
        super.Track(eventToken, attributes);
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "Track: 3 " + eventToken);
        try{
            YHEvent event =  new YHEvent(eventToken);
            event.addCallbackParameter("eventId", eventToken);
            // A null attributes map throws in this loop; the catch logs it and no event is sent.
            for (String key : attributes.keySet()) event.addCallbackParameter(key, attributes.get(key));
            YHInstance.getInstance().trackEvent(event);
        }
        catch (Exception e) {
            Log.d(TAG, "Track: 3" + e.getMessage());
        }
    }

    @Override
    public void onSplashWasShowed(String adunitPosiID, HashMap<String, String> info) {
        Log.d(TAG, "splashShowed: ");
        // No init check here, but OnSplashs and trackAd each check YHApp.IsInit themselves, so
        // nothing is sent before initialization.
        YHSDKAdapter.OnSplashs(adunitPosiID, info);
        trackAd("splashShow");
    }

    @Override
    public void onBannerWasShowed(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "bannerWasShowed: ");
        YHSDKAdapter.OnBanners(adunitPosiID, info);
        trackAd("bannerShow");
    }

    @Override
    public void onBannerWasClicked(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "bannerWasClicked: ");
        // Click callbacks only track an event and pass no ad data to YHSDKAdapter.
        trackAd("bannerClick");
    }

    @Override
    public void onRewardedVideoWasShowed() {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasShowed: ");
        // This callback carries no ad data, so only the event is tracked; reward data goes out on
        // close.
        trackAd("rewardADShow");
    }

    @Override
    public void onRewardedVideoWasClosed(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasClosed: ");
        YHSDKAdapter.OnRewards(adunitPosiID, info);
        trackAd("rewardADClose");
    }

    @Override
    public void onRewardedVideoWasClicked(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasClicked: ");
        trackAd("rewardADClick");
    }

    @Override
    public void onInterstitialWasClicked(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasClicked: ");
        trackAd("interADClick");
    }

    @Override
    public void onInterstitialWasShowed() {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasShowed: ");
        trackAd("interADShow");
    }

    @Override
    public void onInterstitialWasClosed(String adunitPosiID, HashMap<String, String> info) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasClosed: ");
        YHSDKAdapter.OnInters(adunitPosiID, info);
        trackAd("interADClose");
    }

    @Override
    public void onNativeWasShowed(String adUnitPostID, HashMap<String, String> info) {
        Log.d(TAG, "onNativeWasShowed: ");
        YHSDKAdapter.OnNatives(adUnitPostID, info);
        trackAd("nativeADShow");
    }

    @Override
    public void TrackWithEventToken(String eventtoken, String methodname) {
        // Unlike the Track overloads, this doesn't call the base class first.
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "TrackWithEventToken: " + eventtoken);
        try {
            YHEvent event = new YHEvent(eventtoken);
            event.addCallbackParameter("eventId", eventtoken);
            YHInstance.getInstance().trackEvent(event);
        }
        catch (Exception e) {
            Log.d(TAG, "TrackWithEventToken: " + e.getMessage());
        }
    }

    /**
     * A completed purchase reaches AppLog through the YH SDK, rounded to whole currency units.
     */
    @Override
    public void onCompleteTransaction(String itemId, PaymentResult paymentResult) {
        if(!YHApp.IsInit() || paymentResult == null) return;
        // amount is read as millionths of a unit: "4990000" parses to 4 990 000, divides to 4.99
        // and rounds to 5. A non-numeric amount throws NumberFormatException out of this method.
        YHInstance.getInstance().onPurchase(paymentResult.productId, paymentResult.productName, paymentResult.channel,
                paymentResult.currencyCode, (int) Math.round(Long.parseLong(paymentResult.amount) / 1000000.0), true);
    }

    private void trackAd(String eventtoken) {
        if(!YHApp.IsInit()) return;
        Log.d(TAG, "trackAd: " + eventtoken);
        // Exceptions from building or sending the event are logged and swallowed, so an ad
        // callback never throws from here.
        try {
            YHEvent event = new YHEvent(eventtoken);
            event.addCallbackParameter("eventId", eventtoken);
            YHInstance.getInstance().trackEvent(event);
        }
        catch (Exception e) {
            Log.d(TAG, "trackAd: " + e.getMessage());
        }
    }

    /**
     * Identifies the user by id on success. Unlike QuickLoginCallback, an error is only logged and
     * the host hears no login failure.
     */
    static class IdentifyLoginCallback implements YHLoginCallback {

        final YHTrack track;

        IdentifyLoginCallback(YHTrack track) {
            this.track = track;
        }

        @Override
        public void onSuccess(YHLoginResponse data) {
            Log.d(TAG, "登录onSuccess: " + data.isBind() + " " + data.toString());
            track.identifyUser(data.getUserId());
        }

        @Override
        public void onError(Exception exception) {
            Log.e(TAG, "登录onError: " + exception.getMessage());
        }
    }

    static class QuickLoginCallback implements YHLoginCallback {

        final YHTrack track;

        QuickLoginCallback(YHTrack track) {
            this.track = track;
        }

        @Override
        public void onSuccess(YHLoginResponse data) {
            Log.d(TAG, "登录onSuccess: " + data.isBind());
            track.identifyUser(data.getUserId());
            // An already-bound account is identified twice, first by user id and then by phone. An
            // unbound account starts phone binding instead, and BindPhoneCallback supplies the phone
            // on success.
            if (data.isBind()) {
                track.identifyUser(data.getPhone());
            } else {
                // Binding starts on the UI thread of the activity saved in onCreate.
                // BindPhoneCallback keeps this callback to reach the same YHTrack.
                track.mThisActivity.runOnUiThread(() -> YHInstance.getInstance().bindPhone(track.mThisActivity, new BindPhoneCallback(this)));
            }
        }

        @Override
        public void onError(Exception exception) {
            Log.e(TAG, "登录onError: " + exception.getMessage());
            // The host only hears "login failed"; the exception message goes to the log.
            track.onLoginFailed();
        }
    }

    /**
     * This is the phone-binding callback started by QuickLoginCallback. Success identifies the user by
     * phone, and failure is only logged, with no retry.
     */
    static class BindPhoneCallback implements YHLoginCallback {

        final QuickLoginCallback parent;

        BindPhoneCallback(QuickLoginCallback parent) {
            this.parent = parent;
        }

        @Override
        public void onSuccess(YHLoginResponse data) {
            Log.d(TAG, "绑定 onSuccess: ");
            // The bound phone goes through identifyUser, which notifies the host only if it equals
            // the account id.
            parent.track.identifyUser(data.getPhone());
        }

        @Override
        public void onError(Exception exception) {
            Log.e(TAG, "绑定 onError: " + exception.getMessage());
        }
    }
}
