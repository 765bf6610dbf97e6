/*
 * Keeps one process-wide timer that sends a "heartbeat" event through YHInstance while an activity
 * is started, and tunes its period from the server. onStart replaces any running timer with one
 * that fires at once and then every heartRetime seconds; onStop cancels it. getInterval fetches a
 * new interval and restarts the timer only if one is running.
 */
package com.pririzo.tracklib;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.util.YHFactory;
import com.pririzo.tracklib.network.HTTPTools;
import com.pririzo.tracklib.network.HttpDataResponse;
import com.pririzo.tracklib.network.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳
 */
public class YHHeart {

    private Timer heartTimer;
    /**
     * Heartbeat period in seconds; 20 until a successful getInterval replaces it, and each later
     * onStart uses the current value.
     */
    private int heartRetime = 20;

    private static YHHeart instance;

    /**
     * Creates the single instance on first call; the lock keeps two threads from each creating
     * one.
     */
    public static synchronized YHHeart getInstance() {
        if (instance == null) {
            instance = new YHHeart();
        }
        return instance;
    }

    public void onResume(Activity activity) {

    }

    public void onStart(Activity activity) {
        heartCancel();
        createHeartEventTimer(heartRetime);
    }

    public void onStop(Activity activity) {
        heartCancel();
    }

    /**
     * 创建定时器
     * @param time
     */
    synchronized void createHeartEventTimer(int time) {
        YHFactory.getLogger().debug("createHeartEventTimer");
        // Cancelling first means repeated calls never leave an older timer still firing.
        this.heartCancel();
        heartTimer = new Timer();
        // Delay 0 sends the first heartbeat at once; the period is time times 1000 ms, so 20 gives
        // 20000 ms, and Timer rejects a period of zero or less.
        heartTimer.schedule((new TimerTask() {
            public void run() {
                YHEvent event = new YHEvent("heartbeat");
                YHInstance.getInstance().trackEvent(event);
            }
        }), 0L, time * 1000);
    }

    /**
     * 取消定时器
     * The activity (UI thread) and getInterval's answer (HTTP thread) both call this, hence the lock.
     */
    synchronized void heartCancel() {
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer.purge();
            // Null marks the heartbeat as stopped, which getInterval's callback checks before
            // restarting.
            heartTimer = null;
        }
    }

    protected String getBaseUrl() {
        // Only the exact value "sandbox" picks the test host; any other value, including null,
        // picks production.
        if ("sandbox".equals(YHInstance.getInstance().getYhConfig().environment)) {
            return "https://pub-test.tracker.example";
        } else {
            return "https://app.tracker.example";
        }
    }

    private String getIntervalUrl() {
        String domain = getBaseUrl();
        return String.format("%s%s", domain, "/api/game/v1/heartbeat/getinterval");
    }

    public void getInterval() {
        Map<String, Object> params = new HashMap<>();
        params.put("app", YHInstance.getInstance().getYhConfig().appId);
        String body = new Gson().toJson(params);
        HTTPTools.post(getIntervalUrl(), body, new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(Result<JsonObject> response) {
                if (response.isSuccess()) {
                    // A numeric JSON element such as 30 prints as "30" and becomes the new period
                    // in seconds.
                    heartRetime = Integer.parseInt(response.getData().get("interval").toString());
                    YHFactory.getLogger().info(":::" + heartRetime);
                    // Stopped in the meantime (onStop): onStart starts it again with this interval.
                    synchronized (YHHeart.this) {
                        if (heartTimer != null) {
                            heartCancel();
                            createHeartEventTimer(heartRetime);
                        }
                    }
                } else {
                    YHFactory.getLogger().error("getInterval : " + response.getMsg());
                }
            }
        });
    }
}
