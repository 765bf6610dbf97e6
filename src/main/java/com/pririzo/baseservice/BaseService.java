package com.pririzo.baseservice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pririzo.config.ServiceConfig;

/**
 * A service named in the services' config: the app's activity creates it, gives it its config and
 * calls its lifecycle, then onUserAgrees once the user has agreed to the privacy terms (by then the
 * activity is already resumed).
 */
public abstract class BaseService {
    public void initServiceConfig(ServiceConfig serviceConfig) {
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onUserAgrees(Activity activity) {
    }
}
