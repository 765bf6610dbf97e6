package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's banner listener: not the real SDK.
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
