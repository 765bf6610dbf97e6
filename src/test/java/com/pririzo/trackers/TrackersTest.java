/*
 * Checks that game calls made through UBridge, once AppActivity is up, reach Adjust, AppsFlyer,
 * AppLovin, AppLog and the YH tracker's server. It judges mostly from what those SDKs write to the
 * Android log, which Robolectric's ShadowLog captures. startApp clears static singletons before
 * each test and builds the activity. Most tests then accept the consent dialog with agree(), since
 * before that Adjust gets nothing. adjust() and appsFlyerLogged() wait for the log to show the
 * expected events, appsFlyerValues() walks AppsFlyer's own objects for event values, and buyGold()
 * drives a purchase through the BillingClient stub's store while idling the main looper.
 */
package com.pririzo.trackers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.gson.Gson;
import com.pririzo.AppActivity;
import com.pririzo.UBridge;
import com.pririzo.adjust.AdjustTrack;
import com.pririzo.loginlib.SdkTestBase;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.tracklib.R;
import com.pririzo.yhtracklib.YHApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytics and purchases for Adjust and AppsFlyer through UBridge on AppActivity. Adjust logs
 * each event it queues (its parameters, callback_params among them); AppsFlyer logs each
 * logEvent's name.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest extends SdkTestBase {

    /**
     * These four statics outlive a test in this process. Without the reset, a later test would
     * find YHApp already initialised and old singletons still set. AdjustTrack.getInstance() would
     * then not be null, as nothingReachesAdjustBeforeConsent requires it to be.
     */
    @Before
    public void startApp() throws Exception {
        for (Field f : new Field[]{field(YHApp.class, "isInit"), field(NotificationCenter.class, "instance"), field(AdjustTrack.class, "adjustTrack"),
                field(AppLovinSdk.class, "instance")}) {
            // The boolean isInit goes back to false and the object fields go back to null; setting
            // null into a primitive boolean field would throw IllegalArgumentException.
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        // The two network permissions are granted before setup() starts the activity, so they are
        // in place from its first lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() drives the activity through create, start and resume; every test calls UBridge
        // only after this.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Clicks yes on the consent BoxDialog; nothingReachesAdjustBeforeConsent shows that
     * AdjustTrack stays null until this click.
     */
    static void agree() throws Exception {
        click(dialog(BoxDialog.class), R.id.yh_box_yes);
    }

    /** The parameters of the events Adjust queued, once there are n of them. */
    static List<Map<String, String>> adjust(int n) throws Exception {
        // Each poll reparses the whole "Adjust" log, so the result holds every queued event so far
        // in log order, possibly more than n. Only messages starting with the event path count,
        // and within one, each tab-indented line gives a key and a value.
        List<Map<String, String>> events = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each try because the log is read again from the start; without it, events
            // from earlier polls would repeat.
            events.clear();
            for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Adjust")) {
                if (!i.msg.startsWith("Path:      /event")) continue;
                Map<String, String> p = new HashMap<>();
                for (String line : i.msg.split("\n")) {
                    String[] kv = line.trim().split("\\s+", 2);
                    // The trimmed line is split at its first run of whitespace, so the value keeps
                    // any inner spaces: "\tevent_token     un1ver" gives event_token → un1ver.
                    // Lines that are not tab-indented, or that have a key but no value, are
                    // skipped, and a key seen twice keeps its last value.
                    if (line.startsWith("\t") && kv.length == 2) p.put(kv[0], kv[1]);
                }
                events.add(p);
            }
            return events.size() >= n;
        });
        return events;
    }

    static String token(Map<String, String> event) {
        // Null when the event logged no event_token line.
        return event.get("event_token");
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> callback(Map<String, String> event) {
        // callback_params holds a JSON object, which Gson turns into a raw map whose string values
        // stay strings (JSON numbers would become Double). It gives null when the event has no
        // callback_params.
        return new Gson().fromJson(event.get("callback_params"), Map.class);
    }

    /** Waits until AppsFlyer's logEvent has been called with these names (sorted; it logs them on its own threads). */
    static void appsFlyerLogged(String... names) throws Exception {
        // Polls until the sorted list of logged names equals names exactly, so a name logged twice
        // or an extra name keeps it waiting. Callers must pass names already sorted, as with
        // "af_ad_click", "af_ad_view".
        waitFor(() -> {
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
                int at = i.msg.indexOf("sendTrackingWithEvent: ");
                // "sendTrackingWithEvent: " is 23 characters, so the substring from at + 23 is the
                // event name. Messages ending in Launch are left out, so only the events a test
                // names are compared.
                if (i.tag.startsWith("AppsFlyer") && at >= 0 && !i.msg.endsWith("Launch")) logged.add(i.msg.substring(at + 23));
            }
            logged.sort(null);
            return logged.equals(List.of(names));
        });
    }

    /** The event values that AppsFlyer holds for the events it was given (offline it sends none), those with that key. */
    static List<Map<?, ?>> appsFlyerValues(String key) throws Exception {
        List<Map<?, ?>> found = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<Object> todo = new LinkedList<>(List.of(AppsFlyerLib.getInstance()));
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            if (o == null || !seen.add(o)) continue;
            // Only a map's values are followed, never its keys. A map holding key is collected and
            // still searched further, since it may nest other matches.
            if (o instanceof Map) {
                if (((Map<?, ?>) o).containsKey(key)) found.add((Map<?, ?>) o);
                todo.addAll(new ArrayList<>(((Map<?, ?>) o).values()));
            } else if (o instanceof Collection) {
                todo.addAll(new ArrayList<>((Collection<?>) o));
            } else if (o instanceof Object[]) {
                // Only object arrays are entered. A primitive array falls to the next branch,
                // whose class name does not start with com.appsflyer, so nothing in it is read.
                todo.addAll(Arrays.asList((Object[]) o));
            } else {
                // Fields are read from the object's class and its superclasses only while those
                // lie in com.appsflyer packages, so strings and JDK or Android objects end the
                // walk there.
                for (Class<?> c = o.getClass(); c.getName().startsWith("com.appsflyer"); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType().isPrimitive()) continue;
                        f.setAccessible(true);
                        todo.add(f.get(o));
                    }
                }
            }
        }
        return found;
    }

    /** The conversion listener AppsFlyerTrack gave AppsFlyer's init (AppsFlyer calls it only online). */
    static AppsFlyerConversionListener conversionListener() throws Exception {
        // Takes the first field declared on AppsFlyerLib's runtime class whose type is exactly
        // AppsFlyerConversionListener. Superclass fields and fields typed as a subtype are not
        // searched, and null comes back when none matches.
        for (Field f : AppsFlyerLib.getInstance().getClass().getDeclaredFields()) {
            if (f.getType() == AppsFlyerConversionListener.class) {
                f.setAccessible(true);
                return (AppsFlyerConversionListener) f.get(AppsFlyerLib.getInstance());
            }
        }
        return null;
    }

    static void buyGold() {
        // Empties the store first, so no purchase left by an earlier test makes the flow answer
        // ITEM_ALREADY_OWNED; gold is listed at 990000 micros, 0.99 USD.
        BillingClient.reset();
        BillingClient.addProduct("gold", "Gold", "100 gold", 990000, "USD");
        UBridge.SyncNetIapProducts("gold");
        // The stub posts every store answer to the main looper. Idling here delivers the product
        // query before the purchase starts, and idling at 157 delivers the purchase result and
        // whatever it posts.
        shadowOf(Looper.getMainLooper()).idle();
        // Without this, the stub cancels the billing flow and no purchase is held.
        BillingClient.grantNextPurchase();
        UBridge.RequestBuy("gold", "Gold", "0.99", true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void showAndCloseInterstitial() {
        // Each idleFor advances the main looper's clock by 100 ms and runs delayed work due within
        // it, once before the ad is shown and once before it is clicked and closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        UBridge.ShowInterstitialAdForTag("level");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MaxInterstitialAd.onScreen.click();
        MaxInterstitialAd.onScreen.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void analyticsReachAdjustAndTheYHTrackerAdEventsAppsFlyerToo() throws Exception {
        agree();
        UBridge.AnalyticsCustom("level", "lv#%#3");
        UBridge.AnalyticsCustomSingleParam("shop", "open");
        UBridge.AnalyticsCustomWithEventToken("boss", "bos123");
        UBridge.AnalyticsCustom("moregame_click", "");
        UBridge.AddProgressionEvent(1, "w1", "l2", "l3");
        // AppsFlyerAdRevenue.logged() keeps earlier tests' entries, so the size taken here makes
        // get(before) the first revenue entry from this test's interstitial.
        int before = AppsFlyerAdRevenue.logged().size();
        showAndCloseInterstitial();

        // Eight events arrive in queue order: the four custom calls, the progression event, then
        // the interstitial's show, click and close. "lv#%#3" arrives as the parameter lv = 3.
        List<Map<String, String>> e = adjust(8);
        assertEquals("un1ver", token(e.get(0)));
        assertEquals(Map.of("eventId", "level", "lv", "3"), callback(e.get(0)));
        assertEquals(Map.of("eventId", "shop", "param", "open"), callback(e.get(1)));
        assertEquals("bos123", token(e.get(2)));
        assertEquals(Map.of("eventId", "boss"), callback(e.get(2)));
        assertEquals("mgclk1", token(e.get(3)));
        assertEquals(Map.of("eventId", "progression", "status", "1", "progression01", "w1", "progression02", "l2", "progression03", "l3"), callback(e.get(4)));
        assertEquals("itshw1", token(e.get(5)));
        assertEquals("itclk1", token(e.get(6)));
        assertEquals(Map.of("eventId", "interADClose"), callback(e.get(7)));
        assertEquals("itcls1", token(e.get(7)));

        // The YH tracker's server must also receive "level" before the AppsFlyer checks start.
        waitFor(() -> !server.tracker.events("level").isEmpty());
        // AppsFlyer hears the ad events alone, with the ad's placement
        appsFlyerLogged("af_ad_click", "af_ad_view");
        List<Map<?, ?>> values = appsFlyerValues("af_adrev_placement_id");
        assertTrue(values.size() >= 2); // AppsFlyer, one per process, holds earlier tests' events too
        for (Map<?, ?> v : values) assertEquals("level_AppLovin", v.get("af_adrev_placement_id"));
        Map<String, Object> revenue = AppsFlyerAdRevenue.logged().get(before);
        assertEquals("AppLovin", revenue.get("network"));
        assertEquals("INTERSTITIAL", ((Map<?, ?>) revenue.get("parameters")).get("ad_type"));
    }

    @Test
    public void gameRunTimeDroppedByTheMapFormOnly() throws Exception {
        agree();
        // Of the two Event_GameRunTime calls, exactly one reaches Adjust, with no parameter beyond
        // eventId, and "after" comes right behind it.
        UBridge.AnalyticsCustom("Event_GameRunTime", "t#%#30");
        UBridge.AnalyticsCustom("Event_GameRunTime", null);
        UBridge.AnalyticsCustom("after", "");
        List<Map<String, String>> e = adjust(2);
        assertEquals(Map.of("eventId", "Event_GameRunTime"), callback(e.get(0)));
        assertEquals(Map.of("eventId", "after"), callback(e.get(1)));
    }

    @Test
    public void nothingReachesAdjustBeforeConsent() throws Exception {
        // Custom events, an interstitial and a purchase all happen before agree(). Yet AdjustTrack
        // has no instance, and the first event queued after consent is "late".
        UBridge.AnalyticsCustom("early", "a#%#1");
        UBridge.AnalyticsCustomWithEventToken("early", "ear123");
        showAndCloseInterstitial();
        buyGold();
        // The purchase still completes in the stub store and stays held; one, because buyGold
        // reset the store.
        assertEquals(1, BillingClient.heldPurchases().size());
        assertNull(AdjustTrack.getInstance());
        agree();
        UBridge.AnalyticsCustom("late", "");
        // Adjust queues in order: an earlier event would come first
        assertEquals(Map.of("eventId", "late"), callback(adjust(1).get(0)));
    }

    @Test
    public void completedPurchaseReachesAdjustWithItsRevenue() throws Exception {
        agree();
        buyGold();
        Map<String, String> e = adjust(1).get(0);
        assertEquals("purch1", token(e));
        // "0.99000" is the 990000 micros divided by a million. deduplication_id must equal the
        // stub's order id for this purchase, of the form GPA.0000-n.
        assertEquals("0.99000", e.get("revenue"));
        assertEquals("USD", e.get("currency"));
        assertEquals(BillingClient.heldPurchases().get(0).getOrderId(), e.get("deduplication_id"));
        appsFlyerLogged("af_purchase");
        // and AppLog hears it through the YH tracker, rounded to whole units
        assertTrue(com.bytedance.applog.AppLog.events.contains("purchase product Gold gold 1 google USD true 1"));
    }

    @Test
    public void firstStartGivesAppLovinTheAppsFlyerUid() throws Exception {
        // No agree() here: AppsFlyer already has a uid, and ShowAdDebugger must make AppLovin log
        // it as its user. The id is bounded by spaces, so a longer id does not match.
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication());
        assertNotNull(uid);
        UBridge.ShowAdDebugger();
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(i -> i.msg.contains(" user=" + uid + " ")));
    }

    @Test
    public void conversionStatusReachesTheGame() throws Exception {
        agree();
        AppsFlyerConversionListener listener = conversionListener();
        // First a non-organic first-launch payload, then an organic one without is_first_launch.
        // GetKeyValueFromNativeCode gives the latest status each time.
        listener.onConversionDataSuccess(new HashMap<>(Map.of("af_status", "Non-organic", "is_first_launch", "true")));
        assertEquals("Non-organic", UBridge.GetKeyValueFromNativeCode("af_status"));
        listener.onConversionDataSuccess(new HashMap<>(Map.of("af_status", "Organic")));
        assertEquals("Organic", UBridge.GetKeyValueFromNativeCode("af_status"));
    }

    @Test
    public void errorPaths() throws Exception {
        agree();
        // a conversion payload without af_status, or a non-organic one without is_first_launch, throws
        AppsFlyerConversionListener l = conversionListener();
        assertThrows(NullPointerException.class, () -> l.onConversionDataSuccess(new HashMap<>()));
        // After the throw, af_status is still the empty string, so the failed payload stored
        // nothing.
        assertEquals("", UBridge.GetKeyValueFromNativeCode("af_status"));
        assertThrows(NullPointerException.class, () -> l.onConversionDataSuccess(new HashMap<>(Map.of("af_status", "Non-organic"))));
        // a failed login and a purchase without its result are not logged; an ad click without its extra still is
        NotificationCenter.getInstance().app().onLoginFailedCallback("login failed");
        NotificationCenter.getInstance().payment().onCompleteTransaction("gold", null);
        NotificationCenter.getInstance().ad().onBannerWasClicked("max_banner_1", null);
        appsFlyerLogged("af_ad_click");
        // bannerClick is the first Adjust event, so neither the login failure nor the purchase
        // without a result queued one before it.
        assertEquals(Map.of("eventId", "bannerClick"), callback(adjust(1).get(0)));
    }
}
