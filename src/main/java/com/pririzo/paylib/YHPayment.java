/*
 * A singleton that fetches payment-channel configuration from a server, builds channel
 * implementations by reflection and routes purchases to them. `init` stores the credentials and
 * starts `requestPaymentConfig`. On success, `loadConfig` fills `pays` on the main thread, with
 * one `PayInterface` per configured key that `classMap` can resolve; on failure `reloadConfig`
 * retries after a growing delay. A purchase runs through `pay`/`doPay` to `verifyAndPay`, which
 * first queries the server for an unconsumed order of the same product, then calls the channel and
 * may poll order status through the callback from `getPayQueryCallback`. Until a configuration
 * load has finished, `pays` is empty and `pay` reports error 10110.
 */
package com.pririzo.paylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.YHUtils;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.logger.ILogger;
import com.pririzo.tracklib.network.HTTPTools;
import com.pririzo.tracklib.network.HttpDataResponse;
import com.pririzo.tracklib.network.Result;
import com.pririzo.core.util.YHFactory;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayConfigRequest;
import com.pririzo.paylib.config.PayConfigResponse;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHConsumeRequest;
import com.pririzo.paylib.config.YHConsumeResponse;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHOrderQueryRequest;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHHttpCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.view.PayDialog;
import com.pririzo.paylib.view.PayDialogConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class YHPayment {
    /**
     * Created eagerly when the class loads; the constructor is private, so `getInstance` is the
     * only way to reach the object.
     */
    private final static YHPayment ourInstance = new YHPayment();

    public static YHPayment getInstance() {
        return ourInstance;
    }

    /**
     * Maps each key of the server's payments object to a fully qualified class name; `loadConfig`
     * skips any key missing here.
     */
    protected Map<String, String> classMap;
    protected PayConfigResponse paymentConfig;
    protected Context context;
    protected String appId;
    protected String appKey;
    protected boolean debug;
    /**
     * Delay in milliseconds before the next config request; `reloadConfig` doubles it on each
     * failed attempt.
     */
    private int retryPayConfigTime = 1000;

    static String TAG = "YH-YHPayment";


    /**
     * Seeds the built-in key-to-class mappings; `addPayment` can add or overwrite entries later.
     */
    private YHPayment() {
        classMap = new HashMap<>();
        classMap.put("ChannelIdGooglePlay", "com.pririzo.paylib.impl.GooglePayment");
        classMap.put("alipay", "com.pririzo.paynow.impl.AlipayPayment");
        classMap.put("ChannelIdWechat", "com.pririzo.paylib.impl.WebChatPayment");
        classMap.put("xd_alipay", "com.pririzo.paynow.impl.HDAlipayPayment");
        classMap.put("xd_wechat", "com.pririzo.paylib.impl.HDWebChatPayment");
        classMap.put("wechat", "com.pririzo.paynow.impl.WeChatPayment");
        classMap.put("paynow_alipay", "com.pririzo.paynow.now.PayNowAlipayPayment");
        classMap.put("paynow_wechat", "com.pririzo.paynow.now.PayWeChatPayment");
    }

    /**
     * Maps an extra channel key to the generic external implementation. It only takes effect if it
     * runs before `loadConfig` reads `classMap`. A duplicate key replaces the earlier class name.
     */
    public void addPayment(String thirdChannel) {
        Log.d(TAG, "add payment: " + thirdChannel);
        classMap.put(thirdChannel, "com.pririzo.paylib.impl.ExternalPayment");
    }

    /**
     * Tick counter for status polling; it is one field shared by every polling timer and is reset
     * to 0 whenever a new poll starts.
     */
    int payTaskCount = 0;

    /**
     * init YHPayment
     */
    public void init(String appId, String appKey, Context context, boolean debug) {
        // The fields must be set before `requestPaymentConfig`, because the request body uses
        // `appId`/`appKey` and `getBaseUrl` depends on `debug`.
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
        this.context = context;
        Log.d(TAG, "init: ");
        requestPaymentConfig();
        // A failed class lookup is only printed, so `init` completes whether or not the class is
        // present.
        try {
            Class.forName("com.ipaynow.plugin.api.IpaynowPlugin");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Channel instances built by `loadConfig` in config-key order, with ids 1, 2, …; the list is
     * cleared on every load, and its first element serves as the product catalog for `pay`.
     */
    private List<PayInterface> pays = new ArrayList<>();


    /**
     * Forwards the activity result to every loaded channel; an exception from one channel is
     * printed and does not stop the rest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PayInterface pi : pays) {
            try {
                pi.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Pay In Channel
     */
    public void pay(Activity activity, String channelId, String productId, boolean consumable, String extra, String payload, YHPayCallback callback) {
        if (pays == null || pays.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null) {
                callback.onError(10110, "not found payments", productId, payload, channelId, null);
            }
            return;
        }
        // Product details always come from the first loaded channel, whichever channel is
        // requested.
        PayConfigProductInfo productInfo = pays.get(0).getProductInfo(productId);
        if (productInfo == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null) {
                callback.onError(10110, "not found productInfo", productId, payload, channelId, null);
            }
            return;
        }
        // The first channel whose `getChannelId` equals `channelId` wins; if none matches, the
        // error is reported only when a callback was given.
        for (PayInterface pi : pays) {
            if (pi.getChannelId() != null && pi.getChannelId().equals(channelId)) {
                verifyAndPay(pi, activity, productId, consumable, extra, payload, callback);
                return;
            }
        }

        if (callback != null) {
            Log.e(TAG, "pay error not found channel " + channelId);
            callback.onError(10110, "not found channel", productId, payload, channelId, null);
        }

    }

    /**
     * PAY
     */

    public void pay(Activity activity, String productId, boolean consumable, String extra, String payload, YHPayCallback callback) {
        if (pays == null || pays.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null) {
                callback.onError(10110, "not found payments", productId, payload, null, null);
            }
            return;
        }
        PayConfigProductInfo productInfo = pays.get(0).getProductInfo(productId);
        if (productInfo == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null) {
                callback.onError(10110, "not found productInfo", productId, payload, null, null);
            }
            return;
        }

        // With exactly one channel the purchase starts directly; with several, `PayDialog` shows a
        // chooser built from the product's name and price, with language id 1.
        if (pays.size() == 1) {
            verifyAndPay(pays.get(0), activity, productId, consumable, extra, payload, callback);
        } else {
            PayDialogConfig config = new PayDialogConfig();
            config.setProductId(productId);
            config.setPrice(productInfo.getPrice());
            config.setConsumable(consumable);
            config.setExtra(extra);
            config.setPayload(payload);
            config.setName(productInfo.getName());
            config.setLanguageId(1);
            config.setCallback(callback);
            PayDialog.showSinglePayDialog(activity, config);
        }
    }

    private ILogger logger = YHFactory.getLogger();

    /**
     * Selects a channel by the numeric id assigned in `loadConfig`, so `select` counts from 1 in
     * load order.
     */
    public void doPay(int select, Activity activity, String productId, boolean consumable, String extra, String payload, YHPayCallback callback) {
        for (PayInterface pi : pays) {
            if (pi.getId() == select) {
                verifyAndPay(pi, activity, productId, consumable, extra, payload, callback);
                return;
            }
        }
        callback.onError(10110, "not found payment", productId, payload, null, null);
        logger.error("not found payment + %d", select);
    }

    /**
     * Before charging, this queries orders with state "1" and consumed "0". If any returned order
     * has the same product id and is unconsumed, it is reported as a success and no new payment
     * starts. Otherwise the channel's `pay` runs with the polling wrapper. A query failure reaches
     * the callback with a null channel and null order id.
     */
    public void verifyAndPay(PayInterface payInterface, Activity activity, String productId, boolean consumable, String extra, String payload, YHPayCallback callback) {
        Log.d(TAG, "verifyAndPay: query");
        query("", "1", "0", new YHOrderQueryCallback() {
            @Override
            public void onSuccess(List<YHOrderQueryData> data) {
                for (YHOrderQueryData order : data) {
                    if (order.getProduct().getProductId().equals(productId) && !order.isConsumed()) {
                        Log.d(TAG, "pay recover onSuccess: " + order.toString());
                        // The recovered response marks its channel with a "_recover" suffix and
                        // treats the order as consumable only when `consumeType` equals
                        // "CONSUMABLE".
                        YHPayResponse response = new YHPayResponse(order.getOrderId(), order.getChannel() + "_recover", order.getProduct().getProductId(), order.getProduct().getName(), order.getProduct().getPrice(), payload, order.getConsumeType().equals("CONSUMABLE"), false, false, null);
                        if (response.isConsumable()) {
                            callback.onSuccess(response);
                        } else {
                            // For a non-consumable recovered order, the order id is cleared before
                            // reporting.
                            response.setOrderId(null);
                            callback.onSuccess(response);
                        }
                        return;
                    }
                }
                Log.d(TAG, "verifyAndPay: pay");
                payInterface.pay(activity, productId, consumable, extra, payload, getPayQueryCallback(activity, callback));
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg, productId, payload, null, null);
            }
        });

    }

    /**
     * Wraps the caller's callback. Errors pass through unchanged. A success whose `isPoll()` is
     * false is forwarded at once; otherwise the success is held back while the server is polled.
     */
    private YHPayCallback getPayQueryCallback(Activity activity, YHPayCallback callback) {
        return new YHPayCallback() {
            @Override
            public void onSuccess(YHPayResponse response) {
                if (response.isPoll()) {
                    Log.d(TAG, "doPayQueryTask: create");
                    payTaskCount = 0;
                    // Makes sure the held-back success is delivered at most once, whether it comes
                    // from a matching query result or from the final timeout tick, even if a late
                    // asynchronous query reply arrives.
                    AtomicBoolean unanswered = new AtomicBoolean(true);
                    Timer timer = new Timer();
                    // Fires immediately and then every 300 ms; each tick hops to the UI thread.
                    // Ticks with counts 0 to 5 each send one query, six in all. The tick with
                    // count 6, about 1.8 s after the start, cancels the timer and reports success
                    // anyway if nothing has matched yet.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(() -> {
                                if (payTaskCount > 5) {
                                    Log.d(TAG, "doPayQueryTask : do End");
                                    timer.cancel();
                                    if (unanswered.get()) {
                                        callback.onSuccess(response);
                                        unanswered.set(false);
                                    }
                                } else {
                                    query("", "1", "0", new YHOrderQueryCallback() {
                                        @Override
                                        public void onSuccess(List<YHOrderQueryData> data) {
                                            for (YHOrderQueryData order : data) {
                                                // A match is any unconsumed order for the paid
                                                // product id; on a match the timer stops and the
                                                // original response is delivered.
                                                if (order.getProduct().getProductId().equals(response.getProductId()) && !order.isConsumed()) {
                                                    timer.cancel();
                                                    if (unanswered.get()) {
                                                        unanswered.set(false);
                                                        Log.d(TAG, "doPayQueryTask : onSuccess: " + order.toString());
                                                        callback.onSuccess(response);
                                                    }
                                                    return;
                                                }
                                            }
                                            Log.d(TAG, "doPayQueryTask: do not found " + payTaskCount);

                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            Log.d(TAG, "doPayQueryTask: do onError " + payTaskCount + " msg " + msg);
                                        }
                                    });

                                }
                                // The counter is incremented after every tick, both the querying
                                // ticks and the final one.
                                payTaskCount++;
                            });
                        }
                    }, 0L, 300);
                } else {
                    Log.d(TAG, "doPayQueryTask: skip");
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg, String productId, String payload, String channel, String orderId) {
                callback.onError(code, msg, productId, payload, channel, orderId);
            }
        };
    }


    /**
     * Convenience overload that wraps a single order id in a one-element list.
     */
    public void query(String orderId, String state, String consumed, YHOrderQueryCallback callback) {
        List<String> list = new ArrayList<>();
        list.add(orderId);
        query(list, state, consumed, callback);
    }


    /**
     * query order
     */
    public void query(List<String> orders, String state, String consumed, YHOrderQueryCallback callback) {
        // Posts the query as JSON with the token header. A transport exception maps to code -9992
        // with the exception message; a non-success server result passes on the server's code and
        // message.
        YHOrderQueryRequest request = new YHOrderQueryRequest(appId, null, state, consumed, orders);
        HTTPTools.post(getQueryOrderUrl(), new Gson().toJson(request), getHeader(), new HttpDataResponse<Result<List<YHOrderQueryData>>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                callback.onError(-9992, e.getMessage());
            }

            @Override
            public void onSuccess(Result<List<YHOrderQueryData>> data) {
                if (data.isSuccess()) {
                    callback.onSuccess(data.getData());
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * confirm order
     */
    public void consume(String orderId, YHConsumeCallback callback) {
        // Asks the server to mark the order consumed; a transport failure maps to -9993, and a
        // server-side failure passes on the server's code and message.
        YHConsumeRequest request = new YHConsumeRequest(appId, orderId);
        HTTPTools.post(getConsumeOrderUrl(), new Gson().toJson(request), getHeader(), new HttpDataResponse<Result<YHConsumeResponse>>() {
            @Override
            public void onError(Exception e) {
                callback.onError(-9993, e.getMessage());
            }

            @Override
            public void onSuccess(Result<YHConsumeResponse> data) {
                if (data.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * Verify Pay Sign
     */

    public void verify(String channel, String productId, String content, String sign, String price, String currency, YHHttpCallback callback) {
        // Builds a nested body: app, channel and product ids at the top, and content, sign, price
        // and currency under "verify_data". A transport failure maps to code -1.
        Map body = new HashMap();
        body.put("app_id", appId);
        body.put("channel_id", channel);
        body.put("product_id", productId);
        Map verify_data = new HashMap();
        verify_data.put("content", content);
        verify_data.put("sign", sign);
        verify_data.put("price", price);
        verify_data.put("currency", currency);
        body.put("verify_data", verify_data);
        String json = new Gson().toJson(body);
        Log.d(TAG, "verify: " + json);
        HTTPTools.post(getVerifySignUrl(), json, getHeader(), new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onError(Exception e) {
                callback.onError(-1, e.getMessage());
            }

            @Override
            public void onSuccess(Result<JsonObject> data) {
                if (data.isSuccess()) {
                    callback.onSuccess(data.getData());
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            }
        });

    }

    /**
     * Returns one item per loaded channel, in the same order as `pays`.
     */
    public List<PayItemInfo> getPayItemInfoList(Context context, int language, String fontName) {
        List<PayItemInfo> list = new ArrayList<>();
        for (PayInterface pi : pays) {
            list.add(pi.getPayItemInfo(context, language, fontName));
        }
        return list;
    }

    /**
     * The token header is added only when one is available; otherwise the map is empty. The config
     * request sends no header map at all.
     */
    private Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<>();
        String token = Reflection.getToken();
        if (token != null) {
            map.put("token", token);
        }
        return map;
    }

    /**
     * Rebuilds `pays` from `paymentConfig` and returns false only when the payments object is
     * missing. Each implementation needs a public constructor taking one int, which becomes its
     * id. Keys without a mapping, classes that fail to load, and failed reflective construction
     * are all skipped, and `i` advances only after a successful add and `init`. For keys alipay,
     * unknownKey, wechat, the ids would be 1 and 2.
     */
    private boolean loadConfig() {
        pays.clear();
        logger.debug(" pay load config " + paymentConfig.toString());
        if (paymentConfig.getPayments() == null) {
            logger.error("pay load error : config is error");
            return false;
        }
        JsonObject payments = paymentConfig.getPayments();
        Set<String> keys = payments.keySet();
        int i = 1;
        for (String key : keys) {
            logger.debug("load payment  %s", key);
            String name = classMap.get(key);
            if (name == null) {
                logger.error("not found class %s", key);
                continue;
            }
            Class cls = YHUtils.loadClass(name);
            if (cls == null) {
                logger.error("not found class {0}", name);
                continue;
            }
            try {
                Constructor constructor = cls.getConstructor(int.class);
                // The instance is added to `pays` before its `init` call, with that key's own JSON
                // object as its configuration.
                PayInterface pi = (PayInterface) constructor.newInstance(i);
                pays.add(pi);
                pi.init(context, payments.get(key), key, debug);
                i++;
            } catch (NoSuchMethodException |
                    IllegalAccessException |
                    InstantiationException |
                    InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return true;
    }


    /**
     * Sends the app id and key without a header. A success is applied through the main looper, so
     * `pays` is rebuilt on the same thread as the UI-thread polling ticks; any failure schedules a
     * retry.
     */
    private void requestPaymentConfig() {
        PayConfigRequest request = new PayConfigRequest(appId, appKey);
        HTTPTools.post(getPaymentConfigUrl(), new Gson().toJson(request), null, new HttpDataResponse<Result<PayConfigResponse>>() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Load Payment Error: " + e.getMessage());
                reloadConfig();
            }

            @Override
            public void onSuccess(Result<PayConfigResponse> data) {
                if (!data.isSuccess()) {
                    Log.e(TAG, "Load Payment Error " + data.getMsg());
                    reloadConfig();
                    return;
                }
                new Handler(Looper.getMainLooper())
                        .post(() -> {
                            getInstance().paymentConfig = data.getData();
                            getInstance().loadConfig();
                        });
            }
        });
    }

    /**
     * The cap is checked before doubling, so starting from 1000 the delays are 2, 4, 8, 16, 32 and
     * 64 s. The next call resets 64000 to 60000 and then waits 120 s, and each later retry waits
     * 120 s as well. The log line reads the field when the retry runs, so it shows the doubled
     * value in seconds.
     */
    private void reloadConfig() {
        if (retryPayConfigTime > 60 * 1000)
            retryPayConfigTime = 60 * 1000;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.d(TAG, "reloadConfig " + (retryPayConfigTime / 1000));
            getInstance().requestPaymentConfig();
        }, retryPayConfigTime *= 2);
    }

    /**
     * Every endpoint is `getBaseUrl()` followed by a fixed path, so switching `debug` switches all
     * four endpoints together.
     */
    private String getPaymentConfigUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/payConfig");
    }

    private String getQueryOrderUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_query");
    }

    private String getConsumeOrderUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_consume");
    }

    private String getVerifySignUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/verify/client_verify");
    }

    /**
     * `debug`, set in `init`, chooses between the test host and the production host.
     */
    protected String getBaseUrl() {
        if (!debug) {
            return "https://app.paysdk.example";
        } else {
            return "https://pub-test.paysdk.example";
        }
    }

    public boolean isDebug() {
        return debug;
    }
}
