/*
 * Process-wide adapter between host-side ad and payment events and the YH SDK. The lazy singleton
 * supplies the app id from manifest metadata and a polling order query. The static On* methods
 * forward each ad kind's data to YHInstance once YHApp reports it is initialized. Each order query
 * gets its own Timer thread, which shares a tick counter and an answered flag with the SDK's query
 * callbacks.
 */
package com.pririzo.yhtracklib;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.tracklib.YHInstance;
import com.pririzo.util.RUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class YHSDKAdapter {

    private static YHSDKAdapter instance;
    private static final String TAG = "HG-YHSDKAdapter";

    private YHSDKAdapter(){
    }

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized YHSDKAdapter getInstance(){
        if(instance == null){
            instance = new YHSDKAdapter();
        }
        return instance;
    }

    public String GetAppId(){
        // replace removes every "yh" in the value, not just a prefix: "yh1234" gives "1234" and
        // "yhayh" gives "a".
        return RUtil.getInstance().GetMetaString("yhtrackId").replace("yh", "");
    }

    /**
     * Ticks fire at 0, 500 and 1000 ms, and each sends one query. The fourth tick, at 1500 ms,
     * cancels the timer and reports onError(null). Each call counts its own ticks, and its
     * callback hears one outcome, the first: an answer to a query still in flight is dropped.
     */
    public void queryOrder(String orderId, YHCallback callback){
        //每500ms查询一次订单，最多查询3次
        AtomicInteger payTaskCount = new AtomicInteger();
        // Ticks run on the Timer's thread while query callbacks may arrive on another, so count
        // and flag are atomic. compareAndSet lets only the first outcome reach the callback.
        AtomicBoolean answered = new AtomicBoolean(false);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                payTaskCount.incrementAndGet();
                // With ticks counted 1, 2, 3, 4, the fourth is the first above 3, so three queries
                // go out before the give-up.
                if(payTaskCount.get() > 3){
                    timer.cancel();
                    if (answered.compareAndSet(false, true))
                        callback.onError(null);
                    return;
                }
                YHPayment.getInstance().query(orderId, "1","0", new YHOrderQueryCallback() {
                    @Override
                    public void onSuccess(List<YHOrderQueryData> data) {
                        Log.d(TAG, "queryOrder: "+payTaskCount);
                        for (YHOrderQueryData orderQueryData : data) {
                            // Only a row whose id equals the requested one ends the polling; if no
                            // row matches, the timer keeps running and the next tick queries
                            // again.
                            if (!orderQueryData.getOrderId().equals(orderId)) continue;

                            timer.cancel();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("orderId", orderQueryData.getOrderId());
                            JsonElement jsonElement = new Gson().toJsonTree(map);
                            if (answered.compareAndSet(false, true))
                                callback.onSuccess(jsonElement);
                            break;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d(TAG, "onError: queryOrder "+message);
                        // An SDK error stops the polling at once instead of waiting for a later
                        // tick.
                        timer.cancel();
                        if (answered.compareAndSet(false, true))
                            callback.onError(message);
                    }
                });
            }
        },0,500);
    }
    protected static void OnRewards(String adposid, HashMap<String, String> data)
    {
        // Each forwarder drops the event when the SDK isn't initialized or no data map was given.
        if(!YHApp.IsInit()) return;
        if(data == null) return;
        YHInstance.getInstance().onReward(adposid, data);
    }
    protected static void OnBanners(String adposid, HashMap<String, String> data)
    {
        if(!YHApp.IsInit()) return;
        if(data == null) return;
        YHInstance.getInstance().onBanner(adposid, data);
    }
    protected static void OnInters(String adposid, HashMap<String, String> data)
    {
        if(!YHApp.IsInit()) return;
        if(data == null) return;
        YHInstance.getInstance().onInter(adposid, data);
    }
    protected static void OnSplashs(String adposid, HashMap<String, String> data)
    {
        if(!YHApp.IsInit()) return;
        if(data == null) return;
        YHInstance.getInstance().onSplash(adposid, data);
    }
    protected static void OnNatives(String adposid, HashMap<String, String> data)
    {
        if(!YHApp.IsInit()) return;
        if(data == null) return;
        YHInstance.getInstance().onNative(adposid, data);
    }

    protected static String getChannel(Context context){
        return YHInstance.getInstance().getChannel(context);
    }
}
