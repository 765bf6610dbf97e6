/*
 * Shows one shared notice that either asks the player to complete real-name verification or only
 * tells them they must leave. In both cases it has an exit button that ends the process.
 * exitDialog stores needReal and the message in static fields before showing, and InitUI reads
 * them to pick the text and decide whether the verify button appears. The verify button replaces
 * this dialog with a forced RealNameDialog.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.tracklib.R;

public class YHRealNameExitDialog extends BaseDialog{

    private static YHRealNameExitDialog realNameExitDialog = null;
    private static boolean needReal;
    private static String msg;

    public YHRealNameExitDialog(Context context) {
        super(context);
    }

    public static void exitDialog(Activity activity, boolean needReal) {
        exitDialog(activity, needReal, null);
    }

    /**
     * needReal and msg are static and are set before the hop to the UI thread, so each call
     * replaces what the next InitUI reads.
     */
    public static void exitDialog(Activity activity, boolean need, String message) {
        needReal = need;
        msg = message;
        showDialog(activity, "");
    }

    private static void showDialog(Activity activity, String showType){
        // Callers may be on an HTTP or timer thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(() -> {
            if (realNameExitDialog == null) {
                realNameExitDialog = new YHRealNameExitDialog(activity);
                realNameExitDialog.activity = activity;
            }
            realNameExitDialog.show();
        });
    }

    public static void closeDialog() {
        if (realNameExitDialog != null) {
            realNameExitDialog.dismiss();
        }
        realNameExitDialog = null;
    }


    @Override
    protected void InitUI() {
        setContentView(R.layout.yh_real_name_tips);
        TextView msg_tv = findViewById(R.id.yh_real_tip_msg);
        // A null message, the literal text "null" or an empty string all fall back to a resource
        // text: the verify text when needReal is set, otherwise the exit text.
        if (msg == null || msg.equals("null") || msg.equals("")) {
            if (needReal) {
                msg_tv.setText(R.string.real_name_verify);
            } else {
                msg_tv.setText(R.string.real_name_exit);
            }
        } else {
            msg_tv.setText(msg);
        }
        // The spacer and the verify button are shown or hidden together, so without verification
        // only the exit button remains.
        findViewById(R.id.yh_real_tip_space).setVisibility(needReal ? View.VISIBLE : View.GONE);
        //认证按钮
        Button go = findViewById(R.id.yh_real_tip_go);
        go.setVisibility(needReal ? View.VISIBLE : View.GONE);
        if (needReal) {
            go.setOnClickListener((v) -> {
                activity.runOnUiThread(() -> {
                    closeDialog();
                    // Opens the verification dialog in forced mode (operationCode 1), which shows
                    // the verify tip text.
                    RealNameDialog.force(activity);
                });
            });
        }
        //退出按钮
        Button cancel = findViewById(R.id.yh_real_tip_exit);
        cancel.setOnClickListener((v) -> {
            activity.runOnUiThread(() -> {
                YHUtils.ToastShow(activity,"退出游戏");
                closeDialog();
                // Ends the whole process right after closing, so no code after this call runs.
                System.exit(0);
            });
        });
    }
}
