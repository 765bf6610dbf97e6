package com.pririzo.interfaces.callback;

import java.util.HashMap;

/**
 * Ad events, broadcast by NotificationCenter to every listener registered for them. Each method
 * does nothing unless a listener overrides it.
 */
public interface AdCallbackInterface {
    default void onSplashWasShowed(String adUnitId, HashMap<String, String> extra) {}

    default void onBannerWasShowed(String adUnitId, HashMap<String, String> extra) {}

    default void onBannerWasClicked(String adUnitId, HashMap<String, String> extra) {}

    default void onNativeWasShowed(String adUnitId, HashMap<String, String> extra) {}

    default void onInterstitialWasShowed() {}

    default void onInterstitialWasClicked(String interstitialType, HashMap<String, String> extra) {}

    default void onInterstitialWasClosed(String interstitialType, HashMap<String, String> extra) {}

    default void onRewardedVideoWasShowed() {}

    default void onRewardedVideoWasClicked(String rewardedVideoType, HashMap<String, String> extra) {}

    default void onRewardedVideoWasClosed(String rewardedVideoType, HashMap<String, String> extra) {}

    /**
     * The user earned the reward.
     */
    default void onRewardedVideoWasCompleted() {}
}
