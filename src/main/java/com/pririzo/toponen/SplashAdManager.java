/*
 * Loads and shows one splash ad through the ad SDK, held by a lazily created shared instance.
 * show() asks for the ad to appear now: it shows an ad that is already ready or starts a load,
 * while fetch() preloads without showing. The listener callbacks update adState and, depending on
 * canShow, display the ad, send the splash activity on to the main activity, or schedule a delayed
 * reload through reLoadAd. setData and a show() call that supplies the activity must both come
 * before any path first creates the ad.
 */
package com.pririzo.toponen;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.pririzo.AppActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏加载类
 */
public class SplashAdManager {
    private static final String TAG = "HG-SplashAdManager";

    public enum AdState {
        loading,
        loaded,
        failed
    }

    private ToponConfig toponConfig;

    private static SplashAdManager yhSplashAdManager;

    /**
     * Creates the shared instance on the first call, without any locking.
     */
    public static SplashAdManager getInstance() {
        if (yhSplashAdManager == null) {
            yhSplashAdManager = new SplashAdManager();
        }
        return yhSplashAdManager;
    }

    //加载策略
    //条件一：加载超时，重新加载，间隔时间10000ms
    //条件二：加载报错，重新加载，间隔时间20000ms

    private ATSplashAd splashAd;
    private Timer loadTimer;

    /**
     * True only while a show() request is waiting; doShow and fetch clear it, so a load that
     * finishes after a fetch only updates the state.
     */
    private boolean canShow = false;
    private SplashActivity splashActivity;
    /**
     * Starts as failed rather than loading, so the first reLoadAd call is not skipped.
     */
    private AdState adState = AdState.failed;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setData(ToponConfig toponConfig) {
        this.toponConfig = toponConfig;
    }

    /**
     * The activity is stored for use by the callbacks. Size extras are set before every load or
     * show so they match its container. A ready ad is shown at once. Otherwise a load starts, and
     * onAdLoaded shows the ad when the load completes.
     */
    public void show(SplashActivity activity) {
        canShow = true;
        splashActivity = activity;
        if (splashAd == null) {
            //当前Splash对象为null，创建对象并加载
            createSplashAd();
            setSplashAdEx();
            loadAd();
        } else {
            setSplashAdEx();
            if (splashAd.isAdReady()) {
                doShow();
            } else {
                loadAd();
            }
        }
    }

    /**
     * With an existing ad the reload waits limitTime ms, for example 5000 after a dismissal. It is
     * skipped if a load is already running, or if an ad is ready when the timer fires.
     */
    public void fetch(int limitTime) {
        canShow = false;
        if (splashAd == null) {
            createSplashAd();
            loadAd();
        } else {
            reLoadAd(limitTime);
        }
    }

    public boolean isReady() {
        if (splashAd == null) {
            return false;
        }
        return splashAd.isAdReady();
    }

    public AdState getAdState() {
        return adState;
    }

    /**
     * Only the ad reference is dropped, so the next show or fetch builds a new ad.
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd.setAdListener(null);
            splashAd.setAdDownloadListener(null);
            splashAd.setAdSourceStatusListener(null);
            splashAd = null;
        }
    }

    private void createSplashAd() {
        Log.d(TAG, "createLoadSplashAd: ");
        // toponConfig is read here, so setData must be called first. On the first launch the game's
        // activity does not exist yet: the splash activity gives the application context.
        splashAd = new ATSplashAd(splashActivity.getApplicationContext(), toponConfig.getSplashAdId(), new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean used) {
                Log.i(TAG, "onAdLoaded ---" + used);
                adState = AdState.loaded;
                if (loadTimer != null) {
                    loadTimer.cancel();
                }
                // If the SDK reports the loaded ad as used, nothing is shown and the splash moves
                // straight on to the main activity.
                if (canShow) {
                    if (!used) {
                        doShow();
                    } else {
                        splashActivity.jumpToMainActivity();
                    }
                }
            }

            @Override
            public void onAdLoadTimeout() {
                Log.d(TAG, "onAdLoadTimeout: ");
                adState = AdState.failed;
                // A pending show does not wait for a retry. Without one, the next load is tried
                // after 10000 ms; after a no-ad error the wait is 20000 ms.
                if (canShow) {
                    splashActivity.jumpToMainActivity();
                } else {
                    reLoadAd(10000);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.d(TAG, "onNoAdError: \n" + adError.getFullErrorInfo());
                adState = AdState.failed;
                if (canShow) {
                    splashActivity.getContainer().removeAllViews();
                    splashActivity.jumpToMainActivity();
                } else {
                    reLoadAd(20000);
                }
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                Log.d(TAG, "onAdShow: ");
                // Setting the state to failed once the ad is on screen lets the fetch after
                // dismissal get past reLoadAd's loading check.
                adState = AdState.failed;
                splashActivity.cancelExitTimer();
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                Log.d(TAG, "onAdClick: ");
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                Log.d(TAG, "onAdDismiss: \n" + atAdInfo.toString());
                splashActivity.getContainer().removeAllViews();
                splashActivity.jumpToMainActivity();
                // Preloads the next ad so a later show() can display it at once.
                fetch(5000);
            }
        }, 5000, "");
        ATSplashAd.entryAdScenario(toponConfig.getSplashAdId(), "");
    }


    /**
     * Width and height are taken as they stand in the container's layout params, so MATCH_PARENT
     * arrives as -1, not a pixel size.
     */
    private void setSplashAdEx() {
        ViewGroup.LayoutParams layoutParams = splashActivity.getContainer().getLayoutParams();

        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", layoutParams.width);
        localExtra.put("key_height", layoutParams.height);

        //设置广告是否开启二次确认弹窗
        localExtra.put("ad_click_confirm_status", true);

        splashAd.setLocalExtra(localExtra);
    }

    /**
     * Clearing canShow first stops a later onAdLoaded from showing the ad a second time. The exit
     * timer is cancelled so the splash activity does not leave while the ad starts, and the show
     * itself runs 10 ms later on the main looper.
     */
    private void doShow() {
        canShow = false;
        splashActivity.cancelExitTimer();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashAd.show(splashActivity, splashActivity.getContainer());
            }

        }, 10);
    }

    private void loadAd() {
        Log.d(TAG, "loading: ");
        // While this state is loading, reLoadAd schedules nothing.
        adState = AdState.loading;
        splashAd.loadAd();
    }

    private void reLoadAd(int limitTime) {
        // Cancelling the previous timer keeps at most one reload pending.
        if (adState == AdState.loading) return;
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        loadTimer = new Timer();
        // This task runs on the Timer thread and hands the reload to the main looper, where the
        // ad's callbacks run; it reloads only if no ad became ready during the delay.
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(() -> {
                    if (splashAd != null && !splashAd.isAdReady()) {
                        loadAd();
                    }
                });
            }
        }, limitTime);

        Log.d(TAG, "reLoadAd: " + limitTime);
    }
}
