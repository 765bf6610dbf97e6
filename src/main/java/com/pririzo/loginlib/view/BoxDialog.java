/*
 * Shows a message box from any thread and reports the pressed button through YHResultCallback. The
 * static showDialog overloads fill the fields, then call show. InitUI reads those fields when the
 * dialog is created, so they must be set before show.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.tracklib.R;

public class BoxDialog extends BaseDialog {
    private String _title;
    private String _body;
    private String _yes;
    private String _no;
    private YHResultCallback _callback;

    public BoxDialog(Context context) {
        super(context);
    }
    /**
     * Passes "-1" as the second label, which hides that button.
     */
    public static void showDialog(Activity activity, String title, String body, String yes, YHResultCallback callback){
        showDialog(activity,title,body,yes,"-1",callback);
    }
    /**
     * Null labels keep the layout's own button texts, with both buttons visible.
     */
    public static void showDialog(Activity activity, String title, String body, YHResultCallback callback) {
        showDialog(activity, title, body, null, null, callback);
    }

    public static void showDialog(Activity activity, String title, String body, String yes, String no, YHResultCallback callback) {
        // Callers may be on an HTTP thread; the dialog is built and shown on the UI thread.
        activity.runOnUiThread(() -> {
            BoxDialog dialog = new BoxDialog(activity);
            // Set here because the constructor does not; the click handlers need it.
            dialog.activity = activity;
            dialog._title = title;
            dialog._body = body;
            dialog._yes = yes;
            dialog._no = no;
            dialog._callback = callback;
            dialog.show();
        });
    }

    public void closeDialog() {
        this.dismiss();
    }

    @Override
    protected void InitUI() {
        setContentView(R.layout.yh_text_box);
        ((TextView)findViewById(R.id.yh_box_title)).setText(_title);
        ((TextView)findViewById(R.id.yh_box_text)).append(_body);
        Button yes = findViewById(R.id.yh_box_yes);
        Button no = findViewById(R.id.yh_box_no);
        // An empty or null label keeps the layout's default text.
        if (!TextUtils.isEmpty(_yes)) {
            yes.setText(_yes);
        }
        // "-1" hides the second button
        no.setVisibility("-1".equals(_no)? View.GONE : View.VISIBLE);
        if(!TextUtils.isEmpty(_no)){
            no.setText(_no);
        }
        // Each button closes the dialog first, then reports "yes" or "no" if a callback was given.
        yes.setOnClickListener(e->activity.runOnUiThread(()->{closeDialog();if(_callback!=null) _callback.onResult("yes");}));
        no.setOnClickListener(e->activity.runOnUiThread(()->{closeDialog();if(_callback!=null) _callback.onResult("no");}));
    }
}
