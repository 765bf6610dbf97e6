// Stand-in for the Google Play Billing library: not the real library. Only what GooglePayment calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A billing client on a store that answers unpaid: it lists no product and holds no purchase until a
 * test's own call (addProduct, addPurchase, grantNextPurchase) gives them; a billing flow with
 * nothing granted is cancelled. Every answer is posted to the main looper.
 */
public class BillingClient {
    // The store, shared by every client: products listed, purchases held (owned, not consumed).
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static boolean grantNext;
    private static int orders;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        clients.add(this);
    }

    // Test-facing control.

    /** Lists a one-time product in the store. */
    public static void addProduct(String productId, String name, String description, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, name, description, priceAmountMicros, currencyCode));
    }

    /** The next billing flow pays for its product instead of being cancelled. */
    public static void grantNextPurchase() {
        grantNext = true;
    }

    /** The store holds a paid, unacknowledged purchase, as one made before the app last stopped. */
    public static Purchase addPurchase(String productId) {
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), "GPA.0000-" + (++orders));
        purchases.add(purchase);
        return purchase;
    }

    /** The purchases the store holds: paid and not consumed. */
    public static List<Purchase> heldPurchases() {
        return new ArrayList<>(purchases);
    }

    /** The store's service drops every connected client. */
    public static void disconnectAll() {
        for (BillingClient client : new ArrayList<>(clients)) {
            if (client.ready) {
                client.ready = false;
                client.handler.post(client.stateListener::onBillingServiceDisconnected);
            }
        }
    }

    /** An empty store and no clients. */
    public static void reset() {
        products.clear();
        purchases.clear();
        clients.clear();
        grantNext = false;
    }

    // The library's own members.

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub; the real library uses it to bind to the Play
        // Store's billing service.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            if (closed) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed"));
                return;
            }
            ready = true;
            this.stateListener = stateListener;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        closed = true;
        clients.remove(this);
    }

    /**
     * The real call opens Google Play's purchase screen on the activity. This stub ignores the
     * activity and settles the flow from grantNext and the purchases already held.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean paid = grantNext;
        grantNext = false;
        handler.post(() -> {
            List<Purchase> owned = held(productId);
            if (!owned.isEmpty()) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), owned);
            } else if (paid) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(addPurchase(productId));
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        handler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (!ready) {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected"), found);
                return;
            }
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = products.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) found.add(details);
            }
            responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        handler.post(() -> {
            if (!ready) {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected"), new ArrayList<>());
                return;
            }
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                    ProductType.INAPP.equals(params.productType) ? new ArrayList<>(purchases) : new ArrayList<>());
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> {
            Purchase purchase = byToken(params.purchaseToken);
            if (!ready || purchase == null) {
                responseListener.onAcknowledgePurchaseResponse(notOwned());
                return;
            }
            purchase.acknowledged = true;
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        handler.post(() -> {
            Purchase purchase = byToken(params.purchaseToken);
            if (!ready || purchase == null) {
                responseListener.onConsumeResponse(notOwned(), params.purchaseToken);
                return;
            }
            purchases.remove(purchase);
            responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
        });
    }

    private BillingResult notOwned() {
        return ready ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
    }

    private static List<Purchase> held(String productId) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) owned.add(purchase);
        }
        return owned;
    }

    private static Purchase byToken(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in the real library it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds a client even with a null listener, where the real build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
