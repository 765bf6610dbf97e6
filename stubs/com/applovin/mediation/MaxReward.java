package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX reward: not the real SDK.
 */
public class MaxReward {
}
