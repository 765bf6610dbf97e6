package com.pririzo.yhtracklib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.pririzo.tracklib.unity.YHUnity;
import com.pririzo.util.RUtil;

/**
 * Initialises the YH SDK once from the manifest's meta-data: the app id from "yhtrackId" and the
 * key from "yhtrackKey"; a debuggable build uses the test hosts.
 */
public class YHApp {
    private static boolean isInit = false;

    public static boolean IsInit() {
        return isInit;
    }

    public static void Init(Activity activity) {
        if (isInit) return;
        boolean debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        YHUnity.init(activity, YHSDKAdapter.getInstance().GetAppId(), RUtil.getInstance().GetMetaString("yhtrackKey"), debug);
        isInit = true;
    }
}
