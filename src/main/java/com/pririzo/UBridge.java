/*
 * Static entry points that game code calls to reach Android features: almost every method forwards
 * its arguments unchanged to the BridgeActivity stored by Start, covering ads, analytics,
 * purchases, leaderboards, sharing and device queries. Start must run before any other call,
 * because those methods dereference sBridgeActivity without a null check. A few methods do their
 * own work instead. AnalyticsCustom parses a delimited string into a map, VerifyApp compares the
 * app signature, the Taptic methods drive the Vibrator fetched in Start, and the rating and
 * real-name methods return false or do nothing.
 */
package com.pririzo;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.pririzo.config.AppInfoUtils;

import java.util.HashMap;

public class UBridge {
    private static final String TAG = "HG-UBridge";
    /**
     * Set only by Start and shared by every forwarding method; it is null until then, so a
     * forwarding call made before Start throws NullPointerException.
     */
    private static BridgeActivity sBridgeActivity;
    /**
     * Obtained from the activity's VIBRATOR_SERVICE in Start; the haptic methods skip vibrating
     * while it is null.
     */
    private static Vibrator sVibrator;

    /**
     * Must be called once the activity exists and before any other method here; a second call
     * replaces both the stored activity and the vibrator.
     */
    public static void Start(BridgeActivity bridgeActivity){
        sBridgeActivity = bridgeActivity;
        sVibrator = (Vibrator) sBridgeActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static Activity GetAppActivity() {
        return sBridgeActivity.GetAppActivity();
    }

    public static boolean IsAppDebug() {
        return sBridgeActivity.IsAppDebug();
    }

    public static void Login() {
        sBridgeActivity.Login();
    }

    public static void QuitApp() {
        sBridgeActivity.QuitApp();
    }

    public static void ShowBanner(boolean isCreate, String adConfig) {
        sBridgeActivity.ShowBanner(isCreate, adConfig);
    }

    public static void HideBanner() {
        sBridgeActivity.HideBanner();
    }

    public static void SetBannerVisible(boolean visible) {
        sBridgeActivity.SetBannerVisible(visible);
    }

    public static void ShowInterstitialAdForTag(String field) {
        sBridgeActivity.ShowInterstitialAdForTag(field);
    }

    public static boolean IsInterstitialAdAvailableForTag(String field) {
        return sBridgeActivity.IsInterstitialAdAvailableForTag(field);
    }

    public static void ShowIncentivizedAdForTag(String field) {
        sBridgeActivity.ShowIncentivizedAdForTag(field);
    }

    public static boolean IsIncentivizedAdAvailableForTag(String field) {
        return sBridgeActivity.IsIncentivizedAdAvailableForTag(field);
    }

    public static void ShowNativeAd(String field, int showNativeAdAtOnce) {
        sBridgeActivity.ShowNativeAd(field, showNativeAdAtOnce);
    }

    public static boolean IsNativeAdReady() {
        return sBridgeActivity.IsNativeAdReady();
    }

    public static void HideNativeAd() {
        sBridgeActivity.HideNativeAd();
    }

    public static void ShowAdDebugger() {
        sBridgeActivity.ShowAdDebugger();
    }


    public static void AddProgressionEvent(int status, String p1, String p2, String p3) {
        sBridgeActivity.AddProgressionEvent(status, p1, p2, p3);
    }

    public static void AnalyticsCustomSingleParam(String eventId, String eventData) {
        sBridgeActivity.Track(eventId, eventData);
    }

    public static void AnalyticsCustomWithEventToken(String eventId, String eventToken) {
        sBridgeActivity.TrackWithEventToken(eventId, eventToken);
    }

    // pairs holds key/value pairs joined by "#%#"
    public static void AnalyticsCustom(String eventId, String pairs) {
        // A null or empty string means an event with no parameters, which is sent through the
        // single-argument Track.
        if (pairs == null || pairs.isEmpty()){
            sBridgeActivity.Track(eventId);
            return;
        }

        HashMap<String, String> eventValues = new HashMap<>();
        // String.split drops trailing empty pieces, so "a#%#1#%#b" gives [a, 1, b] and "a#%#"
        // gives [a]; the pieces are then read two at a time as key and value.
        String[] splitStrings = pairs.split("#%#");
        for (int i = 0; i < splitStrings.length; i+=2) {
            // With an odd count the last key has no value, so for [a, 1, b] a maps to 1 and b is
            // stored with an empty string; a repeated key keeps the value of its later occurrence.
            if(i+1 < splitStrings.length){
                eventValues.put(splitStrings[i], splitStrings[i+1]);
            } else {
                Log.d(TAG, splitStrings[i] + " : value is null");
                eventValues.put(splitStrings[i], "");
            }
        }
        sBridgeActivity.Track(eventId, eventValues);
    }


    public static String GetDeviceInformation() {
        return sBridgeActivity.GetDeviceInformation();
    }

    public static void RequestBuy(String _productId, String _productName, String _productPrice,
                                  boolean canVerify) {
        Log.d(TAG, "RequestBuy: 3");
        sBridgeActivity.RequestBuy(null, _productId, _productName, _productPrice, canVerify);
    }
    /**
     * Reaches the same bridge method as the four-argument overload, with a null first argument and
     * canVerify fixed to true.
     */
    public static void RequestBuy(String _productId, String _productPrice, String _productName) {
        Log.d(TAG, "RequestBuy: 2");
        sBridgeActivity.RequestBuy(null, _productId, _productPrice, _productName, true);
    }
    public static void RequestBuy(String _productId) {
        Log.d(TAG, "RequestBuy: 1");
        sBridgeActivity.RequestBuy(_productId);
    }
    public static void RequestBuy() {
        sBridgeActivity.RequestBuy(null);
    }

    public static void RestoreBuy() {
        sBridgeActivity.RestoreBuy();
    }

    public static void RequestConsume(String _purchaseToken) {
        sBridgeActivity.RequestConsume(_purchaseToken);
    }
    public static void SyncNetIapProducts(String productList){
        sBridgeActivity.SyncNetIapProducts(productList);
    }
    public static void RegisterAntiAddictionService() {
        sBridgeActivity.RegisterAntiAddictionService();
    }

    public static void DealRealNameVerified() {
        // do nothing
    }

    public static void GetRealNameVerifiedInfo() {
        // do nothing
    }

    // leaderboard
    public static boolean IsLeaderboardSupported() {
        return sBridgeActivity.IsLeaderboardSupported();
    }

    public static void ReportScoreToLeaderboard(long score, String key) {
        sBridgeActivity.ReportScoreToLeaderboard(score, key);
    }


    public static void ShowLeaderboard() {
        sBridgeActivity.ShowLeaderboard();
    }

    public static void SetKeyValue2NativeCode(String key, String value){
        sBridgeActivity.SetKeyValue2NativeCode(key, value);
    }

    public static String GetKeyValueFromNativeCode(String key){
        return sBridgeActivity.GetKeyValueFromNativeCode(key);
    }

    public static void Withdraw(int center_id, int item_id) {
        sBridgeActivity.Withdraw(center_id, item_id);
    }

    /**
     * Answers false without consulting the bridge, and CanRateInGame does the same, so in-game
     * rating is never reported as available from here.
     */
    public static boolean RateInGame() {
        return false;
    }

    public static boolean CanRateInGame(){
        return false;
    }

    public static void RateByUrl() {
        sBridgeActivity.RateByUrl();
    }

    public static void Share(String package_name, String toast_text) {
        sBridgeActivity.Share(package_name, toast_text);
    }

    public static void SendEmail(String mailto, String title, String content) {
        sBridgeActivity.SendEmail(mailto, title, content);
    }

    public static String GetChannel() {
        return sBridgeActivity.GetChannel();
    }

    public static String GetTag() {
        return sBridgeActivity.GetTag();
    }

    public static String GetUDID() {
        return sBridgeActivity.GetUDID();
    }

    public static int GetRemianMemory(){
        return sBridgeActivity.GetRemianMemory();
    }

    /**
     * The app's signing digest is compared case-sensitively with sha1 after its colons are
     * removed, so "AB:CD" matches "ABCD"; on a mismatch the process ends with System.exit(0). Any
     * exception, including one from a null sha1, is only printed and the app keeps running. Every
     * path that returns gives the empty string.
     */
    public static String VerifyApp(String sha1) {
        String sign = null;

        try {
            sign = AppInfoUtils.getSign(sBridgeActivity, AppInfoUtils.getPackageName(sBridgeActivity));
            if(!sign.equals(sha1.replace(":", ""))){
                Log.d("Unity", "App: error");
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public static void WritePasteboard(String text_info) {
        sBridgeActivity.SetClipBoardStr(text_info);
    }

    public static void SaveAppIcon2Png(String file_path){
        sBridgeActivity.SaveAppIcon2Png(file_path);
    }

    public static void InstallApk(String file_path){
        sBridgeActivity.InstallApk(file_path);
    }

    // haptic
    public static void TapticImpactLight() {
        // Pattern {0, 10} means no delay and then 10 ms of vibration, and repeat index -1 plays it
        // once; the medium and heavy variants use 20 ms and 30 ms.
        if (sVibrator != null) {
            sVibrator.vibrate(new long[]{0, 10}, -1);
        }
    }

    public static void TapticImpactMedium() {
        if (sVibrator != null) {
            sVibrator.vibrate(new long[]{0, 20}, -1);
        }
    }

    public static void TapticImpactHeavy() {
        if (sVibrator != null) {
            sVibrator.vibrate(new long[]{0, 30}, -1);
        }
    }
}
