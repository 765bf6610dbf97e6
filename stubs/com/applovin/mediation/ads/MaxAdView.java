/*
 * Unlike the real MAX banner, nothing is fetched or drawn and no timer ever refreshes the ad, and
 * setGravity and stopAutoRefresh only store a field that nothing reads.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin MAX's banner view: not the real SDK. loadAd answers on the main looper
 * (a failure while AppLovinSdk.failNextLoads is set); startAutoRefresh displays the loaded ad.
 * click() is the tests' control.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private String placement;
    private int gravity;
    private boolean autoRefresh;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AppLovinSdk.takeLoadFailure()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            ad = new MaxAd(adUnitId);
            ad.setPlacement(placement);
            listener.onAdLoaded(ad);
        });
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        if (ad != null) ad.setPlacement(placement);
    }

    public String getPlacement() {
        return placement;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        if (ad == null) return;
        final MaxAd shown = ad;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdDisplayed(shown));
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void click() {
        listener.onAdClicked(ad);
    }
}
