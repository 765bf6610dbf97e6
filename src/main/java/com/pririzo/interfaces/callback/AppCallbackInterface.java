package com.pririzo.interfaces.callback;

/**
 * Login results, broadcast by NotificationCenter.
 */
public interface AppCallbackInterface {
    default void onLoginSucceedCallback(String loginType) {}

    default void onLoginFailedCallback(String errorMsg) {}
}
