/*
 * Runs SplashActivity against a splash ad class with static knobs: noFill makes a load return no
 * ad, and loadMillis sets how long a load takes. The splash leaves for AppActivity when the ad
 * closes, when no ad comes or when the load runs too long. SplashAdManager keeps the next ad
 * across activities, so tearDown destroys it and restores the knobs.
 */
package com.pririzo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.anythink.splashad.api.ATSplashAd;
import com.pririzo.AppActivity;
import com.pririzo.toponen.SplashActivity;
import com.pririzo.toponen.SplashAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void tearDown() {
        SplashAdManager.getInstance().destroy();
        ATSplashAd.noFill = false;
        ATSplashAd.loadMillis = 100;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Leaving means AppActivity was started and the splash is finishing.
     */
    private static void assertLeftForGame(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShownThenGameAndNextPreloaded() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second covers the 100 ms load, after which the ad view sits in the container.
        idleFor(1000);
        assertEquals(1, splash.getContainer().getChildCount());
        // The ad on screen stopped the exit timer: the splash stays until the ad is closed.
        idleFor(10000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ATSplashAd.onScreen.close();
        assertEquals(0, splash.getContainer().getChildCount());
        assertLeftForGame(splash);
        // The dismiss queues a preload of the next splash 5 s later (on a timer thread).
        assertFalse(SplashAdManager.getInstance().isReady());
        // The preload runs on a timer thread outside the main looper, so the test polls in real
        // time for up to 8 s, sleeping and idling the looper in turn so posted results get
        // delivered.
        long end = System.currentTimeMillis() + 8000;
        while (!SplashAdManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idleFor(200);
        }
        assertTrue(SplashAdManager.getInstance().isReady());
    }

    @Test
    public void noAdAndLoadTimeoutLeaveForGame() {
        ATSplashAd.noFill = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1000);
        // With no fill nothing is added to the container, and the splash goes straight on.
        assertEquals(0, splash.getContainer().getChildCount());
        assertLeftForGame(splash);

        ATSplashAd.noFill = false;
        // A 6 s load outlasts the splash's wait: nothing has started at 4.9 s, and by 5.1 s the
        // splash has left for the game.
        ATSplashAd.loadMillis = 6000;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        assertLeftForGame(splash);
    }
}
