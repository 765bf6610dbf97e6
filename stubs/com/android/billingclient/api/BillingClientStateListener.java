// Stand-in for the Google Play Billing library: not the real library. Only what GooglePayment calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
