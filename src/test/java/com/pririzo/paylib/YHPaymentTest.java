/*
 * Tests YHPayment against a local GameServer: loading the payment config, creating orders with a
 * single payment or a choice in PayDialog, recovering paid but unconsumed orders, consuming,
 * polling, checking store signatures, and querying orders through YHSDKAdapter. The YHPayment
 * instance from getInstance is shared by all tests, so setUp resets its fields by reflection. Most
 * tests call load() first, which runs init and waits for the config. Rec then records whichever
 * callback fires, and until() idles the main looper while polling it.
 */
package com.pririzo.paylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHHttpCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.impl.ExternalPayment;
import com.pririzo.paylib.view.PayDialog;
import com.pririzo.stub.GameServer;
import com.pririzo.tracklib.R;
import com.pririzo.yhtracklib.YHSDKAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class YHPaymentTest {
    private GameServer server;
    private Activity activity;
    /**
     * Shared through getInstance, which is why Rec can read payTaskCount from it and setUp resets
     * it.
     */
    private final YHPayment pm = YHPayment.getInstance();

    /** Records a pay result; err is "code msg". */
    static class Rec implements YHPayCallback, YHConsumeCallback, YHHttpCallback {
        volatile YHPayResponse ok;
        volatile JsonObject data;
        volatile boolean done;
        volatile String err;
        /**
         * Stays -1 until a pay success arrives, then holds payTaskCount at that moment. The
         * polling test compares it with 6.
         */
        volatile int polls = -1;

        public void onSuccess(YHPayResponse r) {
            polls = YHPayment.getInstance().payTaskCount;
            ok = r;
        }

        public void onSuccess(JsonObject d) {
            data = d;
        }

        public void onSuccess() {
            done = true;
        }

        public void onError(int code, String msg, String productId, String payload, String channel, String orderId) {
            // Both error forms store "code msg": code 10110 with "not found channel" becomes
            // "10110 not found channel". The other details are dropped.
            err = code + " " + msg;
        }

        public void onError(int code, String msg) {
            err = code + " " + msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        // After the property is set, the lines below cut YHPayment's retry delay to 1000 ms, empty
        // its loaded payments and clear PayDialog's static dialog, so an earlier test's state does
        // not carry over.
        System.setProperty("pririzo.server", server.url());
        set(YHPayment.class, pm, "retryPayConfigTime", 1000);
        ((List<?>) get(YHPayment.class, pm, "pays")).clear();
        set(PayDialog.class, null, "dialog", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Even after this, the pays list stays empty until the config loads, as the "not found
        // payments" error in configIsRetriedUntilLoaded shows.
        pm.addPayment("third_pay");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("pririzo.server");
    }

    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    static void until(BooleanSupplier cond) throws InterruptedException {
        // A 5-second deadline. Each round idles the main looper and sleeps 10 ms so answers from
        // other threads can arrive.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int loaded() {
        try {
            return ((List<?>) get(YHPayment.class, pm, "pays")).size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void load() throws InterruptedException {
        pm.init("10001", "key10001", activity, false);
        // A non-empty payment list is the sign that the config arrived.
        until(() -> loaded() > 0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void singlePaymentReturnsCreatedOrder() throws Exception {
        server.pay.onlyPayment("third_pay");
        load();
        Rec rec = new Rec();
        pm.pay(activity, "gem_60", true, "s1", "p1", rec);
        until(() -> rec.ok != null);
        // With only third_pay offered, no PayDialog opens and the order is created directly,
        // returning the server's price and the payload that was passed in.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(server.pay.lastOrder(), rec.ok.getOrderId());
        assertEquals("third_pay", rec.ok.getChannel());
        assertEquals("6", rec.ok.getPrice());
        assertEquals("p1", rec.ok.getPayload());
        assertTrue(rec.ok.isConsumable());
    }

    @Test
    public void twoPaymentsPickedInPayDialog() throws Exception {
        load();
        Rec rec = new Rec();
        pm.pay(activity, "gem_60", true, "s1", "p1", rec);
        // Two payments open PayDialog. idle(300) lets it fill in the product name, the price with
        // its currency sign, and one row per payment.
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        idle(300);
        assertEquals("60钻石", ((TextView) dialog.findViewById(R.id.pay_shop_name)).getText().toString());
        assertEquals("￥6", ((TextView) dialog.findViewById(R.id.pay_shop_price)).getText().toString());
        ListView list = dialog.findViewById(R.id.pay_items);
        assertEquals(2, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.pay_item_name);
        assertEquals("微信", second.getText().toString());
        // Picking the first row pays with third_pay. The dialog closes after the order comes back.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        until(() -> rec.ok != null);
        assertEquals("third_pay", rec.ok.getChannel());
        assertEquals(server.pay.lastOrder(), rec.ok.getOrderId());
        idle(300);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidOrderIsRecoveredUntilConsumed() throws Exception {
        load();
        Rec first = new Rec();
        pm.pay(activity, "third_pay", "gem_60", true, "s1", "p1", first);
        until(() -> first.ok != null);
        String order = first.ok.getOrderId();
        // A paid order that was never consumed makes the next pay for this product return that
        // same order, on channel third_pay_recover, with the new payload p2.
        server.pay.markPaid(order);
        Rec again = new Rec();
        pm.pay(activity, "third_pay", "gem_60", true, "s1", "p2", again);
        until(() -> again.ok != null);
        assertEquals("third_pay_recover", again.ok.getChannel());
        assertEquals(order, again.ok.getOrderId());
        assertEquals("p2", again.ok.getPayload());
    }

    @Test
    public void consumeEndsRecovery() throws Exception {
        load();
        Rec unpaid = new Rec();
        pm.pay(activity, "third_pay", "gem_60", true, "s1", "p1", unpaid);
        until(() -> unpaid.ok != null);
        String order = unpaid.ok.getOrderId();
        Rec early = new Rec();
        pm.consume(order, early);
        // Consuming before payment fails with server code 20004. After markPaid the consume
        // succeeds, and the next pay creates a fresh order on the plain channel.
        until(() -> early.err != null);
        assertEquals("20004 order not paid", early.err);
        server.pay.markPaid(order);
        Rec consumed = new Rec();
        pm.consume(order, consumed);
        until(() -> consumed.done);
        Rec again = new Rec();
        pm.pay(activity, "third_pay", "gem_60", true, "s1", "p2", again);
        until(() -> again.ok != null);
        assertEquals("third_pay", again.ok.getChannel());
        assertNotEquals(order, again.ok.getOrderId());
    }

    /** A payment whose answer asks for polling. */
    private ExternalPayment polled() {
        // onOrder answers at once with the created order's id, product and price, channel "polled"
        // and the caller's payload, with no UI.
        return new ExternalPayment(9) {
            @Override
            protected void onOrder(Activity a, YHOrderResponse o, String productId, boolean consumable, String payload, YHPayCallback cb) {
                cb.onSuccess(new YHPayResponse(o.getOrderId(), "polled", o.getProductId(), o.getProductName(), o.getPrice(), payload, true, false, true, null));
            }
        };
    }

    @Test
    public void polledPaymentWaitsForPaidOrder() throws Exception {
        load();
        Rec paid = new Rec();
        pm.verifyAndPay(polled(), activity, "gem_60", true, "s1", "p1", paid);
        // This order is marked paid as soon as the server has it, so its success comes with
        // payTaskCount below 6. The next order is never paid, reaches 6, and still ends in a
        // success carrying its own order id.
        until(() -> server.pay.lastOrder() != null);
        server.pay.markPaid(server.pay.lastOrder());
        until(() -> paid.ok != null);
        assertTrue(paid.polls < 6);
        String order = server.pay.lastOrder();
        Rec unpaid = new Rec();
        pm.verifyAndPay(polled(), activity, "noads", true, "s1", "p1", unpaid);
        until(() -> unpaid.ok != null);
        assertNotEquals(order, unpaid.ok.getOrderId());
        assertEquals(6, unpaid.polls);
    }

    @Test
    public void verifyChecksStoreSign() throws Exception {
        load();
        String content = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\"}";
        Rec good = new Rec();
        // sign(content) gives a signature the server accepts for exactly that content, and the
        // answer's data has product_id gem_60. A signature of "other" gives error 20006.
        pm.verify("Google", "gem_60", content, server.pay.sign(content), "6", "CNY", good);
        until(() -> good.data != null);
        assertEquals("gem_60", good.data.get("product_id").getAsString());
        Rec bad = new Rec();
        pm.verify("Google", "gem_60", content, server.pay.sign("other"), "6", "CNY", bad);
        until(() -> bad.err != null);
        assertEquals("20006 sign error", bad.err);
    }

    @Test
    public void queryOrderFindsPaidOrderOrGivesUp() throws Exception {
        server.pay.onlyPayment("third_pay");
        load();
        Rec rec = new Rec();
        pm.pay(activity, "gem_60", true, "s1", "p1", rec);
        until(() -> rec.ok != null);
        String order = rec.ok.getOrderId();
        JsonElement[] found = new JsonElement[1];
        boolean[] gaveUp = new boolean[1];
        YHCallback cb = new YHCallback() {
            public void onSuccess(JsonElement s) {
                found[0] = s;
            }

            public void onError(String s) {
                // The test counts an onError with a null message as giving up, which is what
                // happens while the order is unpaid.
                gaveUp[0] = s == null;
            }
        };
        YHSDKAdapter.getInstance().queryOrder(order, cb);
        until(() -> gaveUp[0]);
        assertNull(found[0]);
        server.pay.markPaid(order);
        YHSDKAdapter.getInstance().queryOrder(order, cb);
        until(() -> found[0] != null);
        assertEquals(order, found[0].getAsJsonObject().get("orderId").getAsString());

        // the server answers late, after three queries went out: the caller hears once
        AtomicInteger answers = new AtomicInteger();
        YHCallback once = new YHCallback() {
            public void onSuccess(JsonElement s) {
                answers.incrementAndGet();
            }

            public void onError(String s) {
                answers.incrementAndGet();
            }
        };
        // The test holds server's monitor for 1200 ms while the query runs, then waits 1000 ms
        // more before counting, so any further answer would already have been recorded.
        synchronized (server) {
            YHSDKAdapter.getInstance().queryOrder(order, once);
            Thread.sleep(1200);
        }
        Thread.sleep(1000);
        assertEquals(1, answers.get());
    }

    @Test
    public void payRefusesUnknownProductChannelPaymentAndCancel() throws Exception {
        load();
        Rec product = new Rec();
        pm.pay(activity, "nope", true, "s1", "p1", product);
        // These refusals are reported synchronously, so err is read without until(). An unknown
        // product, an unknown channel, and doPay with 7, which matches no payment, each give code
        // 10110 with their own message.
        assertEquals("10110 not found productInfo", product.err);
        Rec channel = new Rec();
        pm.pay(activity, "nope_pay", "gem_60", true, "s1", "p1", channel);
        assertEquals("10110 not found channel", channel.err);
        Rec select = new Rec();
        pm.doPay(7, activity, "gem_60", true, "s1", "p1", select);
        assertEquals("10110 not found payment", select.err);
        Rec cancel = new Rec();
        pm.pay(activity, "gem_60", true, "s1", "p1", cancel);
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        idle(300);
        ((Button) dialog.findViewById(R.id.pay_cancel)).performClick();
        // The cancel button reports 10110 at once, the dialog closes after idling, and no order
        // reached the server.
        assertEquals("10110 Cancel the payment", cancel.err);
        idle(300);
        assertFalse(dialog.isShowing());
        assertNull(server.pay.lastOrder());
    }

    @Test
    public void configIsRetriedUntilLoaded() throws Exception {
        // An address on port 1 of the local host, where the config load fails, so init has to
        // retry.
        System.setProperty("pririzo.server", "http://127.0.0.1:1");
        pm.init("10001", "key10001", activity, false);
        until(() -> {
            try {
                // After the failed load, the retry delay reads 2000, up from the 1000 set in
                // setUp.
                return (int) get(YHPayment.class, pm, "retryPayConfigTime") == 2000;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Rec none = new Rec();
        pm.pay(activity, "gem_60", true, "s1", "p1", none);
        assertEquals("10110 not found payments", none.err);
        System.setProperty("pririzo.server", server.url());
        // Once the URL is valid again, advancing the looper 2000 ms lets the pending retry run,
        // and the loaded config brings two payments.
        idle(2000);
        until(() -> loaded() == 2);
    }
}
