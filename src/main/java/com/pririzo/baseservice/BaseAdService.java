/*
 * Base class for ad services. It parses its own slice of services.json into a BaseAdConfig and
 * leaves showing, hiding and readiness checks of banners, interstitials, rewarded and native ads
 * to subclasses. Subclasses report ad events through protected helpers, and each helper forwards
 * its event to NotificationCenter's ad listener.
 */
package com.pririzo.baseservice;

import android.app.Activity;

import com.pririzo.config.BaseAdConfig;
import com.pririzo.config.ServiceConfig;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.util.GsonLoader;

import java.util.HashMap;

/**
 * An ad service. Its ad events go to every ad listener of NotificationCenter: the trackers and
 * the host.
 */
public abstract class BaseAdService extends BaseService {
    /**
     * Null until initServiceConfig runs. A subclass that overrides initServiceConfig without
     * calling super keeps it null.
     */
    protected BaseAdConfig baseAdConfig;

    @Override
    public void initServiceConfig(ServiceConfig serviceConfig) {
        // Gson maps the service's config element onto BaseAdConfig's fields by name. Keys it does
        // not know are ignored, and missing ones stay false or null.
        baseAdConfig = GsonLoader.getInstance().fromJson(serviceConfig.getConfig(), BaseAdConfig.class);
    }

    /**
     * BridgeActivity passes its isCreate flag here as visible and its ad config string as
     * placement.
     */
    public abstract void showBanner(boolean visible, String placement, Activity activity);

    public abstract void hideBanner(Activity activity);

    public abstract void showInterstitialAdForTag(String tag, Activity activity);

    /**
     * The bridge asks this before each show and hands the show to the first service that answers
     * true. So a show call only reaches a service that has just answered true for that tag.
     */
    public abstract boolean isInterstitialAdAvailableForTag(String tag, Activity activity);

    public abstract void showIncentivizedAdForTag(String tag, Activity activity);

    public abstract boolean isIncentivizedAdAvailableForTag(String tag, Activity activity);

    public abstract void ShowAdDebugger();

    public abstract void showNativeAd(String tag, int showNativeAdAtOnce, Activity activity);

    public abstract boolean isNativeAdReady(Activity activity);

    public abstract void hideNativeAd(Activity activity);

    protected void onBannerWasShowed(String adUnitId, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onBannerWasShowed(adUnitId, extra);
    }

    protected void onBannerWasClicked(String adUnitId, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onBannerWasClicked(adUnitId, extra);
    }

    /**
     * The shown and completed events carry no ad unit or extra data, unlike the click and close
     * events.
     */
    protected void onInterstitialWasShowed() {
        NotificationCenter.getInstance().ad().onInterstitialWasShowed();
    }

    protected void onInterstitialWasClicked(String interstitialType, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onInterstitialWasClicked(interstitialType, extra);
    }

    protected void onInterstitialWasClosed(String interstitialType, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onInterstitialWasClosed(interstitialType, extra);
    }

    protected void onRewardedVideoWasShowed() {
        NotificationCenter.getInstance().ad().onRewardedVideoWasShowed();
    }

    protected void onRewardedVideoWasClicked(String rewardedVideoType, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onRewardedVideoWasClicked(rewardedVideoType, extra);
    }

    protected void onRewardedVideoWasClosed(String rewardedVideoType, HashMap<String, String> extra) {
        NotificationCenter.getInstance().ad().onRewardedVideoWasClosed(rewardedVideoType, extra);
    }

    protected void onRewardedVideoWasCompleted() {
        NotificationCenter.getInstance().ad().onRewardedVideoWasCompleted();
    }
}
