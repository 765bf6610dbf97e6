package com.anythink.splashad.api;

/**
 * Stand-in for the extra info of a dismissed TopOn splash: not the real SDK.
 */
public class ATSplashAdExtraInfo {
}
