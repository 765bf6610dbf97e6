/*
 * Drives the tracking library through YHUnity and YHInstance against the test GameServer from
 * SdkTestBase, whose tracker records each event under its name, and against AppLog's recorded
 * calls and config. The tests cover event parameters parsed from JSON, the heartbeat's timing, the
 * calls AppLog gets for a login, a reward and a purchase, and the 30-second retry of
 * realNameVerify.
 */
package com.pririzo.tracklib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.applog.AppLog;
import com.google.gson.JsonObject;
import com.pririzo.loginlib.SdkTestBase;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.tracklib.unity.YHUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends SdkTestBase {

    @Test
    public void unityTrackEventReachesTracker() throws Exception {
        YHUnity.init(activity, "1001", "key", true);
        YHUnity.trackEvent("level_up", "{\"level\":3,\"hero\":{\"name\":\"ann\"}}");
        // A malformed JSON string still sends its event, with an empty params object, as checked
        // below.
        YHUnity.trackEvent("broken", "{level");
        waitFor(() -> server.tracker.events("level_up").size() == 1 && server.tracker.events("broken").size() == 1);
        JsonObject event = server.tracker.events("level_up").get(0);
        assertEquals("1001", event.get("app").getAsString());
        assertEquals(3, event.getAsJsonObject("params").get("level").getAsInt());
        assertEquals("ann", event.getAsJsonObject("params").getAsJsonObject("hero").get("name").getAsString());
        assertEquals(0, server.tracker.events("broken").get(0).getAsJsonObject("params").size());
    }

    @Test
    public void heartbeatFollowsServerInterval() throws Exception {
        server.tracker.interval = 1;
        YHUnity.init(activity, "1001", "key", true);
        // one beat at start, then one a second once the interval has arrived (20 s before that)
        waitFor(() -> server.tracker.events("heartbeat").size() >= 4);
        YHHeart.getInstance().onStop(null);
    }

    @Test
    public void appLogGetsAdapterCalls() throws Exception {
        AppLog.events.clear();
        // Sets the server's realConfig.open to false before init; init's last argument, false
        // here, shows up as AppLog's logEnable.
        server.login.realConfig.open = false;
        YHUnity.init(activity, "1001", "key", false);
        assertEquals("1001", AppLog.config.appId);
        assertFalse(AppLog.config.logEnable);

        Cb cb = new Cb();
        YHInstance.getInstance().quick(activity, cb);
        LoginDialog d = dialog(LoginDialog.class);
        // The check box is ticked before the guest button is clicked, and cb.done is polled
        // because the login finishes asynchronously.
        click(d, R.id.yh_login_check);
        click(d, R.id.yh_login_guest);
        waitFor(() -> cb.done);
        HashMap<String, String> ad = new HashMap<>();
        ad.put("network", "max");
        YHInstance.getInstance().onReward("reward_1", ad);
        YHInstance.getInstance().onPurchase("gem_1", "宝石", "ChannelIdGooglePlay", "CNY", 6, true);
        // AppLog gets one call per action, in order: the guest login as a register, the reward's
        // adShowEnd with its ad id three times, and the purchase with amount 6.
        assertEquals("[register wechat true, adShowEnd reward_1 reward_1 reward_1 success, "
                + "purchase product 宝石 gem_1 1 ChannelIdGooglePlay CNY true 6]", AppLog.events.toString());
        // The reward also reaches the tracker server, carrying the network from the extra map.
        waitFor(() -> server.tracker.events("ad_reward").size() == 1);
        assertEquals("max", server.tracker.events("ad_reward").get(0).getAsJsonObject("params").get("network").getAsString());
    }

    @Test
    public void unityRealNameVerifyRetriesEvery30Seconds() throws Exception {
        // before init quick fails, and the call is tried again 30 s later
        YHUnity.realNameVerify(activity);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        YHUnity.init(activity, "1001", "key", true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog after 29 seconds; one more second reaches the retry, which now comes after
        // init and opens the LoginDialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog(LoginDialog.class);
    }
}
