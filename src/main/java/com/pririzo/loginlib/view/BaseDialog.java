/*
 * Base for full-screen dialogs using the MyDialogStyle resource. onCreate blocks back and
 * outside-touch cancelling, runs the subclass's InitUI, then stretches the window to match the
 * parent.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pririzo.core.util.ResUtils;

public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Context context) {
        super(context, ResUtils.getResourseId(context, "style", "MyDialogStyle"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        InitUI();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    /**
     * Called from onCreate before the window is sized; subclasses set their content view here.
     */
    protected abstract void InitUI();
}
