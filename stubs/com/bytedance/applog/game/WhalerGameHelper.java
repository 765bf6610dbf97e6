// Stand-in for the AppLog analytics SDK (not served): not the real SDK.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

/**
 * Ad events, recorded by AppLog.
 */
public class WhalerGameHelper {
    public static void adShowEnd(String adType, String adPositionType, String adPosition, String result, JSONObject extra) {
        AppLog.record("adShowEnd " + adType + " " + adPositionType + " " + adPosition + " " + result);
    }
}
