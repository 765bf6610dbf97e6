/*
 * Exercises the login SDK through YHLogin against the GameServer from SdkTestBase: guest,
 * phone-code and third-party logins, session reuse after the singleton is cleared, phone binding,
 * and the real-name check. Tests set fields on server.login.realConfig before init(). Setting open
 * = false turns the real-name check off, so its form cannot cover the login dialogs. UI steps find
 * the latest dialog with dialog(), type into and click its views, then waitFor() polls a Cb flag
 * while idling the main looper.
 */
package com.pririzo.loginlib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;
import com.pririzo.tracklib.R;
import com.pririzo.tracklib.YHInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {

    /**
     * Silent login with no dialog. It returns only after the callback fired, so later steps can
     * rely on a logged-in guest.
     */
    Cb guest() throws Exception {
        Cb cb = new Cb();
        YHLogin.getInstance().silentLogin(activity, cb);
        waitFor(() -> cb.done);
        return cb;
    }

    @Test
    public void guestLoginThroughDialog() throws Exception {
        server.login.realConfig.open = false;
        init();
        Cb cb = new Cb();
        YHLogin.getInstance().login(activity, cb);
        LoginDialog d = dialog(LoginDialog.class);
        // The agreement box must be ticked first; without it the dialog only shows a toast, as
        // errorPaths shows.
        click(d, R.id.yh_login_check);
        click(d, R.id.yh_login_guest);
        waitFor(() -> cb.done);
        assertTrue(cb.response.isNewAccount());
        assertFalse(d.isShowing());
        assertEquals(cb.response.getUserId(), YHLogin.getInstance().getAccountId());
    }

    @Test
    public void phoneLoginWithIssuedCode() throws Exception {
        server.login.realConfig.open = false;
        init();
        Cb cb = new Cb();
        YHLogin.getInstance().login(activity, cb);
        LoginDialog d = dialog(LoginDialog.class);
        phoneAndCode(d);
        click(d, R.id.yh_login_ok);
        waitFor(() -> cb.done);
        assertEquals(PHONE, cb.response.getPhone());
        assertTrue(cb.response.isBind());
    }

    @Test
    public void quickLoginKeepsSessionAndSeesOtherDevice() throws Exception {
        server.login.realConfig.open = false;
        init();
        Cb first = guest();
        // restart: the singleton is rebuilt from the saved session
        field(YHLogin.class, "yhLogin").set(null, null);
        init();
        Cb cb = new Cb();
        YHLogin.getInstance().quickLogin(activity, cb);
        waitFor(() -> cb.done);
        assertEquals(first.response.getUserId(), cb.response.getUserId());
        assertFalse(cb.response.isNewAccount());

        // bound to a phone, the account logs in on another device
        Cb bound = new Cb();
        YHLogin.getInstance().sendSms(PHONE, new Cb());
        waitFor(() -> server.login.smsCodes.containsKey(PHONE));
        // Binding needs the code the server recorded for PHONE, read from smsCodes once sendSms
        // has produced one.
        YHLogin.getInstance().smsBindPhone(PHONE, server.login.smsCodes.get(PHONE), bound);
        waitFor(() -> bound.done && bound.error == null);
        // These raw requests log the same phone in from a second device with uuid "other". They go
        // straight to the server, so the SDK in this process does not see them.
        post("smscode/send", "{\"phoneNumber\":\"" + PHONE + "\"}");
        post("account/smsLogin", "{\"phoneNumber\":\"" + PHONE + "\",\"smsCode\":\"" + server.login.smsCodes.get(PHONE)
                + "\",\"uuid\":\"other\",\"deviceName\":\"Pixel 9\"}");
        Cb again = new Cb();
        YHLogin.getInstance().quickLogin(activity, again);
        // quickLogin now shows the box naming the other device instead of logging in, and no login
        // response is kept.
        BoxDialog box = dialog(BoxDialog.class);
        assertTrue(((TextView) box.findViewById(R.id.yh_box_text)).getText().toString().contains("登录设备：Pixel 9"));
        assertNull(YHLogin.getInstance().getLoginResponse());
        click(box, R.id.yh_box_yes); // 切换账号: as a guest again, this device's account is found by its uuid
        LoginDialog d = dialog(LoginDialog.class);
        click(d, R.id.yh_login_check);
        click(d, R.id.yh_login_guest);
        waitFor(() -> again.done);
        assertEquals(first.response.getUserId(), again.response.getUserId());
    }

    void post(String path, String json) throws Exception {
        // Posts JSON straight to the server's /api/game/v1/ routes with a new OkHttpClient.
        // close() releases the response, whose body is not checked.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/game/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    @Test
    public void loginByThirdFindsItsAccountAgain() throws Exception {
        server.login.realConfig.open = false;
        init();
        Cb first = new Cb(), again = new Cb(), other = new Cb();
        // The first call passes an empty JsonObject and the later ones pass null. The open id
        // decides the account: "open-1" twice gives one user, "open-2" gives another.
        YHLogin.getInstance().loginByThird(activity, "wechat", "open-1", new com.google.gson.JsonObject(), first);
        waitFor(() -> first.done);
        YHLogin.getInstance().loginByThird(activity, "wechat", "open-1", null, again);
        waitFor(() -> again.done);
        YHLogin.getInstance().loginByThird(activity, "wechat", "open-2", null, other);
        waitFor(() -> other.done);
        assertEquals(first.response.getUserId(), again.response.getUserId());
        assertNotEquals(first.response.getUserId(), other.response.getUserId());
    }

    @Test
    public void bindPhoneThroughDialog() throws Exception {
        server.login.realConfig.open = false;
        init();
        guest();
        Cb cb = new Cb();
        YHLogin.getInstance().bindPhone(activity, cb);
        LoginDialog d = dialog(LoginDialog.class);
        // bindPhone reuses LoginDialog with the binding title. On success the callback's message
        // is the bound phone.
        assertEquals("账号绑定", ((TextView) d.findViewById(R.id.yh_login_title)).getText().toString());
        phoneAndCode(d);
        click(d, R.id.yh_login_ok);
        waitFor(() -> cb.done);
        assertEquals(PHONE, cb.message);
        assertTrue(YHLogin.getInstance().getLoginResponse().isBind());
    }

    @Test
    public void bindPhoneWithoutCallback() throws Exception {
        server.login.realConfig.open = false;
        init();
        guest();
        // With a null callback, closing the dialog and opening it again still works, and success
        // shows only in the login response.
        YHLogin.getInstance().bindPhone(activity, null);
        click(dialog(LoginDialog.class), R.id.yh_login_close);
        YHLogin.getInstance().bindPhone(activity, null);
        LoginDialog d = dialog(LoginDialog.class);
        phoneAndCode(d);
        click(d, R.id.yh_login_ok);
        waitFor(() -> YHLogin.getInstance().getLoginResponse().isBind());
        assertEquals(PHONE, YHLogin.getInstance().getLoginResponse().getPhone());
    }

    @Test
    public void realNameFormClosedByBackOpensAnewWhenForced() throws Exception {
        // With notVerified = ALL, an unverified player is allowed at any half-hour. The form still
        // opens, but no exit box interrupts the test.
        server.login.realConfig.notVerified = ALL;
        init();
        guest();
        RealNameDialog d = dialog(RealNameDialog.class);
        // Back closes the form and the manager goes idle. force then opens a new dialog bound to
        // the given activity, read from BaseDialog's activity field, showing the verify prompt.
        d.onBackPressed();
        waitFor(() -> !d.isShowing() && !YHRealNameManager.getInstance().loading);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        RealNameDialog.force(other);
        RealNameDialog forced = dialog(RealNameDialog.class);
        assertNotSame(d, forced);
        assertSame(other, field(com.pririzo.loginlib.view.BaseDialog.class, "activity").get(forced));
        assertEquals(other.getString(R.string.real_name_verify), ((TextView) forced.findViewById(R.id.yh_real_tips)).getText().toString());
    }

    @Test
    public void realNameVerifyMinorThenAdult() throws Exception {
        // With notAdult = NONE, minors are allowed in no half-hour, so verifying as a minor leads
        // straight to the exit box.
        server.login.realConfig.notAdult = NONE;
        init();
        guest();
        RealNameDialog d = dialog(RealNameDialog.class);
        type(d, R.id.yh_real_name_text, "张三");
        // This id verifies as a minor, as the isAdult check below confirms. The id given later to
        // realNameVerify verifies as an adult.
        type(d, R.id.yh_real_id, "11010120150101001X");
        click(d, R.id.yh_real_ok);
        // a minor outside the allowed half-hours gets the exit box
        YHRealNameExitDialog exit = dialog(YHRealNameExitDialog.class);
        assertEquals(activity.getString(R.string.real_name_exit), ((TextView) exit.findViewById(R.id.yh_real_tip_msg)).getText().toString());
        assertTrue(YHLogin.getInstance().getLoginResponse().isVerified());
        assertFalse(YHLogin.getInstance().getLoginResponse().isAdult());

        Cb cb = new Cb();
        YHLogin.getInstance().realNameVerify("张三", "110101199001011234", cb);
        waitFor(() -> cb.done);
        assertTrue(cb.response.isAdult());
    }

    @Test
    public void realNameManagerAlertThenHalfHourRules() throws Exception {
        server.login.realConfig.notVerified = ALL;
        init();
        guest();
        // Cancelling leaves the account unverified. Waiting until loading is false ensures the
        // check has finished before the test looks for an exit box.
        click(dialog(RealNameDialog.class), R.id.yh_real_cancel);
        // unverified, but the current half-hour is allowed: no exit box
        waitFor(() -> !YHRealNameManager.getInstance().loading);
        assertFalse(ShadowDialog.getLatestDialog() instanceof YHRealNameExitDialog);
        // onResume runs the check again with no allowed half-hours for unverified players, and the
        // exit box appears.
        server.login.realConfig.notVerified = NONE;
        YHRealNameManager.getInstance().onResume();
        dialog(YHRealNameExitDialog.class);
        // forced real name: exit box whatever the hour
        YHRealNameExitDialog.closeDialog();
        server.login.realConfig.notVerified = ALL;
        // With force set, the exit box appears even though every half-hour is allowed again.
        server.login.realConfig.force = true;
        YHRealNameManager.getInstance().onResume();
        dialog(YHRealNameExitDialog.class);
        assertFalse(YHRealName.getInstance().isAllowPlay("1".repeat(334)));
    }

    /** Whether the real-name manager polls its config. */
    static boolean polling() {
        try {
            // A non-null heartTimer means the manager is polling; it is null again once polling
            // stops.
            return field(YHRealNameManager.class, "heartTimer").get(YHRealNameManager.getInstance()) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void realNameManagerChecksAnUnverifiedLoginAfterAnAdult() throws Exception {
        server.login.realConfig.open = false;
        // With heart = 1 the manager polls the config, so changing realConfig later takes effect
        // without a new login.
        server.login.realConfig.heart = 1;
        init();
        guest();
        waitFor(LoginTest::polling);
        Cb adult = new Cb();
        YHLogin.getInstance().realNameVerify("张三", "110101199001011234", adult);
        waitFor(() -> adult.done);
        // the check opens: the adult is let through and the polling stops
        server.login.realConfig.open = true;
        waitFor(() -> !polling());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        // an unverified account logs in next in the same process: it is checked
        YHLogin.getInstance().loginByThird(activity, "wechat", "open-3", null, new Cb());
        // The check runs per login: a new unverified account gets the form even though polling
        // stopped for the adult.
        dialog(RealNameDialog.class);
    }

    @Test
    public void errorPaths() throws Exception {
        Cb cb = new Cb();
        YHLogin.getInstance().quickLogin(activity, cb);
        // Before init, quickLogin fails at once through the callback, with no waitFor needed.
        assertEquals("未初始化", cb.error.getMessage());
        server.login.realConfig.open = false;
        init();
        Cb bind = new Cb();
        YHInstance.getInstance().bindPhone(activity, bind);
        assertEquals("未登录", bind.error.getMessage());

        YHLogin.getInstance().login(activity, new Cb());
        LoginDialog d = dialog(LoginDialog.class);
        type(d, R.id.yh_login_phoneNumber, "12345");
        // A five-digit phone is refused locally with a toast before any code is requested.
        click(d, R.id.yh_login_codebtn);
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        type(d, R.id.yh_login_phoneNumber, PHONE);
        // A three-digit code is refused first. With four digits, the missing agreement is reported
        // instead.
        type(d, R.id.yh_login_code, "123");
        click(d, R.id.yh_login_ok);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(d, R.id.yh_login_code, "1234");
        click(d, R.id.yh_login_ok);
        assertEquals("请先同意用户隐私协议", ShadowToast.getTextOfLatestToast());
        // None of these attempts created an account on the server.
        assertEquals(0, server.login.accounts.size());

        // the server's error codes reach the callers
        Cb sms = new Cb();
        // The code 1234 was never sent for this phone, so the server rejects it and the message
        // comes back through onError.
        YHLogin.getInstance().smsLogin(activity, PHONE, "1234", sms);
        waitFor(() -> sms.done);
        assertEquals("验证码错误", sms.error.getMessage());
        guest();
        Cb real = new Cb();
        // The letters in the id number make the server refuse it with its own message.
        YHLogin.getInstance().realNameVerify("张三", "110101abcdefgh1234", real);
        waitFor(() -> real.done);
        assertEquals("身份证号码有误", real.error.getMessage());
    }
}
