/*
 * Unlike the real MAX rewarded ad, getInstance ignores the activity, and every load fills with a
 * MaxAd whose revenue is 0 unless a failure is taken. showAd fires onAdDisplayed and then
 * onRewardedVideoStarted back to back, with no video played.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Stand-in for AppLovin MAX's rewarded ad: not the real SDK. One instance per ad unit id; loading
 * and showing answer on the main looper (a load fails while AppLovinSdk.failNextLoads is set).
 * The tests' control: click(), reward() (the video played to its end) and close() on the ad shown.
 */
public class MaxRewardedAd {
    private static final HashMap<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;
    private MaxAd shownAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AppLovinSdk.takeLoadFailure()) {
                loadedAd = null;
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            loadedAd = new MaxAd(adUnitId);
            listener.onAdLoaded(loadedAd);
        });
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(final String placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadedAd == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError("Ad not ready"));
                return;
            }
            shownAd = loadedAd;
            loadedAd = null;
            shownAd.setPlacement(placement);
            listener.onAdDisplayed(shownAd);
            listener.onRewardedVideoStarted(shownAd);
        });
    }

    public void click() {
        listener.onAdClicked(shownAd);
    }

    public void reward() {
        listener.onRewardedVideoCompleted(shownAd);
        listener.onUserRewarded(shownAd, new MaxReward());
    }

    public void close() {
        MaxAd ad = shownAd;
        shownAd = null;
        listener.onAdHidden(ad);
    }
}
