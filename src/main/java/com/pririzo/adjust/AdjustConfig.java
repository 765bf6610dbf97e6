/*
 * Holds the Adjust settings that AdjustTrack parses from the service config JSON: the app token
 * used to start the SDK, and the event tokens that each kind of tracked event is sent under. Each
 * field is a plain string with a getter and setter, and a field the JSON does not set stays null.
 */
package com.pririzo.adjust;

import com.pririzo.config.BaseTrackConfig;

public final class AdjustConfig extends BaseTrackConfig {
    /**
     * Passed together with the application to the Adjust SDK configuration when AdjustTrack starts
     * the SDK.
     */
    private String appToken;
    /**
     * Event token for the generic Track calls; every event id except moregame_click is sent under
     * it.
     */
    private String universal;
    /**
     * Event token used by trackPurchase, which also attaches the revenue and order id.
     */
    private String purchase;
    /**
     * The banner, interstitial and rewarded tokens are each picked by the matching ad callback in
     * AdjustTrack.
     */
    private String bannerShow;
    private String bannerClick;
    private String interAdShow;
    private String interAdClick;
    private String interAdClose;
    private String rewardAdShow;
    private String rewardAdClick;
    private String rewardAdClose;
    /**
     * Replaces the universal token when a Track call's event id is moregame_click.
     */
    private String moreGameClick;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getUniversal() {
        return universal;
    }

    public void setUniversal(String universal) {
        this.universal = universal;
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getBannerShow() {
        return bannerShow;
    }

    public void setBannerShow(String bannerShow) {
        this.bannerShow = bannerShow;
    }

    public String getBannerClick() {
        return bannerClick;
    }

    public void setBannerClick(String bannerClick) {
        this.bannerClick = bannerClick;
    }

    public String getInterAdShow() {
        return interAdShow;
    }

    public void setInterAdShow(String interAdShow) {
        this.interAdShow = interAdShow;
    }

    public String getInterAdClick() {
        return interAdClick;
    }

    public void setInterAdClick(String interAdClick) {
        this.interAdClick = interAdClick;
    }

    public String getInterAdClose() {
        return interAdClose;
    }

    public void setInterAdClose(String interAdClose) {
        this.interAdClose = interAdClose;
    }

    public String getRewardAdShow() {
        return rewardAdShow;
    }

    public void setRewardAdShow(String rewardAdShow) {
        this.rewardAdShow = rewardAdShow;
    }

    public String getRewardAdClick() {
        return rewardAdClick;
    }

    public void setRewardAdClick(String rewardAdClick) {
        this.rewardAdClick = rewardAdClick;
    }

    public String getRewardAdClose() {
        return rewardAdClose;
    }

    public void setRewardAdClose(String rewardAdClose) {
        this.rewardAdClose = rewardAdClose;
    }

    public String getMoreGameClick() {
        return moreGameClick;
    }

    public void setMoreGameClick(String moreGameClick) {
        this.moreGameClick = moreGameClick;
    }
}
