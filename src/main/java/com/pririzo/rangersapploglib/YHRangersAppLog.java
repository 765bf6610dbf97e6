/*
 * Forwards tracking calls from the shared tracking interface to the AppLog library. createSDK
 * configures and starts AppLog once, and the event methods do nothing until it has finished.
 */
package com.pririzo.rangersapploglib;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.pririzo.tracklib.external.RangersAppLogAdapterInterface;

public class YHRangersAppLog implements RangersAppLogAdapterInterface {

    private static String TAG = "YH-Track-RangersAppLog";
    /**
     * Set before AppLog.init, so a second createSDK returns at once even if the first did not
     * complete.
     */
    private boolean isInit = false ;
    /**
     * Becomes true only after AppLog.init returns, and gates every event method.
     */
    private boolean canPost = false;

    @Override
    public void createSDK(Context context, String appId, String channel, boolean debug) {
        if (isInit) {
            return;
        }
        isInit = true;
        Log.d(TAG, "createSDK: " + appId + " channel " + channel + " debug " + debug);
        InitConfig config = new InitConfig(appId, channel);
        // IMEI collection is off, automatic tracking is on, and AppLog logging follows the debug
        // flag.
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(debug);
        // This is set before init, so it is already in effect when AppLog starts.
        AppLog.setEncryptAndCompress(true);
        AppLog.init(context, config);
        canPost = true;
        Log.d(TAG, "createSDK: END");
    }

    @Override
    public void onEventRegister() {
        if (!canPost) {
            return;
        }
        Log.d(TAG, "onEventRegister: ");
        // Registration is always reported with the fixed method "wechat" and a success flag of
        // true.
        GameReportHelper.onEventRegister("wechat", true);
    }

    @Override
    public void onEventPurchase(String eventName, String content_type, String content_name,
                                String content_id, int num, String payment_channel,
                                String currency, boolean isSuccess, int real_currency_amount) {
        if (!canPost) {
            return;
        }
        Log.d(TAG, "onEventPurchase: " + content_id + "success " + isSuccess);
        // eventName is logged nowhere and is not forwarded; only the remaining arguments reach
        // GameReportHelper.
        GameReportHelper.onEventPurchase(content_type, content_name, content_id, num, payment_channel, currency, isSuccess, real_currency_amount);
    }

    @Override
    public void adShowEnd(String adOrder) {
        if (!canPost) {
            return;
        }
        Log.d(TAG, "adShowEnd: " + adOrder);
        // The same adOrder value fills the first three arguments, the result is always "success",
        // and the last argument is null.
        WhalerGameHelper.adShowEnd(adOrder, adOrder, adOrder, "success", null);
    }
}
