/*
 * Shows one shared phone-verification dialog that either logs a user in (mode 0) or binds a phone
 * number to the current guest account (any other mode). showDialog sets the mode and the shared
 * YHLoginCallback, and InitUI wires the widgets. Each button validates its input and calls
 * YHLogin. On failure the dialog stays open; on success exit() stops the SMS countdown and drops
 * the instance before the callback hears the outcome. The SMS button starts a 30-second countdown:
 * Timer ticks are relayed through a Handler that updates the button, and isWaitCode and mTimerTask
 * keep only one countdown running. A successful login whose online record names a different device
 * UUID is held back behind a warning box instead of being reported.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.core.util.Utils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  用户登录窗口
 */
public class LoginDialog extends BaseDialog {
    /**
     * One instance is reused by showDialog until closeDialog sets this back to null, so this class
     * keeps at most one login dialog.
     */
    private static LoginDialog loginDialog = null;

    /**
     * Static, so it outlives the instance: each showDialog call replaces it, and the
     * change-account button passes it on when it rebuilds the dialog.
     */
    private static YHLoginCallback loginCallback;
    private static String TAG = "YH-LoginUI";
    private TextView titleText, privacyText, checkText;
    private Button okButton, guestButton, codeButton, closeBtn, changeBtn;
    private TextView tipText;
    private EditText phoneText, codeText;
    private CheckBox checkBox;
    private int showType;

    public LoginDialog(Context context) {
        super(context);
    }

    /**
     * All work is posted to the UI thread, so this may be called from any thread. showType must be
     * a decimal integer string, since Integer.parseInt throws on anything else; "0" selects login
     * and any other number selects binding. The mode and callback are overwritten on every call,
     * even when an existing instance is reused.
     */
    public static void showDialog(Activity activity, String showType , YHLoginCallback callback) {
        activity.runOnUiThread( () -> {
            if (loginDialog == null) {
                loginDialog = new LoginDialog(activity);
                loginDialog.activity = activity;
            }
            loginDialog.showType = Integer.parseInt(showType);
            loginCallback = callback;
            loginDialog.show();
        });
    }

    /**
     * Dismisses and forgets the instance, so the next showDialog builds a new one with fresh
     * fields, including the countdown state; with no dialog open it only clears the reference.
     */
    public static void closeDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = null;
    }

    @Override
    protected void InitUI() {
        setContentView(R.layout.yh_login);
        titleText = findViewById(R.id.yh_login_title);
        privacyText = findViewById(R.id.yh_login_privacybtn);
        okButton = findViewById(R.id.yh_login_ok);
        guestButton = findViewById(R.id.yh_login_guest);
        codeButton = findViewById(R.id.yh_login_codebtn);
        changeBtn = findViewById(R.id.yh_login_change);
        closeBtn = findViewById(R.id.yh_login_close);
        checkBox = findViewById(R.id.yh_login_check);
        checkText = findViewById(R.id.yh_login_checkText);
        phoneText = findViewById(R.id.yh_login_phoneNumber);
        codeText = findViewById(R.id.yh_login_code);

        // Every label, colour and visibility below depends only on showType: 0 gets the login
        // texts with the tip and close button hidden, and any other value gets the binding texts
        // with both shown.
        titleText.setText(showType == 0 ? "用户登录" : "账号绑定");
        guestButton.setText(showType == 0 ? "游客登录" : "跳过");
        okButton.setText(showType == 0 ? "手机号登录" : "绑定手机号");
        tipText = findViewById(R.id.yh_login_tips);
        tipText.setText(showType == 0 ? "温馨提示：为了保障您的游戏存档和数据安全，建议使用手机号登录。"
                : "温馨提示: 您当前为游客状态，请及时绑定账号以保障您的游戏存档和数据安全。");
        tipText.setVisibility(showType == 0 ? View.GONE : View.VISIBLE);
        closeBtn.setVisibility(showType == 0 ? View.GONE : View.VISIBLE);
        changeBtn.setVisibility(View.GONE);
        okButton.setBackgroundResource(showType == 0 ? R.drawable.bg_round2_yellow : R.drawable.bg_round2_blue);
        codeButton.setBackgroundResource(showType == 0 ? R.drawable.bg_round2_yellow : R.drawable.bg_round2_blue);
        codeButton.setOnClickListener((View v) -> getCode());
        okButton.setOnClickListener((View v) -> OK());
        guestButton.setOnClickListener((View v) -> guestLogin());
        privacyText.setOnClickListener((View v) -> showPrivacy());
        checkText.setOnClickListener((View v) -> checkBox.setChecked(!checkBox.isChecked()));

        // exit() nulls the singleton first, so the showDialog call builds a new instance in login
        // mode with the same callback.
        changeBtn.setOnClickListener((v) -> {
            exit();
            showDialog(activity , "0" , loginCallback);
        });

        // Closing reports cancellation through onError, so callers see a user cancel as an error
        // with a fixed message.
        closeBtn.setOnClickListener((View v) -> {
            exit();
            if (loginCallback != null) {
                loginCallback.onError(new Exception("用户取消"));
            }
        });
    }

    /**
     * True from the moment an SMS request is issued until the countdown reaches zero and
     * reSetCodeBtn clears it; while it is set, taps on the code button are ignored.
     */
    private boolean isWaitCode = false;

    /** 获取短信验证码 **/
    private void getCode() {
        if (isWaitCode) {
            Log.d(TAG, "isWaitCode: ");
            return;
        }
        String phone = phoneText.getText().toString();
        // The number needs at least 11 characters and a pass from YHUtils.isMobilePhoneNumber;
        // OK() repeats the same check.
        if (phone.length() < 11 || !YHUtils.isMobilePhoneNumber(phone)) {
            YHUtils.ToastShow(activity, "手机号码有误");
            return;
        }

        YHLogin.getInstance().sendSms(phone, new YHCallback() {
            @Override
            public void onSuccess(String data) {
                YHUtils.ToastShow(activity , "验证码获取成功请注意查收");
            }

            @Override
            public void onError(Exception exception) {
                YHUtils.ToastShow(activity , "获取验证码失败 : " + exception.getMessage());
            }
        });

        // The flag is set and the countdown started right after the request is issued, before its
        // result arrives, so the button stays locked for the countdown whether the send succeeds
        // or fails.
        isWaitCode = true;
        usingTimer();
    }

    /** 点击确认登录/绑定 **/
    private void OK() {
        String phone = phoneText.getText().toString();
        String code = codeText.getText().toString();
        if (phone.length() < 11 || !YHUtils.isMobilePhoneNumber(phone)) {
            YHUtils.ToastShow(activity, "手机号码有误");
            return;
        }

        // Only the length is checked here (at least 4 characters); the server call decides whether
        // the code is right.
        if (code.length() < 4) {
            Log.d(TAG, "code length : " + code.length());
            YHUtils.ToastShow(activity, "验证码错误");
            return;
        }

        // Agreement to the privacy terms is checked last, after both fields pass, so format errors
        // are reported first.
        if (!checkBox.isChecked()) {
            Log.d(TAG, "请先同意用户隐私协议");
            YHUtils.ToastShow(activity, "请先同意用户隐私协议");
            return;
        }

        if (showType == 0) {
            YHLogin.getInstance().smsLogin(activity, phone, code, new YHLoginCallback() {
                @Override
                public void onSuccess(YHLoginResponse response) {

                    // A login is held back when the server reports an online session whose UUID is
                    // non-empty and differs from this device's Utils.getUUID; the dialog then
                    // stays open and the shared callback is not called.
                    if (response.getOnlineData() != null && !TextUtils.isEmpty(response.getOnlineData().getUuid()) && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {
                        // Takes the first non-empty value of device name, hardware name and device
                        // type. For example, an empty device name and a hardware name of X give a
                        // suffix naming X; if all three are empty, the suffix is empty.
                        String deviceInfo = !TextUtils.isEmpty(response.getOnlineData().getDeviceName()) ? "，登录设备：" + response.getOnlineData().getDeviceName() : !TextUtils.isEmpty(response.getOnlineData().getHardWareName()) ? "，登录设备：" + response.getOnlineData().getHardWareName() : !TextUtils.isEmpty(response.getOnlineData().getDeviceType()) ? "，登录设备：" + response.getOnlineData().getDeviceType() : "";
                        BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + deviceInfo, "确定", "退出", new YHResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // Only a result of exactly "yes" keeps the app running and leaves
                                // the login dialog open for another try; any other result ends the
                                // process.
                                if (!result.equals("yes")) {
                                    System.exit(0);
                                }
                            }
                        });
                        return;
                    }

                    // exit() runs before the callback, so the caller already finds the dialog gone
                    // and the countdown stopped.
                    exit();
                    if (loginCallback != null) {
                        loginCallback.onSuccess(response);
                    }
                    YHUtils.ToastShow(activity, "登录成功 uid:" + response.getUserId());
                }

                @Override
                public void onError(Exception exception) {
                    YHUtils.ToastShow(activity , "登录失败 : " + exception.getMessage());
                }
            });
        } else {
            // Binding reports success with a null response, so the shared callback's onSuccess
            // must accept null.
            YHLogin.getInstance().smsBindPhone(phone , code , new YHCallback() {
                @Override
                public void onSuccess(String data) {
                    exit();
                    if (loginCallback != null) {
                        loginCallback.onSuccess(null);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    YHUtils.ToastShow(activity , "绑定失败: " + exception.getMessage());
                }
            });
        }
    }

    /** 游客登录 **/
    private void guestLogin() {
        // In login mode this button performs a guest login; in bind mode it skips binding and
        // reports cancellation.
        if (showType == 0) {
            if (!checkBox.isChecked()) {
                Log.d(TAG, "请先同意用户隐私协议");
                YHUtils.ToastShow(activity, "请先同意用户隐私协议");
                return;
            }
            YHLogin.getInstance().silentLogin(activity, new YHLoginCallback() {
                @Override
                public void onSuccess(YHLoginResponse response) {
                    // Same other-device check as in OK(): a mismatching UUID keeps the dialog open
                    // and skips the callback.
                    if (response.getOnlineData() != null && !TextUtils.isEmpty(response.getOnlineData().getUuid()) && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {
                        String deviceInfo = !TextUtils.isEmpty(response.getOnlineData().getDeviceName()) ? "，登录设备：" + response.getOnlineData().getDeviceName() : !TextUtils.isEmpty(response.getOnlineData().getHardWareName()) ? "，登录设备：" + response.getOnlineData().getHardWareName() : !TextUtils.isEmpty(response.getOnlineData().getDeviceType()) ? "，登录设备：" + response.getOnlineData().getDeviceType() : "";
                        BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + deviceInfo, "确定", "退出", new YHResultCallback() {
                            @Override
                            public void onResult(String result) {
                                if (!result.equals("yes")) {
                                    System.exit(0);
                                }
                            }
                        });
                        return;
                    }

                    exit();
                    if (loginCallback != null) {
                        loginCallback.onSuccess(response);
                    }
                    String userId = response.getUserId();
                    // A bound account is greeted by its phone number, an unbound one by its user
                    // id.
                    String account = response.isBind() ? response.getPhone() : userId;
                    YHUtils.ToastShow(activity, "\t用户\"" + account + "\"，欢迎您！");
                }

                @Override
                public void onError(Exception exception) {
                    // A "yes" result only closes the box and leaves the login dialog open so the
                    // user can try again; any other result closes it and passes the original
                    // exception to the callback.
                    BoxDialog.showDialog(activity, "登录失败", "游客登录失败 error : " + exception.getMessage(), "重试", "退出", new YHResultCallback() {
                        @Override
                        public void onResult(String result) {
                            if (!result.equals("yes")) {
                                exit();
                                if (loginCallback != null) {
                                    loginCallback.onError(exception);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Skipping the binding is reported with the same cancellation error as the close
            // button.
            exit();
            if (loginCallback != null) {
                loginCallback.onError(new Exception("用户取消"));
            }
        }
    }

    /** 查看隐私政策 **/
    private void showPrivacy() {
        Uri uri = Uri.parse("https://www.studio.example/cn/PrivacyPolicy.html");
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
        // for this URI.
        Intent it  = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(it);
    }

    /**
     * Seconds left in the SMS countdown; usingTimer resets it to 30 and each tick lowers it by
     * one.
     */
    int time = 30;
    /** The countdown's timer; it is cancelled with its task, so its thread ends. */
    Timer mTimer;
    /**
     * Non-null exactly while a countdown runs; usingTimer and cancelTimer use it as the running
     * flag.
     */
    TimerTask mTimerTask;
    /**
     * Built with the instance, which showDialog creates on the UI thread, so ticks from the Timer
     * thread are handled there and may touch codeButton. Trace: the first tick shows 30 and leaves
     * 29, and so on, until the tick that sees 0 stops the timer and restores the button, so the
     * button stays disabled for about 30 seconds.
     */
    private Handler codeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (time <= 0) {
                mTimer.cancel();
                mTimerTask.cancel();
                mTimerTask = null;
                reSetCodeBtn();
            } else {
                codeButton.setEnabled(false);
                codeButton.setText(time + "秒后重发");
            }
            Log.i(TAG , "time: " + time);
            // Decremented on every tick, including the last, so time ends at -1; usingTimer resets
            // it before the next countdown.
            time--;
            return false;
        }
    });

    /**
     * Returns at once if a countdown is already running, so repeated calls never start a second
     * timer.
     */
    private void usingTimer() {
        if (mTimerTask != null) {
            return;
        }
        time = 30;
        Log.d(TAG, "usingTimer: " + activity.getLocalClassName());
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                codeHandler.sendEmptyMessage(time);
            }
        };
        // Zero delay and a 1000 ms period, so the first tick, showing 30, comes at once.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Clearing isWaitCode here is what lets the next getCode call go through.
     */
    private void reSetCodeBtn() {
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        isWaitCode = false;
    }

    /**
     * Does nothing when no countdown is running, including after the handler has already stopped
     * it and nulled mTimerTask.
     */
    private void cancelTimer() {
        if (mTimerTask != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Stops the countdown before dropping the instance, so no further ticks reach its button.
     */
    private void exit() {
        Log.d(TAG, "exit: ");
        cancelTimer();
        closeDialog();
    }

    /**
     * The empty override swallows the back key, so the dialog can only be left through its buttons
     * or a call to closeDialog.
     */
    @Override
    public void onBackPressed() {
    }

}
