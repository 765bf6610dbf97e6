package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error: not the real SDK.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
