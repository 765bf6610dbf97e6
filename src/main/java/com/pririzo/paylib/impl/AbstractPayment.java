/*
 * Base for payment channels that holds the channel id, parsed product config, debug flag and a
 * cached picker entry. It also implements the shared purchase flow. pay posts an order request
 * carrying the token header. On success it posts to the main thread and calls onOrder, which
 * subclasses override to run their own checkout. Transport or server errors go straight to the
 * callback. Subclasses supply the channel id, display name and icon name.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.core.device.Reflection;
import com.pririzo.tracklib.network.HTTPTools;
import com.pririzo.tracklib.network.HttpDataResponse;
import com.pririzo.tracklib.network.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayConfigProducts;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHOrderRequest;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHPayCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPayment implements PayInterface {


    /**
     * Numeric id given at construction and copied into each PayItemInfo through setId.
     */
    protected int id;

    protected PayConfigProducts products;
    protected PayItemInfo payItemInfo;
    protected Gson gson = new Gson();
    protected boolean debug;
    protected String channelName;
    /**
     * Language that payItemInfo was last built for. It starts at 0, but a first call with lang 0
     * still builds the item because payItemInfo is null.
     */
    protected int language;
    private static String TAG = "YH-AbstractPayment";

    public AbstractPayment(int id) {
        this.id = id;
    }

    @Override
    public boolean init(Context context, JsonElement config, String channelName, boolean isDebug) {
        this.debug = isDebug;
        this.channelName = channelName;
        // Gson leaves products null when the config has no products key.
        products = new Gson().fromJson(config, PayConfigProducts.class);
        return false;
    }

    @Override
    public PayItemInfo getPayItemInfo(Context context, int lang, String font) {
        // Reuses the cache only when the language matches and an item exists. For example, calls
        // with lang 1 then 1 return the same object, while 1 then 2 build a new one.
        if (lang == this.language && payItemInfo != null) {
            return payItemInfo;
        }
        payItemInfo = new PayItemInfo();
        language = lang;
        // The icon is resolved at runtime from the name returned by getIconName rather than from a
        // compile-time resource id.
        this.payItemInfo.setIconID(ResUtils.getResourseId(context, "drawable", getIconName()));
        this.payItemInfo.setName(this.getPayName(language));
        this.payItemInfo.setFontName(font);
        this.payItemInfo.setId(this.id);
        return payItemInfo;
    }

    @Override
    public int getId() {
        return id;
    }

    protected String getCreateOrderUrl() {
        // Concatenates the base URL and path with no separator, so the path keeps its own leading
        // slash.
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/create");
    }

    protected String getBaseUrl() {
        // The host follows the global YHPayment debug flag, not this instance's debug field.
        return YHPayment.getInstance().isDebug() ? "https://pub-test.paygate.example" : "https://app.paygate.example";
    }

    /**
     * 获取游戏支付渠道的id
     *
     * @return channel id
     */
    @Override
    public abstract String getChannelId();

    @Override
    public void pay(Activity activity, String productId, boolean consumable, String serverId, String payload, YHPayCallback callback) {
        // Combines app credentials from the YHPayment singleton with this channel's id and the
        // caller's values; serverId arrives in the slot that PayInterface names extra.
        YHOrderRequest orderRequest = new YHOrderRequest(YHPayment.getInstance().getAppId(), YHPayment.getInstance().getAppKey(), getChannelId(), serverId, payload, productId, consumable);
        HTTPTools.post(getCreateOrderUrl(), gson.toJson(orderRequest), getHeader(), new HttpDataResponse<Result<YHOrderResponse>>() {
            @Override
            public void onError(Exception e) {
                // Transport failures map to code 10110 with a null order id, since no order
                // response arrived.
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(10110, "create order server error", productId, payload, getChannelId(), null);
                }
            }

            @Override
            public void onSuccess(Result<YHOrderResponse> data) {
                // Only a successful result continues to onOrder; any other result goes to the
                // error branch below.
                if (data.isSuccess()) {
                    Log.d(TAG, data.getData().getOrderId());
                    // continue the order on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onOrder(activity, data.getData(), productId, consumable, payload, callback);
                        }
                    });
                } else {
                    Log.e(TAG, data.getMsg());
                    if (callback != null) {
                        // An error result may still carry data, so the order id is passed on when
                        // present and is null otherwise.
                        String orderId = data.getData() != null ? data.getData().getOrderId() : null;
                        callback.onError(data.getCode(), data.getMsg(), productId, payload, getChannelId(), orderId);
                    }
                }
            }
        });
    }


    /**
     * Hook for the channel's checkout once the server has returned an order. The base does
     * nothing, so a subclass that leaves it empty never reports success.
     */
    protected void onOrder(final Activity activity, YHOrderResponse orderResponse, String productId, boolean consumable, String payload, YHPayCallback callback) {

    }

    @Override
    public PayConfigProductInfo getProductInfo(String productId) {

        // Returns null when no config was parsed, when the map is absent, or when the id is not in
        // the map.
        if (products != null && products.getProducts() != null) {
            return products.getProducts().get(productId);
        } else {
            return null;
        }
    }

    public Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token header is added only when Reflection returns a non-null token; otherwise the
        // request goes out with no headers.
        String token = Reflection.getToken();
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }


    /**
     * The default extra is an empty JSON object; HDPayment overrides it.
     */
    protected String getExtra() {
        return "{}";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
