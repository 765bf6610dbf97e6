/*
 * Enforces real-name and play-time rules for the logged-in account. doPostRealVerify fetches the
 * config on the UI thread and stores it locally; on error it falls back to the stored config or to
 * built-in defaults. runRealNameOperation then chooses between cancelling the heartbeat,
 * scheduling it, showing the real-name dialog or showing the exit dialog. The heartbeat is a
 * one-shot Timer that re-runs doPostRealVerify after a delay, and each scheduling cancels the
 * previous timer first. isAllowPlay looks up the current half-hour slot of a weekly schedule
 * string in UTC+8.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.pririzo.core.util.LocalData;
import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class YHRealName {
    private static YHRealName yhRealName;
    private static String TAG = "YHLogin-RealName";
    /**
     * Pending heartbeat timer, null when none is scheduled; replaced by verifyHeartEvent and
     * cleared by heartCancel.
     */
    private Timer heartTimer;
    /**
     * Starts true. The first unverified check shows the real-name dialog and sets it false, and
     * nothing here sets it back, so later unverified checks go to the force and schedule rules
     * instead.
     */
    private boolean isShowRealUI = true;
    private YHRealName() {
    }
    /**
     * 获取单例
     */
    public static synchronized YHRealName getInstance() {
        if (yhRealName == null) {
            yhRealName = new YHRealName();
        }
        return yhRealName;
    }

    /**
     * Heartbeat delay in seconds used while checking is switched off; reset to 60 after each
     * successful config fetch.
     */
    int heartRetime = 60;

    /**
     * 执行发起实名，检测实名成功后处理实名响应
     */
    public void doPostRealVerify(Activity activity) {
        Log.d(TAG, "doRealVerify: ");
        // The timer is cancelled before the login check, so returning early for a missing login
        // leaves no heartbeat running.
        activity.runOnUiThread(() -> {
            // 去掉心跳
            heartCancel();
            // 检测登录成功
            if (YHLogin.getInstance().getLoginResponse() == null) {
                Log.d(TAG, "doRealVerify: 登录信息为 null");
                return;
            }
            YHLogin.getInstance().postRealNameConfig(new YHRealNameCallBack() {
                @Override
                public void onSuccess(YHRealConfigResponse realConfig) {
                    // Stored so that a later failed fetch can fall back to it.
                    setLocalRealConfig(activity, realConfig);
                    heartRetime = 60;
                    runRealNameOperation(activity, YHLogin.getInstance().getLoginResponse(), realConfig);
                }

                @Override
                public void onError(Exception e) {
                    // On fetch failure, the last stored config is used, or the built-in defaults
                    // if none was ever stored.
                    runRealNameOperation(activity, YHLogin.getInstance().getLoginResponse(), getLocalRealConfig(activity));
                }
            });

        });

    }

    /**
     * 执行onResume 对应 onResume
     */
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume: ");
        // Re-runs the full check, including a fresh config fetch, each time the activity resumes.
        doPostRealVerify(activity);
    }

    /**
     * 在线测试检测处理实名逻辑
     */
    protected void runRealNameOperation(Activity activity, YHLoginResponse responses, YHRealConfigResponse realConfig) {
        if (responses == null) {
            Log.d(TAG, "runRealOperation: 登录信息为 null");
            heartCancel();
            return;
        }
        // 关闭实名认证
        if (!realConfig.isOpen()) {
            // With checking switched off, the heartbeat still re-polls every heartRetime seconds,
            // so a later change in the server config is picked up.
            Log.d(TAG, "realConfig.isOpen :" + realConfig.isOpen());
            // 开启心跳
            verifyHeartEvent(activity, this.heartRetime);
            return;
        }

        Log.d(TAG, "runReal: isVerified " + responses.isVerified() + ", isAdult " + responses.isAdult());
        if (responses.isVerified()) {
            if (responses.isAdult()) {
                Log.d(TAG, "runReal: adult");
                // 成年，取消心跳
                heartCancel();
            } else {
                // 未成年，检测是否允许游戏
                if (isAllowPlay(realConfig.getNotAdult())) {
                    Log.d(TAG, "runReal: notAdult allow");
                    // 开启心跳
                    verifyHeartEvent(activity, realConfig.getHeart());
                } else {
                    // 取消心跳
                    heartCancel();
                    // 发起退出游戏弹框
                    YHRealNameExitDialog.exitDialog(activity, false);
                }
            }
        } else {
            // 判断是否应该弹出实名ui
            if (isShowRealUI) {
                // 取消心跳
                heartCancel();
                // 记录ui已经显示
                isShowRealUI = false;
                // 发起强制实名弹框
                RealNameDialog.show(activity);
            } else {
                // 是否强制实名，不实名认证不给玩
                if (!realConfig.isForce()) {
                    // 检测是否允许游戏
                    if (isAllowPlay(realConfig.getNotVerified())) {
                        Log.d(TAG, "runReal: notAdult allow");
                        // 开启心跳
                        verifyHeartEvent(activity, realConfig.getHeart());
                    } else {
                        // 取消心跳
                        heartCancel();
                        // 发起退出游戏弹框
                        YHRealNameExitDialog.exitDialog(activity, false);
                    }

                } else {
                    // 发起退出游戏弹框
                    YHRealNameExitDialog.exitDialog(activity, false);
                }
            }

        }
    }

    /**
     * 心跳事件
     */
    void verifyHeartEvent(Activity activity, int time) {
        // time is in seconds. The TimerTask runs on the Timer's own thread, so it switches to the
        // UI thread before re-running the check.
        Log.d(TAG, "verifyHeartEvent: " + time);
        heartCancel();
        heartTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 执行实名认证
                activity.runOnUiThread(() -> doPostRealVerify(activity));
            }
        };
        // Seconds are converted to milliseconds; a heart value of 30 schedules the single re-check
        // 30000 ms later.
        heartTimer.schedule(task, time * 1000);
    }

    /**
     * 取消心跳
     */
    void heartCancel() {
        if (heartTimer != null) {
            // cancel discards the pending task and stops the timer thread; purge drops cancelled
            // tasks from its queue.
            heartTimer.cancel();
            heartTimer.purge();
            heartTimer = null;
        }
    }

    /**
     * 判断是否允许游戏
     *
     * @param info 每周配置，按星期排列，每天 48 个半小时时段，"1" 为允许
     */
    public boolean isAllowPlay(String info) {
        // 太短了
        if (info.length() < 335) {
            Log.d(TAG, "isAllowPlay: 长度不足");
            return false;
        }
        long nowTime = System.currentTimeMillis();
        Date date = new Date(nowTime);
        // The weekday is taken in UTC+8, like the half-hour slot below.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0 to 6 and the schedule
        // string starts with Sunday.
        int week = (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        if (week < 0) {
            week = 0;
        }

        // 当天零点（UTC+8）
        long zero = nowTime - (nowTime + 8 * 3600 * 1000L) % (1000 * 3600 * 24L);

        // zero is midnight in UTC+8, because adding 8 h and taking the remainder of a day gives
        // the milliseconds since local midnight. At 20:45 local time dayTime is therefore
        // 74,700,000.
        long dayTime = nowTime - zero;

        // Integer division by 1,800,000 ms gives the half-hour slot: 74,700,000 / 1,800,000 = 41,
        // range 0 to 47.
        int nowHourTime = (int) Math.floor(dayTime / (1000 * 60 * 30));

        // Each day takes 48 characters. On Wednesday, week 3, this is characters 144 to 191.
        String day = info.substring(week * 48, (week + 1) * 48);

        // Only the character "1" allows play; any other character in that slot denies it.
        if (day.substring(nowHourTime, nowHourTime + 1).equals("1")) {
            // 允许
            return true;
        }


        return false;
    }

    /**
     * Default schedule used for both minors and unverified players when no config has ever been
     * stored.
     */
    String defTimeString = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000";

    /**
     * 尝试获取离散 本地 配置
     */
    public YHRealConfigResponse getLocalRealConfig(Activity activity) {
        // Reads the JSON last written by setLocalRealConfig; null means nothing was ever stored.
        String response = LocalData.getUserLocalData(activity, "userInfo", "realNameResponse", null);
        if (response == null) {
            // Without a stored config, checking stays on but is not forced, so unverified players
            // are judged by defTimeString with a 30-second heartbeat.
            YHRealConfigResponse configResponse = new YHRealConfigResponse();
            configResponse.setOpen(true);
            configResponse.setForce(false);
            configResponse.setHeart(30);
            configResponse.setNotAdult(defTimeString);
            configResponse.setNotVerified(defTimeString);
            return configResponse;
        }
        return new Gson().fromJson(response, YHRealConfigResponse.class);
    }

    /**
     * 尝试写入离散 本地 配置
     */
    public void setLocalRealConfig(Activity activity, YHRealConfigResponse realConfig) {
        // Each successful fetch overwrites the previously stored config.
        LocalData.setUserLocalData(activity, "userInfo", "realNameResponse", new Gson().toJson(realConfig));
    }
}
