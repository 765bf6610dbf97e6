/*
 * Runs AppLovin MAX banner, interstitial and rewarded ads for the app and passes their events on
 * to the BaseAdService callbacks. onApplicationCreate stores the SDK instance, so it must run
 * before onCreate. onCreate sets the user id and starts SDK initialization; only when that
 * finishes does it create and load each ad type enabled in baseAdConfig. Each listener keeps a
 * ready flag and the latest network name current, and the show methods check that flag and add the
 * network name to the caller's tag. Failed interstitial and rewarded loads are retried with
 * exponential backoff, and hidden or failed-to-show ads are reloaded at once.
 */
package com.pririzo.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.pririzo.AppActivity;
import com.pririzo.baseservice.BaseAdService;
import com.pririzo.util.UserData;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppLovinAdService extends BaseAdService {
    private static final String TAG = "HG-ApplovinAdService";
    private static final String TYPE = "applovin";

    /**
     * Created in loadInterstitialAd only after SDK initialization, and stays null if interstitials
     * are disabled. The show methods check the ready flag, not null.
     */
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Like maxInterstitialAd, but it is taken from MaxRewardedAd.getInstance for the rewarded ad
     * unit id.
     */
    private MaxRewardedAd maxRewardedAd;
    /**
     * Null until loadBanner runs, which is why showBanner and hideBanner check it before use.
     */
    private MaxAdView mBannerView;
    /**
     * The onCreate activity cast to AppActivity. It supplies the banner container and the activity
     * for ShowAdDebugger.
     */
    AppActivity mThisActivity;
    /**
     * Assigned in onApplicationCreate and dereferenced in onCreate, so the application hook must
     * run first.
     */
    AppLovinSdk appLovinSdk;

    /**
     * Counts consecutive failed interstitial loads and sets the backoff exponent. A successful
     * load resets it to 0.
     */
    int mInterstitialRetryAttempt = 0;
    /**
     * True from a successful load until the ad is displayed, hidden or fails to display. It gates
     * both showing and the availability check.
     */
    boolean mIsInterstitialAdReady = false;

    /**
     * Rewarded counterparts of the interstitial retry counter and ready flag, kept by the same
     * rules.
     */
    int mRewardedRetryAttempt = 0;
    boolean mIsRewardedAdReady = false;

    /**
     * Set by the banner load callbacks. showBanner reads it to choose between showing the banner
     * and requesting a load.
     */
    boolean mHasBannerLoaded = false;

    /**
     * Network of the most recently loaded ad for each format, added to placement tags. The
     * placeholder stays until the first load of that format.
     */
    String banner_network_name = "empty_network_name";
    String inters_network_name = "empty_network_name";
    String reward_network_name = "empty_network_name";
    @Override
    public void onApplicationCreate(Application app) {
        // Only fetches the instance. Settings and initialization wait for onCreate.
        appLovinSdk = AppLovinSdk.getInstance(app);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Throws ClassCastException if the host activity is not an AppActivity.
        mThisActivity = (AppActivity) activity;
        //将applovin的用户id设置为appsflyer的uid
        String uid = UserData.getLocalData("appsflyer_uid","");
        // A missing or empty uid skips the identifier and BI login, but the SDK still initializes.
        if(uid != null && !uid.equals("")){
            Log.d(TAG, "onCreate: appsflyer_uid: " + uid);
            appLovinSdk.setUserIdentifier(uid);
            MaxBI.loginBI(uid);
        }else {
            Log.d(TAG, "onCreate: appsflyer_uid is null");
        }

        appLovinSdk.getSettings().setVerboseLogging(false);
        appLovinSdk.setMediationProvider("max");
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "AppLovin SDK is initialized, start loading ads !");
                // The mediation debugger opens when either the ad config or the app reports debug
                // mode.
                if(baseAdConfig.isDebug() || AppActivity.appActivity().IsAppDebug() ){
                    appLovinSdk.showMediationDebugger();
                }
                // Ads start loading only here, so until the callback fires every ready flag is
                // false and show calls do nothing.
                loadAd(activity);
            }
        });
    }

    /**
     * Each format loads on its own config switch. A disabled format leaves its field null.
     */
    private void loadAd(Activity activity) {
        if(baseAdConfig.isOpenBannerAd()) loadBanner(activity);
        if(baseAdConfig.isOpenInterstitialAd()) loadInterstitialAd(activity);
        if(baseAdConfig.isOpenRewardAd()) loadReward(activity);
    }

    private void loadInterstitialAd(final Activity activity){
        maxInterstitialAd = new MaxInterstitialAd(baseAdConfig.getInterstitialAdId(), activity);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mInterstitialRetryAttempt = 0;
                mIsInterstitialAdReady = true;
                inters_network_name = ad.getNetworkName();
                Log.d(TAG, "Interstitial onAdLoaded: "+inters_network_name);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "Interstitial onAdLoadFailed: "+error.getMessage());
                mInterstitialRetryAttempt++;
                mIsInterstitialAdReady = false;
                // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after
                // the second, and 64 s from the sixth on. The counter keeps rising, but the
                // exponent stops at 6.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long)Math.pow(2, Math.min(6, mInterstitialRetryAttempt)) );
                // The Handler posts to the current thread's looper, and runOnUiThread then moves
                // the reload onto the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                maxInterstitialAd.loadAd();
                            }
                        });
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Interstitial onAdDisplayed: ");
                // Cleared on display so the same ad cannot be shown twice. A new ad is requested
                // only after hide or display failure.
                mIsInterstitialAdReady = false;
                onInterstitialWasShowed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "Interstitial onAdHidden: ");
                mIsInterstitialAdReady = false;
                // The close is reported before the next ad is requested.
                onInterstitialWasClosed(TYPE,getAdInfoMap(ad,"Interstitial"));
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "Interstitial onAdClicked: ");
                onInterstitialWasClicked(TYPE,getAdInfoMap(ad,"Interstitial"));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "Interstitial onAdDisplayFailed: "+error.getMessage());
                mIsInterstitialAdReady = false;
                // A display failure does not notify the base class; it only requests a fresh ad.
                maxInterstitialAd.loadAd();

            }
        });

        // Load the first ad.
        maxInterstitialAd.loadAd();
    }

    private void loadReward(final Activity activity){
        maxRewardedAd = MaxRewardedAd.getInstance(baseAdConfig.getRewardAdId(), activity );
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                //这里只打印，奖励在onUserRewarded中发放
                Log.d(TAG, "onRewardedVideoCompleted: ");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.d(TAG, "onUserRewarded: ");
                // The base class is told of a completed reward only here, once the SDK grants the
                // reward.
                onRewardedVideoWasCompleted();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                mIsRewardedAdReady = true;
                mRewardedRetryAttempt = 0;
                reward_network_name = ad.getNetworkName();
                Log.d(TAG, "Rewarded onAdLoaded: "+reward_network_name);
                Log.d(TAG, "getPlacement: "+ad.getPlacement());
                Log.d(TAG, "getNetworkName: "+ad.getNetworkName());
                Log.d(TAG, "getNetworkPlacement: "+ad.getNetworkPlacement());
                Log.d(TAG, "getAdUnitId: "+ad.getAdUnitId());

                Log.d(TAG, "onAdLoaded: "+maxRewardedAd.isReady());
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "Rewarded onAdLoadFailed: "+error.getMessage());
                mRewardedRetryAttempt++;
                mIsRewardedAdReady = false;
                // Same backoff as the interstitial path, but the reload runs straight from the
                // Handler without runOnUiThread.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long)Math.pow(2, Math.min(6, mRewardedRetryAttempt)) );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxRewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                mIsRewardedAdReady = false;
                Log.d(TAG, "Rewarded onAdDisplayed: ");
                onRewardedVideoWasShowed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "Rewarded onAdHidden: ");
                mIsRewardedAdReady = false;
                // Here the reload starts before the close is reported, the opposite order from the
                // interstitial path.
                maxRewardedAd.loadAd();
                onRewardedVideoWasClosed(TYPE,getAdInfoMap(ad,"RewardedVideo"));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "Rewarded onAdClicked: ");
                onRewardedVideoWasClicked(TYPE,getAdInfoMap(ad,"RewardedVideo"));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "Rewarded onAdDisplayFailed: "+error.getMessage());
                mIsRewardedAdReady = false;
                maxRewardedAd.loadAd();
            }
        });
        // Load the first ad
        maxRewardedAd.loadAd();
    }

    /**
     * Builds the banner view, attaches its listener and puts it in the layout. No loadAd is called
     * here, so the first banner load comes from showBanner.
     */
    private void loadBanner(final Activity activity){
        mBannerView = new MaxAdView(baseAdConfig.getBannerAdId(), activity);
        mBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.d(TAG, "onAdExpanded: ");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.d(TAG, "onAdCollapsed: ");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                banner_network_name = ad.getNetworkName();
                Log.d(TAG, "Banner onAdLoaded: "+banner_network_name);
                mHasBannerLoaded = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "Banner onAdLoadFailed: "+error.getMessage());
                // No retry is scheduled here. The next showBanner call issues another loadAd.
                mHasBannerLoaded = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Banner onAdDisplayed: ");
                onBannerWasShowed(TYPE,getAdInfoMap(ad,"Banner"));
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "onAdHidden: ");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "Banner onAdClicked: ");
                onBannerWasClicked(TYPE,getAdInfoMap(ad,"Banner"));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "onAdDisplayFailed: "+ error.getMessage());
            }
        });
        // The banner is 50 dp high, converted to pixels, full width and centered at the bottom.
        int height = AppLovinSdkUtils.dpToPx(activity, 50);
        mBannerView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, height ) );
        mBannerView.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
        // AppActivity's ad view must contain bannerContainer. Clearing it first leaves this banner
        // as its only child.
        ViewGroup viewGroup = mThisActivity.getAdView().findViewById(R.id.bannerContainer);
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.addView(mBannerView);
    }

    @Override
    public void showBanner(boolean visible, final String placement, final Activity activity) {
        if(!baseAdConfig.isOpenBannerAd()) return;
        if(mHasBannerLoaded){
            if(placement !=null && !placement.isEmpty() ){
                // With placement "home" and network "AppLovin", the placement becomes
                // "home_AppLovin".
                mBannerView.setPlacement(placement+"_"+ banner_network_name);
                Log.d(TAG, "showBanner: "+placement+"_"+banner_network_name);
            }
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.startAutoRefresh();
        }else {
            if( mBannerView != null ){
                mBannerView.loadAd();
            }
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        if(!baseAdConfig.isOpenBannerAd()) return;
        if(mBannerView == null){
            return;
        }
        mBannerView.setVisibility(View.GONE);
        mBannerView.stopAutoRefresh();
    }

    @Override
    public void showInterstitialAdForTag(String tag,Activity activity) {
        if(mIsInterstitialAdReady){
            if(tag !=null && !tag.isEmpty()){
                // For tag "level_end", the placement sent is the tag, an underscore and the last
                // loaded network, as in "level_end_AppLovin". A null or empty tag shows the ad
                // with no placement.
                maxInterstitialAd.showAd(tag+"_"+inters_network_name);
                Log.d(TAG, "showInterstitialAdForTag: "+tag+"_"+inters_network_name);
            }else{
                maxInterstitialAd.showAd();
            }
        }
    }

    @Override
    public boolean isInterstitialAdAvailableForTag(String tag,Activity activity) {
        if(!baseAdConfig.isOpenInterstitialAd()) return false;
        return mIsInterstitialAdReady;
    }

    @Override
    public void showIncentivizedAdForTag(String tag,Activity activity) {
        if(mIsRewardedAdReady){
            if(tag !=null && !tag.isEmpty()){
                maxRewardedAd.showAd(tag+"_"+reward_network_name);
                Log.d(TAG, "showIncentivizedAdForTag: "+tag+"_"+reward_network_name);
            }else{
                maxRewardedAd.showAd();
            }
        }
    }

    @Override
    public boolean isIncentivizedAdAvailableForTag(String tag,Activity activity) {
        if(!baseAdConfig.isOpenRewardAd()) return false;
        return mIsRewardedAdReady;
    }

    @Override
    public void ShowAdDebugger() {
        // Gets the SDK instance from the activity again instead of using the stored field.
        AppLovinSdk.getInstance(mThisActivity).showMediationDebugger();
    }

    /**
     * Builds the event info passed to the base callbacks. An exception leaves the map partly
     * filled but never null. Currency is fixed at USD. network_placement_id takes
     * ad.getPlacement(), the placement given at show time, not the network's own placement.
     */
    private HashMap<String,String> getAdInfoMap(MaxAd ad,String adunit_format){
        HashMap<String,String> adInfoMap = new HashMap<>();
        try {
            adInfoMap.put("type",TYPE);
            adInfoMap.put("publisher_revenue",String.valueOf(ad.getRevenue()));
            adInfoMap.put("currency","USD");
            adInfoMap.put("adunit_format",adunit_format);
            adInfoMap.put("adunit_id",ad.getAdUnitId());
            adInfoMap.put("network_type",ad.getNetworkName());
            adInfoMap.put("network_placement_id",ad.getPlacement());
            Log.d(TAG, "getAdInfoMap revenue: "+adInfoMap.get("publisher_revenue"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return adInfoMap;
    }

    @Override
    public void showNativeAd(String tag, int showNativeAdAtOnce, Activity activity) {

    }

    @Override
    public boolean isNativeAdReady(Activity activity) {
        return false;
    }

    @Override
    public void hideNativeAd(Activity activity) {

    }
}
