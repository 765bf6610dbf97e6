/*
 * Adapts Google Play Billing to the BasePayment contract. It connects one BillingClient and loads
 * in-app product details for the host activity's SKUs. It launches a purchase flow and
 * acknowledges the finished purchase, then reports success or failure through the base callbacks.
 * It also consumes purchases by token and restores owned ones. The methods share three pieces of
 * state. curProductID marks the one pending purchase: RequestBuy sets it, the purchase listener
 * reads it, and every success or failure clears it. netProducts is filled by queryProducts and
 * must exist before RequestBuy can launch a flow. mPurchasesList is the last snapshot of owned
 * purchases.
 */
package com.pririzo.googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.AppActivity;
import com.pririzo.baseservice.BasePayment;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayment extends BasePayment {

    private static final String TAG = "HG-GooglePayment";
    // 当前的内购产品ID
    private String curProductID;
    /**
     * Built lazily by the first connectBilling call and reused afterwards, including after a
     * disconnect. RequestBuy, Consume and queryPurchases dereference it directly, so onCreate must
     * have run first.
     */
    private BillingClient billingClient;
    private AppActivity mThisActivity;
    /**
     * Keyed by product id. It stays null until the first successful detail query and is cleared
     * and refilled on each later one.
     */
    private Map<String, ProductDetails> netProducts;
    // 得到购买列表
    private List<Purchase> mPurchasesList;

    public enum PayClientState {
        none,
        connecting,
        connected,
        ready,
        purchasing,
        failed,
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mThisActivity = (AppActivity)activity;
        // Starts connecting without a callback, so the client exists before any other method runs.
        // Products are only queried later, from SyncNetIapProducts.
        connectBilling(null);
    }

    @Override
    public void SyncNetIapProducts(String productIdentifiers) {
        Log.d(TAG, "SyncNetIapProducts: " + productIdentifiers);
        // Product details and owned purchases are only fetched once a connection is confirmed.
        connectBilling(new YHCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                GooglePayment.this.queryProducts();
                GooglePayment.this.queryPurchases(null);
            }

            @Override
            public void onError(String msg) {
                // The retry passes no callback, so the products are not queried after this
                // reconnect; SyncNetIapProducts has to be called again for that.
                connectBilling(null);
            }
        });
    }
    // 链接 BillingClient
    private void connectBilling(YHCallback callback){

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mThisActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // When already connected, the callback fires synchronously and no new connection is
        // started.
        if (billingClient.isReady()){
            if (callback != null) callback.onSuccess(null);
            return;
        }
        Log.d(TAG, "BillingClient: Start connecting...");
        // startConnection is asynchronous, and the outcome arrives on this listener rather than as
        // a return value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) callback.onSuccess(null);
                } else {
                    if (callback != null) callback.onError("");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "BillingClient: onBillingServiceDisconnected: 连接断开");
                // A drop after a successful setup also reaches onError, which in
                // SyncNetIapProducts triggers another reconnect.
                if (callback != null) callback.onError("");
            }
        });
    }

    // 购买回调
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(TAG, String.format("onPurchasesUpdated: %s %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            // Receives the result of launchBillingFlow, and every branch ends in
            // purchaseSucceeded, purchaseFailed or handlePurchase.
            switch (billingResult.getResponseCode()){
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.d(TAG, "onPurchasesUpdated: 用户取消购买");
                    purchaseFailed("onPurchasesUpdated: 用户取消购买");
                    break;
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        purchaseFailed("onPurchasesUpdated: null purchase list");
                        return;
                    }
                    // A null id means no RequestBuy is pending, because both purchaseSucceeded and
                    // purchaseFailed clear it.
                    if (curProductID == null) {
                        Log.d(TAG, "onPurchasesUpdated: null curProductID");
                        purchaseFailed("onPurchasesUpdated: null curProductID");
                        return;
                    }
                    // Handles only the first purchase that lists the pending product. For example,
                    // with purchases [A: p1, B: p2] and curProductID p2, only B is handled and A
                    // is ignored.
                    for (Purchase purchase: purchases) {
                        for (String productID: purchase.getProducts()) {
                            if (productID.equals(curProductID)){
                                handlePurchase(purchase);
                                return;
                            }
                        }
                    }
                    Log.d(TAG, "onPurchasesUpdated: 订单中未找到当前商品 " + curProductID);
                    purchaseFailed( "onPurchasesUpdated: 订单中未找到当前商品 " + curProductID);
                    break;
                // Each acknowledged owned purchase is reported as a success, so several entries
                // produce several success callbacks. Unacknowledged ones are only logged and get
                // neither callback.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.d(TAG, "onPurchasesUpdated: 该用户已拥有该商品 ");
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.isAcknowledged()) {
                                purchaseSucceeded(purchase);
                            } else {
                                Log.d(TAG, "onPurchasesUpdated: 商品未确认 " + purchase);
                            }
                        }
                    } else {
                        Log.d(TAG, "onPurchasesUpdated: null owns purchase list");
                        purchaseFailed("onPurchasesUpdated: null owns purchase list");
                    }
                    break;
                default:
                    // Any other response code fails with the billing library's debug message.
                    purchaseFailed(billingResult.getDebugMessage());
                    break;
            }
        }
    };

    @Override
    public void RequestBuy(Activity context, String productIdentifier, String itemName, String currencyName, boolean consumable) {
        Log.d(TAG, "RequestBuy: " + productIdentifier);
        // Set before validation so that every early failure below can clear it through
        // purchaseFailed.
        curProductID = productIdentifier;

        if (productIdentifier == null || productIdentifier.isEmpty()) {
            GooglePayment.this.purchaseFailed("productID is null");
            return;
        }
        // Fails at once while a reconnect starts in the background. The caller has to request the
        // purchase again.
        if (!billingClient.isReady()) {
            Log.d(TAG, "launchBillingFlow: BillingClient is not ready");
            GooglePayment.this.purchaseFailed("launchBillingFlow: BillingClient is not ready");
            connectBilling(null);
            return;
        }

        // Details not loaded yet: the request fails and a fresh query starts, so a later retry can
        // succeed.
        if (netProducts == null) {
            Log.d(TAG, "RequestBuy: netProducts null");
            purchaseFailed("RequestBuy: netProducts null");
            queryProducts();
            return;
        }
        ProductDetails details = netProducts.get(productIdentifier);
        if (details == null){
            Log.d(TAG, "RequestBuy: ProductDetails null");
            purchaseFailed("RequestBuy: ProductDetails null");
            queryProducts();
            return;
        }
        // 当前已拥有的消耗商品
        if (mPurchasesList != null) {
            Log.d(TAG, "mPurchasesList : " + mPurchasesList.size());
            for (Purchase purchase: mPurchasesList){
                // Compares only the first product id of each purchase.
                if (purchase.getProducts().get(0).equals(productIdentifier)){
                    Log.d(TAG, "RequestBuy: 已购买未消耗");
                    // 完成购买
                    handlePurchase(purchase);
                    return;
                }
            }
        }

        // Runs the flow on the UI thread. The returned result is only logged, and the real outcome
        // arrives in purchasesUpdatedListener.
        mThisActivity.runOnUiThread(() -> {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build();
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            productList.add(productDetailsParams);

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();
            BillingResult result = billingClient.launchBillingFlow(mThisActivity, params);
            Log.d(TAG, "launchBillingFlow: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
        });
    }

    @Override
    public void RestoreBuy() {
        // 查询购买内容
        queryPurchases(new YHCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                for (Purchase purchase: mPurchasesList){
                    // Each owned purchase is reported by its first product id and its token,
                    // followed by a single finished callback.
                    GooglePayment.this.onIapRestoredCallback(purchase.getProducts().get(0), purchase.getPurchaseToken(), false);
                }
                GooglePayment.this.onIapRestoreFinishedCallback();
            }

            @Override
            public void onError(String msg) {
                GooglePayment.this.onIapRestoreFailedCallback("");
            }
        });
    }

    @Override
    public void Consume(String purchaseToken) {
        // 消耗掉已购买的内容
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // Completion arrives asynchronously, and the base class is told either way.
        billingClient.consumeAsync(consumeParams, (consumeResult, outToken) -> {
            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "consumePurchase onConsumeResponse 商品消耗成功,下发道具======" + outToken);
                GooglePayment.this.onCompleteConsumption();
                // Refreshing the snapshot keeps RequestBuy from treating the consumed purchase as
                // still owned and finishing it a second time.
                GooglePayment.this.queryPurchases(null);
            } else {
                Log.d(TAG, "consumePurchase onConsumeResponse: failed: " + consumeResult.getDebugMessage());
                GooglePayment.this.onFailedConsumption(consumeResult.getDebugMessage());
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        try{
            // Closes only a connected client. Any exception here is logged and swallowed, so
            // teardown of the base class is not affected.
            if(billingClient != null && billingClient.isReady()){
                Log.d(TAG, "BillingClient can only be used once -- closing connection");
                billingClient.endConnection();
            }
        }catch (Exception e){
            Log.d(TAG, "onDestroy: " + e.getMessage());
        }

    }
    // 查询商品
    private void queryProducts() {
        Log.d(TAG, "queryProducts: INAPP");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every SKU the host activity provides is requested as an in-app product.
        for (String sku: mThisActivity.getIabSkus()){
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            Log.d(TAG, "queryProductDetailsAsync: "+billingResult.getResponseCode()+" "+billingResult.getDebugMessage());
            int numProducts = mThisActivity.getIabSkus().size();
            // 先检查productDetailsList是否为空
            if (null == productDetailsList || productDetailsList.isEmpty()) {
                Log.d(TAG,
                        "queryProductDetailsAsync: Expected " + numProducts + ", "
                                + "Found null productDetails. Check to see if the SKUs you requested are correctly published "
                                + "in the Google Play Console.");
            } else {
                // 对ProductDetailsResult进行操作。
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if (netProducts == null){
                        netProducts = new HashMap<>();
                    }
                    // Clearing first drops products that Play no longer returns.
                    netProducts.clear();
                    Map<String, Map<String, String>> payDataMap = new HashMap<>();
                    // 遍历productDetailsList读取ProductDetails对象
                    for (ProductDetails productDetails: productDetailsList){
                        netProducts.put(productDetails.getProductId(), productDetails);
                        // Product ids that were not requested are still stored and reported; they
                        // are only logged as unknown.
                        if (mThisActivity.getIabSkus().contains(productDetails.getProductId())) {
                            Log.d(TAG, "获取到的商品=====" + productDetails);
                        }else {
                            Log.e(TAG, "未知商品 id: " + productDetails);
                        }
                        Map<String, String> money = new HashMap<>();
                        // Reads the one-time offer, which this code expects on every INAPP
                        // product.
                        money.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        money.put("title", productDetails.getName());
                        money.put("description", productDetails.getDescription());
                        payDataMap.put(productDetails.getProductId(), money);
                    }
                    // Produces an object keyed by product id, such as
                    // {"p1":{"price":"…","title":"…","description":"…"}}, with price as the
                    // store's formatted string.
                    String payDataJson = new Gson().toJson(payDataMap);
                    Log.d(TAG,"updateProductIdentifiers: " + payDataJson);
                    GooglePayment.this.onUpdateProductIdentifiers(payDataJson);

                    // A count mismatch, such as 5 SKUs requested but 4 returned, is only logged.
                    if (productDetailsList.size() != numProducts) {
                        Log.d(TAG,
                                "queryProductDetailsAsync: Expected " + numProducts + ", "
                                        + "Found " + productDetailsList.size() + " productDetails. "
                                        + "Check to see if the SKUs you requested are correctly published "
                                        + "in the Google Play Console.");
                    }
                }
            }
        });
    }

    // 查询购买商品
    public void  queryPurchases(YHCallback callback) {
        // Not ready: a reconnect starts, and the callback errors at once without waiting for it.
        if (!billingClient.isReady()) {
            Log.d(TAG, "queryPurchases: BillingClient is not ready");
            connectBilling(null);
            if (callback != null) callback.onError("");
            return;
        }
        Log.d(TAG, "queryPurchases: INAPP");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params,(billingResult, purchasesList) -> {
            // 检查购买结果 purchasesList是查询到的已购买内容
            if (purchasesList != null){
                Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
                // The whole snapshot is replaced. Success is decided only by the list being
                // non-null.
                mPurchasesList = purchasesList;
                if (callback != null) callback.onSuccess(null);
            } else {
                Log.d(TAG, "processPurchases: with no purchases");
                if (callback != null) callback.onError("");
            }

        });
    }

    // 购买完成后对商品进行确认
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG,"handlePurchase: " + purchase.getSkus());
        // 根据支付状态进行操作。
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Play expects every completed purchase to be acknowledged. Success is reported only
            // after the acknowledgement returns OK.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 完成购买
                            Log.d(TAG, "onAcknowledgePurchaseResponse: 验证成功");
                            purchaseSucceeded(purchase);
                        } else {
                            Log.d(TAG, "onAcknowledgePurchaseResponse Failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            purchaseFailed(billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                Log.d(TAG, "handlePurchase: 已验证");

                // Already-acknowledged purchases, such as ones found by RequestBuy in
                // mPurchasesList, skip straight to success.
                purchaseSucceeded(purchase);
            }
        } else {
            Log.d(TAG, "handlePurchase PurchaseState: " + purchase.getPurchaseState() + " != PURCHASED");
            purchaseFailed("handlePurchase PurchaseState: " + purchase.getPurchaseState() + " != PURCHASED");
        }
    }

    // 购买成功
    private void purchaseSucceeded(Purchase purchase){
        // Clears the pending id first so that the listener ignores later updates until the next
        // RequestBuy.
        curProductID = null;
        Log.d(TAG, "completePurchase: purchase ====== "+purchase.toString());
        // Looks up details by the purchase's first product id in the loaded product map.
        ProductDetails productDetails = netProducts.get(purchase.getProducts().get(0));
        Log.d(TAG, "completePurchase: sku ====== "+productDetails.toString());
        // Price is passed as the micros amount in text, so 0.99 arrives as "990000". Quantity is
        // fixed at 1.
        PaymentResult paymentResult = new PaymentResult (true,productDetails.getProductId(),
                productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()+"", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()+"", 1, productDetails.getTitle(), productDetails.getProductType(),
                "google", purchase.getOrderId()+"");
        // Passes the purchase token, the same value Consume takes to consume the item.
        onCompleteTransaction(purchase.getPurchaseToken(), paymentResult);
        // Any product whose id contains "noads" sets the flag and writes user data immediately.
        if(productDetails.getProductId().contains("noads")){
            UserData.getInstance().setNoAds(true);
            UserData.getInstance().writeData();
            Log.d(TAG, "completePurchase: set NoAds");
        }
        Log.d(TAG, "Purchase successful.");
    }
    // 购买失败
    private void purchaseFailed(String msg){
        // Clearing the id makes the failure end the pending purchase, so later listener updates
        // fail with a null curProductID.
        curProductID = null;
        onFailedTransaction(msg, null);
    }
}
