/*
 * Shared setup for the login-SDK tests. Before each test it clears leftover SDK state, starts a
 * GameServer, points the pririzo.server property at it and builds a plain Activity. After each
 * test it clears state again and stops the server. The helpers idle the main looper by hand so
 * posted work runs, and Cb records whichever callback fires so waitFor can poll its flags.
 */
package com.pririzo.loginlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.stub.GameServer;
import com.pririzo.stub.LoginRoutes;
import com.pririzo.tracklib.YHHeart;
import com.pririzo.tracklib.R;
import com.pririzo.tracklib.YHInstance;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in and a fresh activity; clears the SDK's singletons around each test. */
public abstract class SdkTestBase {
    public static final String PHONE = "13800138000";
    /**
     * 48 flags, one per half-hour of a day. LoginRoutes.week expands them into ALL, where every
     * half-hour is allowed, and NONE, where none is.
     */
    public static final String ALL = LoginRoutes.week("1".repeat(48)), NONE = LoginRoutes.week("0".repeat(48));
    protected GameServer server;
    protected Activity activity;

    /** Keeps what a login (or message) callback got. */
    public static class Cb implements YHLoginCallback, YHCallback {
        /**
         * The fields are volatile because callbacks may run off the test thread while waitFor
         * reads them. done is written last in each method, so a true done means the value is
         * already set.
         */
        public volatile YHLoginResponse response;
        public volatile String message;
        public volatile Exception error;
        public volatile boolean done;

        public void onSuccess(YHLoginResponse r) { response = r; done = true; }

        public void onSuccess(String m) { message = m; done = true; }

        public void onError(Exception e) { error = e; done = true; }
    }

    @Before
    public void startUp() throws Exception {
        // Also runs before the server is created, to clear state a failed earlier test may have
        // left.
        reset();
        server = new GameServer();
        System.setProperty("pririzo.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        reset();
        server.stop();
        System.clearProperty("pririzo.server");
    }

    private static void reset() throws Exception {
        YHHeart.getInstance().onStop(null);
        // The timers are cancelled while the old singletons can still be reached. Once their
        // fields are nulled below, getInstance would hand out new objects and these timers would
        // be lost.
        Timer timer = (Timer) field(YHRealNameManager.class, "heartTimer").get(YHRealNameManager.getInstance());
        if (timer != null) timer.cancel();
        // the real-name check's own heartbeat would run a later test's check on this test's activity
        YHRealName.getInstance().heartCancel();
        for (Class<?> c : new Class<?>[]{YHLogin.class, YHRealNameManager.class, YHRealName.class, YHInstance.class, YHHeart.class,
                LoginDialog.class, RealNameDialog.class, YHRealNameExitDialog.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Nulls each static field whose type is its own class, such as YHLogin's yhLogin,
                // so the next getInstance or dialog starts fresh.
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
            }
        }
    }

    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of idle plus a 20 ms sleep, about 5 seconds, to give background
        // answers time. The last idle and assert fail the test if the condition still does not
        // hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a dialog of that class to be the latest one shown. */
    public static <T extends Dialog> T dialog(Class<T> c) throws InterruptedException {
        // The latest dialog must be of that class and also showing, so a closed dialog of the same
        // class from an earlier step does not count.
        waitFor(() -> c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return c.cast(ShadowDialog.getLatestDialog());
    }

    public static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the click runs whatever it posted to the main looper before the test checks
        // the effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the phone, asks for a code and types the code the stand-in sent. */
    protected void phoneAndCode(Dialog d) throws Exception {
        type(d, R.id.yh_login_phoneNumber, PHONE);
        click(d, R.id.yh_login_codebtn);
        waitFor(() -> server.login.smsCodes.containsKey(PHONE));
        // The code is the one the server recorded for PHONE. The agreement box is ticked last, so
        // the caller only has to click OK.
        type(d, R.id.yh_login_code, server.login.smsCodes.get(PHONE));
        ((TextView) d.findViewById(R.id.yh_login_check)).performClick();
    }

    protected void init() {
        // Every login test initialises with app id "1001" and key "key".
        YHLogin.getInstance().init("1001", "key", activity);
    }
}
