package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

/**
 * Stand-in for TopOn's splash ad: not the real SDK. A load takes loadMillis on the main looper and
 * fills, answers no-ad while noFill is set, and reports a timeout at the fetch timeout when it
 * takes longer. show puts a plain view of the local extra's size in the container. The tests' control: noFill, loadMillis,
 * onScreen (the splash being shown) and its click() and close().
 */
public class ATSplashAd {
    public static boolean noFill = false;
    public static long loadMillis = 100;
    public static ATSplashAd onScreen;

    private final Context context;
    private final String placementId;
    private final int fetchAdTimeout;
    private ATSplashAdListener listener;
    private Map<String, Object> localExtra;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout,
                      String defaultAdSourceConfig) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.fetchAdTimeout = fetchAdTimeout;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The code only clears these listeners.
     */
    public void setAdDownloadListener(Object listener) {
    }

    public void setAdSourceStatusListener(Object listener) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        Handler handler = new Handler(Looper.getMainLooper());
        if (loadMillis > fetchAdTimeout) {
            handler.postDelayed(() -> {
                if (listener != null) listener.onAdLoadTimeout();
            }, fetchAdTimeout);
            return;
        }
        handler.postDelayed(() -> {
            if (listener == null) return;
            if (noFill) {
                listener.onNoAdError(new AdError("4001", "no fill for " + placementId));
                return;
            }
            ready = true;
            listener.onAdLoaded(false);
        }, loadMillis);
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready) return;
        ready = false;
        // The ad's view takes the size the code put in the local extra.
        container.addView(new View(context), new ViewGroup.LayoutParams(
                (Integer) localExtra.get("key_width"), (Integer) localExtra.get("key_height")));
        onScreen = this;
        listener.onAdShow(new ATAdInfo(placementId));
    }

    public void click() {
        listener.onAdClick(new ATAdInfo(placementId));
    }

    public void close() {
        onScreen = null;
        listener.onAdDismiss(new ATAdInfo(placementId), new ATSplashAdExtraInfo());
    }
}
