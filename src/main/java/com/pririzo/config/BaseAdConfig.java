/*
 * Holds one ad service's settings as Gson fills them from its entry in services.json. It has only
 * getters, so the values are fixed once parsed.
 */
package com.pririzo.config;

/**
 * An ad service's switches and ad unit ids; an ad format that is not opened is never loaded.
 */
public class BaseAdConfig {
    /**
     * Field names must match the JSON keys. An absent switch reads false and an absent id reads
     * null.
     */
    private boolean debug;
    private boolean openBannerAd;
    private boolean openInterstitialAd;
    private boolean openRewardAd;
    private String bannerAdId;
    private String interstitialAdId;
    private String rewardAdId;
    private String splashAdId;

    public boolean isDebug() {
        return debug;
    }

    public boolean isOpenBannerAd() {
        return openBannerAd;
    }

    public boolean isOpenInterstitialAd() {
        return openInterstitialAd;
    }

    public boolean isOpenRewardAd() {
        return openRewardAd;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public String getRewardAdId() {
        return rewardAdId;
    }

    public String getSplashAdId() {
        return splashAdId;
    }
}
