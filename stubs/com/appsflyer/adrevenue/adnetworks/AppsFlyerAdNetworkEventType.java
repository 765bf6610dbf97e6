// Stand-in for AppsFlyer's ad-revenue module (com.appsflyer.adrevenue), which no registry serves here: not the real SDK.
package com.appsflyer.adrevenue.adnetworks;

/**
 * The kind of ad an ad event or revenue comes from.
 */
public enum AppsFlyerAdNetworkEventType {
    APP_OPEN,
    BANNER,
    INTERSTITIAL,
    REWARDED
}
