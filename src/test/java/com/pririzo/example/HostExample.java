package com.pririzo.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pririzo.AppActivity;
import com.pririzo.UBridge;
import com.pririzo.interfaces.callback.AppCallbackInterface;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.stub.GameServer;
import com.pririzo.tracklib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start, for the README: Android starts AppActivity against the server stand-in, the
 * user agrees and logs in as a guest, and the host's part registers its listener, calls UBridge
 * and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("pririzo.server", server.url());
        StringBuilder heard = new StringBuilder();
        NotificationCenter.getInstance().register("host", new AppCallbackInterface() {
            public void onLoginSucceedCallback(String userId) { heard.append("host: logged in as ").append(userId); }

            public void onLoginFailedCallback(String msg) { heard.append("host: login failed: ").append(msg); }
        });
        Robolectric.buildActivity(AppActivity.class).setup();
        ((BoxDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yh_box_yes).performClick(); // the user agrees

        System.out.println("host: device " + UBridge.GetDeviceInformation());
        System.out.println("host: channel " + UBridge.GetChannel() + ", udid " + UBridge.GetUDID());
        UBridge.AnalyticsCustom("level_start", "level#%#1");
        UBridge.Login();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof LoginDialog); i++) idle();
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        login.findViewById(R.id.yh_login_check).performClick(); // the user ticks the terms
        login.findViewById(R.id.yh_login_guest).performClick(); // and plays as a guest
        for (int i = 0; i < 100 && heard.length() == 0; i++) idle();
        System.out.println(heard);
        System.out.println("server: events received " + server.tracker.events);
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
