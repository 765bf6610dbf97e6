package com.applovin.sdk;

/**
 * Stand-in for the configuration the AppLovin SDK hands over once initialised: not the real SDK.
 */
public class AppLovinSdkConfiguration {
}
