/*
 * onCreate sets the layout, starts the exit timer, then scans the service configs. The splash
 * entry's config is parsed into ToponConfig and handed to SplashAdManager, which shows the ad. If
 * there is no such entry, or loading fails, the activity moves on at once. jumpToMainActivity
 * always cancels the timer before it starts AppActivity and finishes.
 */
package com.pririzo.toponen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.pririzo.AppActivity;
import com.pririzo.config.ServiceConfig;
import com.pririzo.tracklib.R;
import com.pririzo.util.GsonLoader;

/**
 * The launcher: shows the TopOn splash (the "splash" entry of services.json) in its container,
 * then starts the game's activity. If no ad shows within EXIT_DELAY_MS it leaves anyway.
 */
public class SplashActivity extends Activity {
    private static final String TAG = "HG-SplashActivity";
    private static final long EXIT_DELAY_MS = 8000;

    private ViewGroup container;
    private final Handler exitHandler = new Handler(Looper.getMainLooper());
    private final Runnable exitRunnable = this::jumpToMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_splash);
        container = findViewById(R.id.splashContainer);
        // The timer is started before anything loads, so even an ad load that hangs ends in
        // jumpToMainActivity after 8 seconds.
        exitHandler.postDelayed(exitRunnable, EXIT_DELAY_MS);
        ToponConfig toponConfig = null;
        try {
            for (ServiceConfig config : ServiceConfig.load(this)) {
                // There is no break, so when several entries have type splash the last one wins.
                if ("splash".equals(config.getType())) {
                    toponConfig = GsonLoader.getInstance().fromJson(config.getConfig(), ToponConfig.class);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: services.json " + e.getMessage());
        }
        // A load or parse failure, or no splash entry, leaves toponConfig null; leaving at once
        // also cancels the pending timer.
        if (toponConfig == null) {
            jumpToMainActivity();
            return;
        }
        SplashAdManager.getInstance().setData(toponConfig);
        SplashAdManager.getInstance().show(this);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void jumpToMainActivity() {
        cancelExitTimer();
        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    public void cancelExitTimer() {
        exitHandler.removeCallbacks(exitRunnable);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the timer from starting AppActivity after this activity is
        // gone.
        cancelExitTimer();
        super.onDestroy();
    }
}
