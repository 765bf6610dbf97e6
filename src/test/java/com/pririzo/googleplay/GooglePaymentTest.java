/*
 * Drives Google Play purchases end to end through UBridge's static entry points once an
 * AppActivity is built, and checks what reaches the host through the PaymentCallbackInterface
 * registered with NotificationCenter under "host". setUp resets BillingClient and adds two
 * products. Most tests then call sync(), because a buy before product details load fails with
 * "netProducts null". Billing answers arrive on the main looper, so each billing step is followed
 * by idle() before the test reads the events the callback appended to heard, usually the last one.
 */
package com.pririzo.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.AppActivity;
import com.pririzo.UBridge;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.util.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Google Play purchases through UBridge on AppActivity, with GooglePayment on the billing stand-in.
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentTest {
    /**
     * Every callback appends one string here, in arrival order, so tests compare outcomes such as
     * "complete gold" as plain text.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only by onCompleteTransaction. Tests compare it with the held purchase's token and pass
     * it to RequestConsume.
     */
    private String token;
    private PaymentResult result;

    @Before
    public void setUp() {
        BillingClient.reset();
        // Prices are in micros: 990000 / 1,000,000 gives the "$0.99" that
        // productDetailsReachHostAfterSync expects, and the same 990000 comes back as the
        // completed purchase's amount string.
        BillingClient.addProduct("gold", "Gold", "100 gold", 990000, "USD");
        BillingClient.addProduct("pack.noads", "No ads", "No more ads", 2990000, "USD");
        NotificationCenter.getInstance().register("host", new PaymentCallbackInterface() {
            public void onCompleteTransaction(String itemId, PaymentResult paymentResult) {
                heard.add("complete " + paymentResult.productId);
                token = itemId;
                result = paymentResult;
            }
            // For failures the itemId argument carries the reason text, which is why the tests
            // expect strings like "failed productID is null".
            public void onFailedTransaction(String itemId, PaymentResult paymentResult) { heard.add("failed " + itemId); }
            public void onUpdateProductIdentifiers(String productsJson) { heard.add(productsJson); }
            public void onIapRestoredCallback(String productId, String purchaseToken, boolean consumed) {
                heard.add("restored " + productId + " " + purchaseToken);
            }
            public void onIapRestoreFinishedCallback() { heard.add("restore finished"); }
            public void onIapRestoreFailedCallback(String msg) { heard.add("restore failed"); }
            public void onCompleteConsumption() { heard.add("consumed"); }
            public void onFailedConsumption(String msg) { heard.add("consume failed " + msg); }
        });
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private void sync() {
        // The id list has a space after a comma and an id with no product. The host receives two
        // entries, so the space is trimmed and "unknown" is dropped, which later makes
        // RequestBuy("unknown") fail with "ProductDetails null".
        UBridge.SyncNetIapProducts("gold, pack.noads,unknown");
        idle();
    }

    private static void idle() {
        // Advancing the main looper by 100 ms runs the billing answers posted there. Without it
        // the callbacks would not yet have added to heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String last() {
        return heard.get(heard.size() - 1);
    }

    private static Purchase held() {
        // Fails the test unless exactly one purchase is held, so callers can safely take index 0.
        assertEquals(1, BillingClient.heldPurchases().size());
        return BillingClient.heldPurchases().get(0);
    }

    @Test
    public void productDetailsReachHostAfterSync() {
        sync();
        // Reading index 0 relies on the product JSON being the first event the host received after
        // setup.
        JsonObject products = JsonParser.parseString(heard.get(0)).getAsJsonObject();
        assertEquals(2, products.size());
        JsonObject gold = products.getAsJsonObject("gold");
        assertEquals("$0.99", gold.get("price").getAsString());
        assertEquals("Gold", gold.get("title").getAsString());
        assertEquals("100 gold", gold.get("description").getAsString());
        assertEquals("$2.99", products.getAsJsonObject("pack.noads").get("price").getAsString());
    }

    @Test
    public void grantedPurchaseIsAcknowledgedAndReachesHost() {
        sync();
        BillingClient.grantNextPurchase();
        // grantNextPurchase makes this flow succeed. The result carries the purchase's order id,
        // "USD", the micros amount and channel "google", and buying gold leaves the no-ads flag
        // unset.
        UBridge.RequestBuy("gold", "Gold", "0.99", true);
        idle();
        assertEquals("complete gold", last());
        Purchase purchase = held();
        assertTrue(purchase.isAcknowledged());
        assertEquals(purchase.getPurchaseToken(), token);
        assertEquals(purchase.getOrderId(), result.orderId);
        assertEquals("USD", result.currencyCode);
        assertEquals("990000", result.amount);
        assertEquals("google", result.channel);
        assertFalse(UserData.getInstance().isNoAds());
    }

    @Test
    public void purchaseWithNothingGrantedIsCancelled() {
        sync();
        // With no grant, the flow ends in the failure whose message is compared below, and no
        // purchase is held.
        UBridge.RequestBuy("gold");
        idle();
        assertEquals("failed onPurchasesUpdated: 用户取消购买", last());
        assertTrue(BillingClient.heldPurchases().isEmpty());
    }

    @Test
    public void ownedUnconsumedPurchaseIsFinishedWithoutNewFlow() {
        // Paid before the app last stopped, never acknowledged; a new flow would be cancelled.
        Purchase owned = BillingClient.addPurchase("gold");
        sync();
        UBridge.RequestBuy("gold", "0.99", "Gold");
        idle();
        assertEquals("complete gold", last());
        // The token is the one from the purchase that already existed, so no second purchase was
        // created.
        assertEquals(owned.getPurchaseToken(), token);
        assertTrue(held().isAcknowledged());
    }

    @Test
    public void restoreReportsOwnedPurchases() {
        Purchase owned = BillingClient.addPurchase("gold");
        sync();
        UBridge.RestoreBuy();
        idle();
        // The owned purchase is reported with its token just before "restore finished", so the
        // restored line is second to last.
        assertEquals("restored gold " + owned.getPurchaseToken(), heard.get(heard.size() - 2));
        assertEquals("restore finished", last());
    }

    @Test
    public void consumedPurchaseIsGoneAndNotGrantedAgain() {
        sync();
        BillingClient.grantNextPurchase();
        UBridge.RequestBuy("gold");
        idle();
        // A restore sits between buying and consuming. After RequestConsume nothing is held, and a
        // new buy without a grant is cancelled rather than completed from the consumed purchase.
        UBridge.RestoreBuy();
        idle();
        UBridge.RequestConsume(token);
        idle();
        assertEquals("consumed", last());
        assertTrue(BillingClient.heldPurchases().isEmpty());
        UBridge.RequestBuy("gold");
        idle();
        assertEquals("failed onPurchasesUpdated: 用户取消购买", last());
    }

    @Test
    public void boughtNoAdsStopsInterstitialAds() {
        sync();
        // Interstitials report as available before the no-ads purchase and unavailable after it.
        assertTrue(UBridge.IsInterstitialAdAvailableForTag("level"));
        BillingClient.grantNextPurchase();
        UBridge.RequestBuy("pack.noads");
        idle();
        assertEquals("complete pack.noads", last());
        assertTrue(UserData.getInstance().isNoAds());
        // Running UserData.init again from the application still gives isNoAds true, so the flag
        // is kept in storage and not only in memory.
        UserData.init(RuntimeEnvironment.getApplication());
        assertTrue(UserData.getInstance().isNoAds());
        assertFalse(UBridge.IsInterstitialAdAvailableForTag("level"));
    }

    @Test
    public void errorPaths() {
        // These failures are reported synchronously, so last() is read without idle(). Only the
        // consume, which goes through billing, needs one.
        UBridge.RequestBuy("gold");
        assertEquals("failed RequestBuy: netProducts null", last());
        sync();
        UBridge.RequestBuy();
        assertEquals("failed productID is null", last());
        UBridge.RequestBuy("");
        assertEquals("failed productID is null", last());
        UBridge.RequestBuy("unknown");
        assertEquals("failed RequestBuy: ProductDetails null", last());
        UBridge.RequestConsume("no-such-token");
        idle();
        assertEquals("consume failed Item is not owned", last());

        // Once every client is disconnected, both the buy and the restore fail at once. The idle()
        // after them lets the clients reconnect, as the final completed purchase shows.
        BillingClient.disconnectAll();
        idle();
        UBridge.RequestBuy("gold");
        assertEquals("failed launchBillingFlow: BillingClient is not ready", last());
        UBridge.RestoreBuy();
        assertEquals("restore failed", last());
        // Both reconnect: the next purchase goes through.
        idle();
        BillingClient.grantNextPurchase();
        UBridge.RequestBuy("gold");
        idle();
        assertEquals("complete gold", last());
    }
}
