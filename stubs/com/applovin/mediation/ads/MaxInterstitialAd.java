package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin MAX's interstitial: not the real SDK. Loading and showing answer on the
 * main looper (a load fails while AppLovinSdk.failNextLoads is set). The tests' control: onScreen
 * is the interstitial being shown, click() and close() act on it.
 */
public class MaxInterstitialAd {
    public static MaxInterstitialAd onScreen;

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private MaxAd shownAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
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
            onScreen = this;
            listener.onAdDisplayed(shownAd);
        });
    }

    public void click() {
        listener.onAdClicked(shownAd);
    }

    public void close() {
        MaxAd ad = shownAd;
        shownAd = null;
        onScreen = null;
        listener.onAdHidden(ad);
    }
}
