/*
 * Checks that YHSDKAdapter's ad callbacks reach the tracker server only once YHApp.Init has run.
 * It uses its own GameServer, reached through the pririzo.server system property. isInit is
 * cleared by reflection, since the static flag can be left set by earlier tests in the process.
 */
package com.pririzo.yhtracklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pririzo.stub.GameServer;
import com.pririzo.util.RUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class YHSDKAdapterTest {
    @Test
    public void adForwardersReachTrackerOnlyAfterInit() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("pririzo.server", server.url());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RUtil.getInstance().init(activity);
            Field f = YHApp.class.getDeclaredField("isInit");
            f.setAccessible(true);
            f.set(null, false);
            HashMap<String, String> data = new HashMap<>();
            data.put("network", "max");
            // Forwarded before Init, this reward is not sent: only r1 arrives.
            YHSDKAdapter.OnRewards("early", data);
            YHApp.Init(activity);
            // A banner with null data sends no ad_banner event.
            YHSDKAdapter.OnBanners("b1", null);
            YHSDKAdapter.OnRewards("r1", data);
            YHSDKAdapter.OnInters("i1", data);
            // Waits up to five seconds for ad_inter, idling the main looper on each pass. r1,
            // forwarded before it, is counted once this loop ends.
            long end = System.currentTimeMillis() + 5000;
            while (server.tracker.events("ad_inter").isEmpty()) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, server.tracker.events("ad_reward").size());
            JsonObject reward = server.tracker.events("ad_reward").get(0);
            assertEquals("10001", reward.get("app").getAsString());
            assertEquals("r1", reward.getAsJsonObject("params").get("adposid").getAsString());
            assertEquals("max", reward.getAsJsonObject("params").get("network").getAsString());
            assertTrue(server.tracker.events("ad_banner").isEmpty());
        } finally {
            // Stops the server and clears the property even when an assertion fails.
            server.stop();
            System.clearProperty("pririzo.server");
        }
    }
}
