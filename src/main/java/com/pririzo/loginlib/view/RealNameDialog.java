/*
 * Shows one shared real-name verification dialog that collects a name and an ID number and submits
 * them through YHLogin.realNameVerify. show and force record a static operationCode before opening
 * it, and InitUI picks the tip text from that code unless msg is set. Cancel, back and a
 * successful verification all close the dialog and call YHRealNameManager.onRealOver. A failed
 * verification only shows the error and keeps the dialog open.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.YHRealNameManager;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.R;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

public class RealNameDialog extends BaseDialog {
    static String TAG = "YH-Login-RealNameDialog";
    String msg = null;

    private static RealNameDialog realNameDialog = null;

    private EditText nameEditText, idEditText;
    private Button okButton,cancelButton;
    /**
     * Static and set by show (0) or force (1) just before opening; InitUI maps 1 to the verify
     * text and every other value to the tip text.
     */
    static int operationCode;
    private TextView tipText;
    boolean isfinishVerify;

    public RealNameDialog(Context context) {
        super(context);
    }

    /**
     * 实名认证
     */
    public static void show(Activity activity) {
        operationCode = 0;
        showDialog(activity, "");
    }

    /**
     * 强制实名认证
     */
    public static void force(Activity activity) {
        operationCode = 1;
        showDialog(activity, "");
    }

    private static void showDialog(Activity activity, String showType) {
        // The event is tracked on every call, even when the dialog is already showing and is only
        // shown again.
        YHInstance.getInstance().trackEvent(new YHEvent("enter_realname"));

        // Callers may be on an HTTP or timer thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(() -> {
            if (realNameDialog == null) {
                realNameDialog = new RealNameDialog(activity);
                realNameDialog.activity = activity;
            }

            realNameDialog.show();
        });
    }

    public static void closeDialog() {
        if (realNameDialog != null) {
            realNameDialog.dismiss();
        }
        realNameDialog = null;
    }

    @Override
    protected void InitUI() {
        setContentView(R.layout.yh_real_name);
        isfinishVerify = false;
        tipText = findViewById(R.id.yh_real_tips);
        okButton = findViewById(R.id.yh_real_ok);
        nameEditText = findViewById(R.id.yh_real_name_text);
        idEditText = findViewById(R.id.yh_real_id);
        cancelButton = findViewById(R.id.yh_real_cancel);
        if (msg == null) {
            switch (operationCode) {
                case 1:
                    tipText.setText(R.string.real_name_verify);
                    break;
                case 2:
                    tipText.setText(R.string.real_name_tip);
                    break;
                default:
                    tipText.setText(R.string.real_name_tip);
                    break;
            }
        } else {
            tipText.setText(msg);
        }
        // Cancel closes the dialog first and then tells the manager verification is over, the same
        // order the back key uses.
        cancelButton.setOnClickListener( (v) -> {
            closeDialog();
            YHRealNameManager.getInstance().onRealOver(activity);
        });
        okButton.setOnClickListener((v) -> {
            activity.runOnUiThread(() -> {
                // A format check only: the ID needs at least 17 characters and the name at least
                // 2; anything shorter shows a toast and sends nothing.
                if(idEditText.getText().length()<17|| nameEditText.getText().length()<2 ){
                    YHUtils.ToastShow(activity, "格式错误，请重新填写");
                    return;
                }
                YHLogin.getInstance().realNameVerify(nameEditText.getText().toString(), idEditText.getText().toString(), new YHLoginCallback() {
                    @Override
                    public void onSuccess(YHLoginResponse response) {
                        YHUtils.ToastShow(activity, "实名认证成功");
                        // onRealOver is called on the callback's own thread; only the close is
                        // posted to the UI thread.
                        YHRealNameManager.getInstance().onRealOver(activity);
                        activity.runOnUiThread(() -> {
                            closeDialog();
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        // On failure the dialog stays open with the entered values, so the user
                        // can correct them and submit again.
                        Log.d(TAG, "onError: " + exception.getMessage());
                        YHUtils.ToastShow(activity, "error: " + exception.getMessage());
                    }
                });
            });
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is not cancelable, so super leaves it open: it is closed as cancel closes it.
        closeDialog();
        Log.d(TAG, "onBackPressed: ");
        activity.runOnUiThread(() -> {
            YHRealNameManager.getInstance().onRealOver(activity);
        });
    }
}
