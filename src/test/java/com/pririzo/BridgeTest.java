/*
 * Runs AppActivity under Robolectric and drives it through UBridge the way the game does: consent,
 * login, anti-addiction, analytics, device queries and app utilities. A Host listener registered
 * with NotificationCenter records the login callbacks. The inherited helpers open dialogs, click
 * views, wait on conditions and read what the server's tracker received. Each test starts from
 * reset static SDK state and a fresh activity, so the consent box comes first.
 */
package com.pririzo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.core.util.Utils;
import com.pririzo.interfaces.callback.AppCallbackInterface;
import com.pririzo.loginlib.SdkTestBase;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.tracklib.R;
import com.pririzo.util.UserData;
import com.pririzo.yhtracklib.YHApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends SdkTestBase {
    AppActivity app;
    ActivityController<AppActivity> controller;
    /**
     * JUnit builds a new test instance for each test, so every test gets a Host with empty login
     * records.
     */
    final Host host = new Host();

    /** The host's own listener, registered the way the game registers it. */
    static class Host implements AppCallbackInterface {
        /**
         * Volatile because a callback may write these from another thread while waitFor polls
         * them; the language then guarantees the poller sees the write.
         */
        volatile String loggedIn, failed;
        /**
         * Every login id in arrival order; the copy-on-write list lets the test read it while a
         * callback adds to it.
         */
        final List<String> logins = new CopyOnWriteArrayList<>();

        public void onLoginSucceedCallback(String id) { loggedIn = id; logins.add(id); }

        public void onLoginFailedCallback(String msg) { failed = msg; }
    }

    @Before
    public void startApp() throws Exception {
        // Sets YHApp's only field, isInit, to false and NotificationCenter's first declared field
        // to null, so state left by an earlier test in the same JVM does not carry over; the null
        // target works only because both fields are static.
        for (Class<?> c : new Class<?>[]{YHApp.class, NotificationCenter.class}) {
            java.lang.reflect.Field f = c.getDeclaredFields()[0];
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        // Registered after the reset, under the key "host".
        NotificationCenter.getInstance().register("host", host);
        // setup() takes the activity through create, start and resume; with no stored agreement
        // the consent BoxDialog opens.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
    }

    void agree() throws Exception {
        click(dialog(BoxDialog.class), R.id.yh_box_yes);
    }

    /** UBridge.Login, then the user plays as a guest in the login dialog. */
    void loginAsGuest() throws Exception {
        UBridge.Login();
        LoginDialog d = dialog(LoginDialog.class);
        click(d, R.id.yh_login_check);
        click(d, R.id.yh_login_guest);
        // Returns only after Host.onLoginSucceedCallback has stored an id.
        waitFor(() -> host.loggedIn != null);
    }

    /** Waits until the track has identified the player by that id (a login or a phone). */
    static void identified(String id) throws Exception {
        // The whole message must match, so the log under tag HG-Track must read "identifyUser: "
        // followed by exactly this id.
        waitFor(() -> ShadowLog.getLogsForTag("HG-Track").stream().anyMatch(i -> i.msg.equals("identifyUser: " + id)));
    }

    JsonObject params(String event) throws Exception {
        // Waits for at least one event of that name, then reads the params of the first one, so
        // later copies of a repeated event are ignored.
        waitFor(() -> !server.tracker.events(event).isEmpty());
        return server.tracker.events(event).get(0).getAsJsonObject("params");
    }

    @Test
    public void startAsksConsentOnceThenTracks() throws Exception {
        BoxDialog box = dialog(BoxDialog.class);
        // Sent before consent; the last assertion of this part shows it never reaches the tracker.
        UBridge.AnalyticsCustom("before_consent", null);
        assertFalse(YHApp.IsInit());
        // Clicking yes both initialises YHApp and stores the agreement in UserData.
        click(box, R.id.yh_box_yes);
        assertTrue(YHApp.IsInit());
        assertTrue(UserData.getInstance().isAgreed());

        // The text splits on "#%#" into key, value pairs: "lv#%#3#%#mode" gives lv = "3", and
        // mode, with no value left, gets ""; the event name is added as eventId.
        UBridge.AnalyticsCustom("level", "lv#%#3#%#mode");
        JsonObject level = params("level");
        assertEquals("3", level.get("lv").getAsString());
        assertEquals("", level.get("mode").getAsString());
        assertEquals("level", level.get("eventId").getAsString());
        // A single value arrives under the key "param".
        UBridge.AnalyticsCustomSingleParam("shop", "open");
        assertEquals("open", params("shop").get("param").getAsString());
        UBridge.AnalyticsCustomWithEventToken("token_event", "abc");
        params("token_event");
        // The second name, "level2", is sent as progression02.
        UBridge.AddProgressionEvent(1, "world1", "level2", "");
        assertEquals("level2", params("progression").get("progression02").getAsString());
        assertTrue(server.tracker.events("before_consent").isEmpty());

        // the next start does not ask again
        ShadowDialog.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginAsGuestTellsTheHost() throws Exception {
        // With the server's real-name config closed, no real-name form interrupts the login.
        server.login.realConfig.open = false;
        agree();
        loginAsGuest();
        assertEquals(YHLogin.getInstance().getAccountId(), host.loggedIn);
        // an unbound guest is offered the phone binding next
        LoginDialog bind = dialog(LoginDialog.class);
        // Both forms are LoginDialog, so the title text tells the binding form apart.
        assertEquals("账号绑定", ((TextView) bind.findViewById(R.id.yh_login_title)).getText().toString());
        // binding the phone is no second login
        phoneAndCode(bind);
        click(bind, R.id.yh_login_ok);
        // Waiting for the phone's identify log lets the binding finish before the list is checked;
        // the list must still hold only the guest's id.
        identified(PHONE);
        assertEquals(List.of(YHLogin.getInstance().getAccountId()), host.logins);
    }

    @Test
    public void phoneLoginIsHeardOnceWithTheAccountsId() throws Exception {
        server.login.realConfig.open = false;
        agree();
        UBridge.Login();
        LoginDialog d = dialog(LoginDialog.class);
        phoneAndCode(d);
        click(d, R.id.yh_login_ok);
        // The one entry is the account id, not the phone the track identified.
        identified(PHONE);
        assertEquals(List.of(YHLogin.getInstance().getAccountId()), host.logins);
    }

    @Test
    public void antiAddictionShowsTheRealNameFormThenChecksOnEachReturn() throws Exception {
        server.login.realConfig.open = false;
        agree();
        loginAsGuest();
        // The checks are opened only after login, so the guest flow runs as before;
        // RegisterAntiAddictionService then finds the player unverified and shows the form.
        server.login.realConfig.open = true;
        server.login.realConfig.notVerified = NONE;
        UBridge.RegisterAntiAddictionService();
        dialog(RealNameDialog.class);
        // unverified play is closed at this hour: the check on the player's return says so
        controller.pause().resume();
        dialog(YHRealNameExitDialog.class);
    }

    @Test
    public void deviceFactsAndKeyValues() throws Exception {
        agree();
        // GetDeviceInformation returns JSON text; only the presence of "model" is checked.
        assertTrue(JsonParser.parseString(UBridge.GetDeviceInformation()).getAsJsonObject().has("model"));
        assertEquals("default", UBridge.GetChannel());
        assertEquals("release", UBridge.GetTag());
        assertEquals(Utils.getUUID(app), UBridge.GetUDID());
        assertTrue(UBridge.GetRemianMemory() >= 0);
        assertSame(app, UBridge.GetAppActivity());
        UBridge.SetKeyValue2NativeCode("coins", "10");
        assertEquals("10", UBridge.GetKeyValueFromNativeCode("coins"));
        // An unknown key yields "" rather than null.
        assertEquals("", UBridge.GetKeyValueFromNativeCode("missing"));
        assertFalse(UBridge.IsLeaderboardSupported());
    }

    @Test
    public void appUtilitiesLeaveTheirIntentsFilesAndText() throws Exception {
        agree();
        UBridge.WritePasteboard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        UBridge.RateByUrl();
        // RateByUrl starts a view of the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        UBridge.Share("com.example.game", "分享");
        // The started intent is a chooser; the send intent inside EXTRA_INTENT carries the text,
        // which ends with the given package.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.example.game"));
        UBridge.SendEmail("help@example.com", "Bug", "text");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File apk = new File(app.getCacheDir(), "update.apk");
        UBridge.InstallApk(apk.getPath());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // the system installer takes it only from an app that asks for this permission
        assertTrue(List.of(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        File icon = new File(app.getCacheDir(), "icon.png");
        UBridge.SaveAppIcon2Png(icon.getPath());
        // Reads the saved PNG back and compares its top-left pixel with the app icon's.
        assertEquals(0xFFF57C00, BitmapFactory.decodeFile(icon.getPath()).getPixel(0, 0)); // the app's own icon
        UBridge.TapticImpactMedium();
        // The vibration pattern is no delay, then 20 ms on.
        assertArrayEquals(new long[]{0, 20}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        UBridge.QuitApp();
        assertTrue(app.isFinishing());
    }

    @Test
    public void verifyAppPassesForTheAppsOwnCertificate() throws Exception {
        // Gives the app a signing certificate of four made-up bytes.
        byte[] cert = {1, 2, 3, 4};
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};
        StringBuilder sha1 = new StringBuilder();
        // Formats the digest as uppercase two-digit hex bytes joined by colons, such as "0A:FF:…",
        // the fingerprint form VerifyApp is given.
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) sha1.append(sha1.length() > 0 ? ":" : "").append(String.format("%02X", b));
        // An empty string back means the fingerprint matched.
        assertEquals("", UBridge.VerifyApp(sha1.toString()));
    }

    @Test
    public void refusalsAndFailures() throws Exception {
        // consent refused: the app closes and no service hears onUserAgrees
        click(dialog(BoxDialog.class), R.id.yh_box_no);
        // Refusing finishes the activity without initialising YHApp or storing the agreement.
        assertTrue(app.isFinishing());
        assertFalse(YHApp.IsInit());
        assertFalse(UserData.getInstance().isAgreed());

        // a login whose server can't be reached: the host hears the failure
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        agree();
        // Nothing listens on port 1 of the loopback address, so the login request fails to
        // connect.
        System.setProperty("pririzo.server", "http://127.0.0.1:1");
        UBridge.Login();
        LoginDialog d = dialog(LoginDialog.class);
        click(d, R.id.yh_login_check);
        click(d, R.id.yh_login_guest);
        // A further BoxDialog opens after the guest button and is answered no.
        click(dialog(BoxDialog.class), R.id.yh_box_no);
        waitFor(() -> host.failed != null);
        // The failure callback has fired without any success.
        assertNull(host.loggedIn);
    }
}
