/*
 * Base class for trackers. It parses the shared tracker settings into BaseTrackConfig, gives every
 * Track form a logging default, and turns each argument-taking ad event into a no-argument hook
 * that a concrete tracker overrides. Because it implements the ad, app and payment callback
 * interfaces, one tracker object can be registered for all three kinds of event.
 */
package com.pririzo.baseservice;

import android.app.Activity;
import android.util.Log;

import com.pririzo.config.BaseTrackConfig;
import com.pririzo.config.ServiceConfig;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.AppCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.util.GsonLoader;

import java.util.HashMap;

/**
 * A tracker. It hears ad, login and payment events once it registers itself with
 * NotificationCenter; each ad event's argument form calls its bare form, so a tracker may override
 * either.
 */
public abstract class BaseAppTrack extends BaseService
        implements AdCallbackInterface, AppCallbackInterface, PaymentCallbackInterface {
    private static final String TAG = "HG-BaseAppTrack";
    protected BaseTrackConfig baseTrackConfig;

    @Override
    public void initServiceConfig(ServiceConfig serviceConfig) {
        // Keys beyond appId and debug are ignored in this object.
        baseTrackConfig = GsonLoader.getInstance().fromJson(serviceConfig.getConfig(), BaseTrackConfig.class);
    }

    /**
     * Logs the player in, for a tracker that offers a login.
     */
    public void Login(Activity activity) {
    }

    /**
     * Each Track form only logs here. BridgeActivity sends every host event to every tracker, so a
     * tracker that overrides nothing just logs the events.
     */
    public void Track(String eventId) {
        Log.d(TAG, "Track: " + eventId);
    }

    public void Track(String eventId, String eventData) {
        Log.d(TAG, "Track: " + eventId + " " + eventData);
    }

    public void Track(String eventId, HashMap<String, String> eventValues) {
        Log.d(TAG, "Track: " + eventId + " " + eventValues);
    }

    public void TrackWithEventToken(String eventId, String eventToken) {
        Log.d(TAG, "TrackWithEventToken: " + eventId + " " + eventToken);
    }

    public void onBannerWasShowed() {
    }

    public void onBannerWasClicked() {
    }

    public void onInterstitialWasClicked() {
    }

    public void onInterstitialWasClosed() {
    }

    public void onRewardedVideoWasClicked() {
    }

    public void onRewardedVideoWasClosed() {
    }

    /**
     * The ad unit id and extra map are dropped on the way to the bare hook. A tracker that needs
     * them overrides this form, and its bare hook then runs only if it calls super.
     */
    @Override
    public void onBannerWasShowed(String adUnitId, HashMap<String, String> extra) {
        onBannerWasShowed();
    }

    @Override
    public void onBannerWasClicked(String adUnitId, HashMap<String, String> extra) {
        onBannerWasClicked();
    }

    @Override
    public void onInterstitialWasClicked(String interstitialType, HashMap<String, String> extra) {
        onInterstitialWasClicked();
    }

    @Override
    public void onInterstitialWasClosed(String interstitialType, HashMap<String, String> extra) {
        onInterstitialWasClosed();
    }

    @Override
    public void onRewardedVideoWasClicked(String rewardedVideoType, HashMap<String, String> extra) {
        onRewardedVideoWasClicked();
    }

    @Override
    public void onRewardedVideoWasClosed(String rewardedVideoType, HashMap<String, String> extra) {
        onRewardedVideoWasClosed();
    }
}
