package com.pririzo.interfaces.callback;

import com.pririzo.config.PaymentResult;

/**
 * Payment results, broadcast by NotificationCenter.
 */
public interface PaymentCallbackInterface {
    default void onCompleteTransaction(String itemId, PaymentResult paymentResult) {}

    default void onFailedTransaction(String itemId, PaymentResult paymentResult) {}

    /**
     * productsJson maps each product id to its price, title and description.
     */
    default void onUpdateProductIdentifiers(String productsJson) {}

    default void onIapRestoredCallback(String productId, String purchaseToken, boolean consumed) {}

    default void onIapRestoreFinishedCallback() {}

    default void onIapRestoreFailedCallback(String msg) {}

    default void onCompleteConsumption() {}

    default void onFailedConsumption(String msg) {}
}
