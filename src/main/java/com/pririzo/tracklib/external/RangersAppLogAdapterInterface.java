package com.pririzo.tracklib.external;

import android.content.Context;

/**
 * What the tracker asks of the AppLog adapter, so that a build without it still runs.
 */
public interface RangersAppLogAdapterInterface {
    void createSDK(Context context, String appId, String channel, boolean debug);

    void onEventRegister();

    void onEventPurchase(String eventName, String content_type, String content_name,
                         String content_id, int num, String payment_channel,
                         String currency, boolean isSuccess, int real_currency_amount);

    void adShowEnd(String adOrder);
}
