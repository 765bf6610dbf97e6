package com.applovin.mediation;

/**
 * Stand-in for a loaded AppLovin MAX ad: not the real SDK. The stand-in's own network fills every
 * load; the placement is the one given when the ad is shown.
 */
public class MaxAd {
    private final String adUnitId;
    private String placement;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public double getRevenue() {
        return 0;
    }
}
