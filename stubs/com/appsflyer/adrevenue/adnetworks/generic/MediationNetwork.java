// Stand-in for AppsFlyer's ad-revenue module (com.appsflyer.adrevenue), which no registry serves here: not the real SDK.
package com.appsflyer.adrevenue.adnetworks.generic;

/**
 * The mediation platform that served an ad.
 */
public enum MediationNetwork {
    applovinmax
}
