/*
 * Runs against AppLovin classes whose static knobs steer the tests: failNextLoads sets how many
 * upcoming loads fail, and onScreen holds the interstitial being shown. Time moves only when
 * idleFor advances the main looper, so loads, shows and retries happen in those steps. heard
 * records each callback in arrival order. The knobs are static and outlive a test, so both setUp
 * and tearDown reset the failure count.
 */
package com.pririzo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.pririzo.AppActivity;
import com.pririzo.UBridge;
import com.pririzo.applovin.R;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.util.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Banner, interstitial, rewarded and native ads through UBridge on the game's activity; the host
 * hears the ad events through its own NotificationCenter listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<String> heard = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void setUp() {
        AppLovinSdk.failNextLoads = 0;
        NotificationCenter.getInstance().register("host", new AdCallbackInterface() {
            @Override
            public void onBannerWasShowed(String adUnitId, HashMap<String, String> extra) {
                // The placement id is the show tag plus "_AppLovin", so "menu" gives
                // "menu_AppLovin".
                heard.add("banner " + extra.get("network_placement_id"));
            }

            @Override
            public void onInterstitialWasShowed() {
                heard.add("interstitial");
            }

            @Override
            public void onInterstitialWasClicked(String type, HashMap<String, String> extra) {
                heard.add("clicked " + extra.get("network_placement_id"));
            }

            @Override
            public void onInterstitialWasClosed(String type, HashMap<String, String> extra) {
                // Only the close type is recorded here ("applovin" in the interstitial test), not
                // the placement.
                heard.add("closed " + type);
            }

            @Override
            public void onRewardedVideoWasShowed() {
                heard.add("rewarded");
            }

            @Override
            public void onRewardedVideoWasCompleted() {
                heard.add("reward");
            }

            @Override
            public void onRewardedVideoWasClosed(String type, HashMap<String, String> extra) {
                heard.add("closed " + extra.get("network_placement_id"));
            }
        });
    }

    @After
    public void tearDown() {
        // Removes this test's listener so it does not collect events during the next test.
        NotificationCenter.getInstance().unRegister("host");
        AppLovinSdk.failNextLoads = 0;
    }

    private void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by that amount and runs each task posted to fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerShownAfterItsLoadAndHidden() {
        start();
        idleFor(100);
        // The first ShowBanner only starts a load: the banner view exists afterwards, but nothing
        // has been heard.
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        ViewGroup container = activity.getAdView().findViewById(R.id.bannerContainer);
        MaxAdView banner = (MaxAdView) container.getChildAt(0);
        assertTrue(heard.isEmpty());
        // The second call finds the banner loaded, shows it and reports its placement.
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        assertEquals(List.of("banner menu_AppLovin"), heard);
        assertEquals(View.VISIBLE, banner.getVisibility());
        UBridge.HideBanner();
        // HideBanner only sets the view GONE; SetBannerVisible brings back the same view.
        assertEquals(View.GONE, banner.getVisibility());
        UBridge.SetBannerVisible(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("menu_AppLovin", banner.getPlacement());
    }

    @Test
    public void interstitialShownClosedAndReloaded() {
        start();
        idleFor(100);
        assertTrue(UBridge.IsInterstitialAdAvailableForTag("level"));
        // Showing uses up the loaded ad, so the tag reads unavailable until the ad closes and a
        // new one loads.
        UBridge.ShowInterstitialAdForTag("level");
        idleFor(100);
        assertFalse(UBridge.IsInterstitialAdAvailableForTag("level"));
        MaxInterstitialAd shown = MaxInterstitialAd.onScreen;
        shown.click();
        // Show, click and close arrive as three callbacks in that order.
        shown.close();
        idleFor(100);
        assertEquals(List.of("interstitial", "clicked level_AppLovin", "closed applovin"), heard);
        assertTrue(UBridge.IsInterstitialAdAvailableForTag("level"));
    }

    @Test
    public void rewardReachesTheHost() {
        start();
        idleFor(100);
        assertTrue(UBridge.IsIncentivizedAdAvailableForTag("coins"));
        UBridge.ShowIncentivizedAdForTag("coins");
        idleFor(100);
        // Looks up the rewarded ad by its unit id so the test can reward and close it as a user
        // would.
        MaxRewardedAd ad = MaxRewardedAd.getInstance("max_reward_1", activity);
        ad.reward();
        ad.close();
        idleFor(100);
        // The reward arrives between show and close, and after the close a new ad is loaded.
        assertEquals(List.of("rewarded", "reward", "closed coins_AppLovin"), heard);
        assertTrue(UBridge.IsIncentivizedAdAvailableForTag("coins"));
    }

    @Test
    public void noNativeAdsAndTheDebugger() {
        start();
        idleFor(100);
        UBridge.ShowNativeAd("home", 1);
        // No native ad is loaded, so it stays not ready after ShowNativeAd, and HideNativeAd runs
        // with nothing shown.
        assertFalse(UBridge.IsNativeAdReady());
        UBridge.HideNativeAd();
        UBridge.ShowAdDebugger();
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg.startsWith("Mediation debugger"));
    }

    @Test
    public void failedLoadRetriedWithBackOff() {
        // The interstitial's and the rewarded ad's first two loads fail: retries after 2 s, then 4 s.
        AppLovinSdk.failNextLoads = 4;
        start();
        // Trace: both first loads at start fail (4 to 2), both retries at 2 s fail (2 to 0), so by
        // 2.1 s the count is used up.
        idleFor(2100);
        assertEquals(0, AppLovinSdk.failNextLoads);
        // The next retries fall due 4 s after the second failure, at 6 s: at 5.9 s neither ad is
        // ready, and at 6.1 s both are.
        idleFor(3800);
        assertFalse(UBridge.IsInterstitialAdAvailableForTag("t"));
        assertFalse(UBridge.IsIncentivizedAdAvailableForTag("t"));
        idleFor(200);
        assertTrue(UBridge.IsInterstitialAdAvailableForTag("t"));
        assertTrue(UBridge.IsIncentivizedAdAvailableForTag("t"));
    }

    @Test
    public void noAdsAndAFailedBannerLoad() {
        start();
        // Ads bought away: no banner, no interstitial; rewarded ads stay.
        UserData.getInstance().setNoAds(true);
        // Cleared so that a null afterwards shows ShowInterstitialAdForTag put nothing on screen.
        MaxInterstitialAd.onScreen = null;
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        UBridge.ShowBanner(true, "menu");
        UBridge.ShowInterstitialAdForTag("t");
        idleFor(100);
        assertFalse(UBridge.IsInterstitialAdAvailableForTag("t"));
        assertNull(MaxInterstitialAd.onScreen);
        // noAds leaves rewarded ads available.
        assertTrue(UBridge.IsIncentivizedAdAvailableForTag("t"));
        assertTrue(heard.isEmpty());
        // A failed banner load is not retried: the next ShowBanner loads, the one after shows.
        UserData.getInstance().setNoAds(false);
        // Trace: the next call's load fails, the call after loads, and only the third call shows
        // the banner, so heard stays empty until then.
        AppLovinSdk.failNextLoads = 1;
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        assertTrue(heard.isEmpty());
        UBridge.ShowBanner(true, "menu");
        idleFor(100);
        assertEquals(List.of("banner menu_AppLovin"), heard);
    }
}
