// Stand-in for the AppLog analytics SDK (not served): not the real SDK.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/**
 * Game events, recorded by AppLog.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("purchase " + contentType + " " + contentName + " " + contentId + " " + contentNum + " "
                + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
