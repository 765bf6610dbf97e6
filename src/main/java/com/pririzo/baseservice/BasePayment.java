/*
 * Base class for store payment services. Subclasses take product sync, purchase, restore and
 * consume requests from the bridge and report outcomes through the protected helpers. Each helper
 * forwards its outcome to NotificationCenter's payment listener, and a completed purchase is also
 * reported to Adjust.
 */
package com.pririzo.baseservice;

import android.app.Activity;

import com.pririzo.adjust.AdjustTrack;
import com.pririzo.config.PaymentResult;
import com.pririzo.notify.NotificationCenter;

/**
 * A store's payment service. Its results go to every payment listener of NotificationCenter: the
 * trackers and the host.
 */
public abstract class BasePayment extends BaseService {

    /**
     * productIdentifiers as the host gave them to the bridge.
     */
    public abstract void SyncNetIapProducts(String productIdentifiers);

    /**
     * BridgeActivity fills these by position with its productId, productName, productPrice and
     * canVerify, and never with a null activity.
     */
    public abstract void RequestBuy(Activity activity, String productIdentifier, String itemName, String currencyName, boolean consumable);

    public abstract void RestoreBuy();

    public abstract void Consume(String purchaseToken);

    protected void onCompleteTransaction(String itemId, PaymentResult paymentResult) {
        NotificationCenter.getInstance().payment().onCompleteTransaction(itemId, paymentResult);
        // Adjust listens to ad events only, so a purchase reaches it here (amount is in micros).
        if (AdjustTrack.getInstance() != null && paymentResult != null) {
            // amount must be a whole-number string; e.g. "990000" with "USD" is 0.99 USD. A null
            // or non-numeric amount makes parseLong throw, after the listeners have already been
            // told.
            AdjustTrack.getInstance().trackPurchase(Long.parseLong(paymentResult.amount), paymentResult.currencyCode, paymentResult.orderId);
        }
    }

    /**
     * Failures reach the listeners only; Adjust hears nothing of them.
     */
    protected void onFailedTransaction(String itemId, PaymentResult paymentResult) {
        NotificationCenter.getInstance().payment().onFailedTransaction(itemId, paymentResult);
    }

    protected void onUpdateProductIdentifiers(String productsJson) {
        NotificationCenter.getInstance().payment().onUpdateProductIdentifiers(productsJson);
    }

    protected void onIapRestoredCallback(String productId, String purchaseToken, boolean consumed) {
        NotificationCenter.getInstance().payment().onIapRestoredCallback(productId, purchaseToken, consumed);
    }

    protected void onIapRestoreFinishedCallback() {
        NotificationCenter.getInstance().payment().onIapRestoreFinishedCallback();
    }

    protected void onIapRestoreFailedCallback(String msg) {
        NotificationCenter.getInstance().payment().onIapRestoreFailedCallback(msg);
    }

    protected void onCompleteConsumption() {
        NotificationCenter.getInstance().payment().onCompleteConsumption();
    }

    protected void onFailedConsumption(String msg) {
        NotificationCenter.getInstance().payment().onFailedConsumption(msg);
    }
}
