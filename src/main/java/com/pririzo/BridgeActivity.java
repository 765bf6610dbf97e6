/*
 * Connects a host game to a set of pluggable services. createServices reads services.json, builds
 * each entry by reflection and files it into lists by role. The lifecycle callbacks then fan out
 * over those lists, and the public methods the host calls fan out the same way to the trackers, ad
 * services or payment services. Consent is asked on the first onResume, and only after it does
 * userAgrees initialise YHApp and call onUserAgrees on every service. The device helpers (sharing,
 * email, clipboard, memory, icon export, apk install) work on this activity directly.
 */
package com.pririzo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pririzo.baseservice.BaseAdService;
import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.baseservice.BasePayment;
import com.pririzo.baseservice.BaseService;
import com.pririzo.config.ServiceConfig;
import com.pririzo.core.util.Utils;
import com.pririzo.loginlib.YHRealName;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.paylib.YHPayment;
import com.pririzo.tracklib.YHHeart;
import com.pririzo.tracklib.unity.YHUnity;
import com.pririzo.util.RUtil;
import com.pririzo.util.UserData;
import com.pririzo.yhtracklib.YHApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * What the host reaches through UBridge. It creates the services that services.json names, calls
 * their lifecycle, asks the user's consent once and hands each call on to the trackers, the ad
 * services or the payments. A plain Activity stands in for the host's own activity class.
 */
public class BridgeActivity extends Activity {
    private static final String TAG = "HG-BridgeActivity";

    /**
     * Every service built from services.json, in file order; each lifecycle call goes to all of
     * them.
     */
    private final List<BaseService> services = new ArrayList<>();
    /**
     * These three lists hold the same objects filtered by type. A service that is both a tracker
     * and a payment service sits in both lists and hears both kinds of calls.
     */
    private final List<BaseAppTrack> tracks = new ArrayList<>();
    private final List<BaseAdService> adServices = new ArrayList<>();
    private final List<BasePayment> payments = new ArrayList<>();
    /**
     * Strings the host stores for native code; reads and writes lock on the map itself.
     */
    private final HashMap<String, String> keyValues = new HashMap<>();
    /**
     * Trimmed product ids from the last SyncNetIapProducts. getIabSkus hands out this live list,
     * so a holder sees later syncs.
     */
    private final List<String> iabSkus = new ArrayList<>();
    /**
     * Kept per activity instance. askConsent sets it on its first run, so later onResume calls,
     * including any while the dialog is still open, do not ask again.
     */
    private boolean consentAsked = false;
    private boolean antiAddiction = false;

    /**
     * Creates each service of services.json and runs its initServiceConfig, onApplicationCreate and
     * onCreate.
     */
    protected void createServices(Bundle savedInstanceState) {
        // UserData and RUtil are set up before any service exists, and askConsent later reads
        // UserData.
        UserData.init(this);
        RUtil.getInstance().init(this);
        try {
            for (ServiceConfig config : ServiceConfig.load(this)) {
                // The splash entry is SplashActivity's, read before this activity starts.
                if ("splash".equals(config.getType())) continue;
                // Each className needs a public no-argument constructor and must extend
                // BaseService. A missing class, a failing constructor, a bad cast or an unreadable
                // services.json all end in the catch below.
                BaseService service = (BaseService) Class.forName(config.getClassName()).getConstructor().newInstance();
                service.initServiceConfig(config);
                services.add(service);
                if (service instanceof BaseAppTrack) tracks.add((BaseAppTrack) service);
                if (service instanceof BaseAdService) adServices.add((BaseAdService) service);
                if (service instanceof BasePayment) payments.add((BasePayment) service);
            }
        } catch (Exception e) {
            // The exception leaves onCreate, so neither loop below runs.
            throw new IllegalStateException("services.json", e);
        }
        // All services get onApplicationCreate before any gets onCreate, both in services.json
        // order.
        for (BaseService service : services) service.onApplicationCreate(getApplication());
        for (BaseService service : services) service.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The heartbeat starts only once YHApp reports itself initialised. This class initialises
        // it in userAgrees, so before consent onStart skips it.
        if (YHApp.IsInit()) YHHeart.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BaseService service : services) service.onResume(this);
        // Once the game has registered the anti-addiction service, the real-name check runs again
        // on each return to the game.
        if (antiAddiction) YHRealName.getInstance().onResume(this);
        // Runs on every resume but does its work only the first time, and only after the services
        // have resumed.
        askConsent();
    }

    @Override
    protected void onPause() {
        // Services pause before the framework's onPause, the reverse of onResume, where they
        // resume after it.
        for (BaseService service : services) service.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Uses the same initialisation check as onStart, so a start that was skipped is not paired
        // with a stop.
        if (YHApp.IsInit()) YHHeart.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (BaseService service : services) service.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the YHPayment singleton, whatever request code it carries and
        // whether or not YHPayment is in the payments list.
        YHPayment.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The privacy terms are asked once: an agreement is kept in UserData, a refusal closes the app.
     * The services hear onUserAgrees once per start, after the YH SDK is initialised.
     */
    private void askConsent() {
        if (consentAsked) return;
        consentAsked = true;
        if (UserData.getInstance().isAgreed()) {
            userAgrees();
            return;
        }
        // The callback treats only the string "yes" as agreement. Any other result finishes this
        // activity without saving anything.
        BoxDialog.showDialog(this, "用户协议与隐私政策", "请阅读并同意用户协议与隐私政策后开始游戏。", "同意", "不同意", result -> {
            if (result.equals("yes")) {
                UserData.getInstance().setAgreed(true);
                // The flag is written out at once, so on the next start isAgreed is true and the
                // dialog is skipped.
                UserData.getInstance().writeData();
                userAgrees();
            } else {
                finish();
            }
        });
    }

    private void userAgrees() {
        // YHApp is initialised before any service hears onUserAgrees; the services hear it in
        // services.json order.
        YHApp.Init(this);
        for (BaseService service : services) service.onUserAgrees(this);
    }

    public Activity GetAppActivity() {
        return this;
    }

    public boolean IsAppDebug() {
        // True for a build whose manifest or build type marks the app debuggable.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public List<String> getIabSkus() {
        return iabSkus;
    }

    public void Login() {
        for (BaseAppTrack track : tracks) track.Login(this);
    }

    public void QuitApp() {
        // Finishes this activity and the activities below it in the same task.
        finishAffinity();
    }

    public void ShowBanner(boolean isCreate, String adConfig) {
        // The no-ads flag gates banners and interstitials. Rewarded and native ads below ignore
        // it.
        if (UserData.getInstance().isNoAds()) return;
        // Every ad service receives the call, not only the first one.
        for (BaseAdService ad : adServices) ad.showBanner(isCreate, adConfig, this);
    }

    public void HideBanner() {
        for (BaseAdService ad : adServices) ad.hideBanner(this);
    }

    public void SetBannerVisible(boolean visible) {
        if (visible) {
            // Shows with isCreate true and no ad config.
            ShowBanner(true, null);
        } else {
            HideBanner();
        }
    }

    public void ShowInterstitialAdForTag(String tag) {
        if (UserData.getInstance().isNoAds()) return;
        // Ad services are tried in services.json order, and the first one that reports the tag
        // available shows it. When none does, nothing happens and the host gets no signal.
        for (BaseAdService ad : adServices) {
            if (ad.isInterstitialAdAvailableForTag(tag, this)) {
                ad.showInterstitialAdForTag(tag, this);
                return;
            }
        }
    }

    public boolean IsInterstitialAdAvailableForTag(String tag) {
        if (UserData.getInstance().isNoAds()) return false;
        for (BaseAdService ad : adServices) {
            if (ad.isInterstitialAdAvailableForTag(tag, this)) return true;
        }
        return false;
    }

    public void ShowIncentivizedAdForTag(String tag) {
        // Uses the same first-available choice as interstitials but no no-ads check, so rewarded
        // videos are still served when isNoAds is true.
        for (BaseAdService ad : adServices) {
            if (ad.isIncentivizedAdAvailableForTag(tag, this)) {
                ad.showIncentivizedAdForTag(tag, this);
                return;
            }
        }
    }

    public boolean IsIncentivizedAdAvailableForTag(String tag) {
        for (BaseAdService ad : adServices) {
            if (ad.isIncentivizedAdAvailableForTag(tag, this)) return true;
        }
        return false;
    }

    public void ShowNativeAd(String tag, int showNativeAdAtOnce) {
        // Every ad service receives the request; showNativeAdAtOnce is passed through without
        // being interpreted.
        for (BaseAdService ad : adServices) ad.showNativeAd(tag, showNativeAdAtOnce, this);
    }

    public boolean IsNativeAdReady() {
        for (BaseAdService ad : adServices) {
            if (ad.isNativeAdReady(this)) return true;
        }
        return false;
    }

    public void HideNativeAd() {
        for (BaseAdService ad : adServices) ad.hideNativeAd(this);
    }

    public void ShowAdDebugger() {
        for (BaseAdService ad : adServices) ad.ShowAdDebugger();
    }

    /**
     * Tracked as the event "progression" with the status and up to three progression levels.
     */
    public void AddProgressionEvent(int status, String p1, String p2, String p3) {
        // Example: status 1 with p1 "world1", p2 "level3" and p3 null gives {status=1,
        // progression01=world1, progression02=level3, progression03=null}. The null stays in the
        // map for each tracker to handle.
        HashMap<String, String> values = new HashMap<>();
        values.put("status", String.valueOf(status));
        values.put("progression01", p1);
        values.put("progression02", p2);
        values.put("progression03", p3);
        Track("progression", values);
    }

    public void Track(String eventId) {
        // Each Track overload goes to every tracker. BaseAppTrack's defaults only log, so a
        // tracker that overrides none of them records nothing.
        for (BaseAppTrack track : tracks) track.Track(eventId);
    }

    public void Track(String eventId, String eventData) {
        for (BaseAppTrack track : tracks) track.Track(eventId, eventData);
    }

    public void Track(String eventId, HashMap<String, String> eventValues) {
        for (BaseAppTrack track : tracks) track.Track(eventId, eventValues);
    }

    public void TrackWithEventToken(String eventId, String eventToken) {
        for (BaseAppTrack track : tracks) track.TrackWithEventToken(eventId, eventToken);
    }

    /**
     * The device's maker, model, Android version and language as a JSON object.
     */
    public String GetDeviceInformation() {
        // Every value is a string, sdk_int included, e.g. "33" rather than 33. HashMap gives no
        // fixed key order in the JSON.
        HashMap<String, String> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("language", Locale.getDefault().toString());
        return new Gson().toJson(info);
    }

    public void RequestBuy(Activity activity, String productId, String productName, String productPrice, boolean canVerify) {
        for (BasePayment payment : payments) {
            // A null activity falls back to this one. Every payment service gets the request, and
            // the arguments go across by position: productName as itemName, productPrice as
            // currencyName and canVerify as consumable.
            payment.RequestBuy(activity != null ? activity : this, productId, productName, productPrice, canVerify);
        }
    }

    public void RequestBuy(String productId) {
        // The short form sends no name or price and sets canVerify to true.
        RequestBuy(null, productId, null, null, true);
    }

    public void RestoreBuy() {
        for (BasePayment payment : payments) payment.RestoreBuy();
    }

    public void RequestConsume(String purchaseToken) {
        for (BasePayment payment : payments) payment.Consume(purchaseToken);
    }

    /**
     * productList holds the store's product ids joined by commas.
     */
    public void SyncNetIapProducts(String productList) {
        iabSkus.clear();
        // productList must not be null. Example: " a, ,b " splits into " a", " " and "b ", which
        // yields [a, b].
        for (String sku : productList.split(",")) {
            if (!sku.trim().isEmpty()) iabSkus.add(sku.trim());
        }
        // The payment services receive the original, untrimmed string, not iabSkus.
        for (BasePayment payment : payments) payment.SyncNetIapProducts(productList);
    }

    public void RegisterAntiAddictionService() {
        // The flag is set before the first check, so every later onResume repeats it; the first
        // check itself runs here at once.
        antiAddiction = true;
        YHRealName.getInstance().doPostRealVerify(this);
    }

    /**
     * No service of this app offers a leaderboard or a withdrawal.
     */
    public boolean IsLeaderboardSupported() {
        return false;
    }

    public void ReportScoreToLeaderboard(long score, String key) {
        Log.d(TAG, "ReportScoreToLeaderboard: no leaderboard " + key + " " + score);
    }

    public void ShowLeaderboard() {
        Log.d(TAG, "ShowLeaderboard: no leaderboard");
    }

    public void Withdraw(int centerId, int itemId) {
        Log.d(TAG, "Withdraw: no withdrawal " + centerId + " " + itemId);
    }

    public void SetKeyValue2NativeCode(String key, String value) {
        // The map's monitor keeps a set and a get on different threads from interleaving inside
        // the HashMap.
        synchronized (keyValues) {
            keyValues.put(key, value);
        }
    }

    /**
     * "" when the key was never set.
     */
    public String GetKeyValueFromNativeCode(String key) {
        synchronized (keyValues) {
            String value = keyValues.get(key);
            return value != null ? value : "";
        }
    }

    public void RateByUrl() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void Share(String packageName, String toastText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link uses the packageName argument, not this app's package, so the host chooses
        // which store page is shared.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        // toastText serves as both the chooser's title and the toast shown right after the chooser
        // opens.
        startActivity(Intent.createChooser(intent, toastText));
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }

    public void SendEmail(String mailto, String title, String content) {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailto));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
    }

    public String GetChannel() {
        return YHUnity.getChannel(this);
    }

    /**
     * The build's tag, the manifest's meta-data "tag".
     */
    public String GetTag() {
        return RUtil.getInstance().GetMetaString("tag");
    }

    public String GetUDID() {
        return Utils.getUUID(this);
    }

    /**
     * Available memory in MB.
     */
    public int GetRemianMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes, and dividing by 1,048,576 truncates: 1,610,612,736 bytes gives
        // 1536 and 1,048,575 gives 0.
        return (int) (info.availMem / (1024 * 1024));
    }

    public void SetClipBoardStr(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public void SaveAppIcon2Png(String filePath) {
        Drawable icon = getApplicationInfo().loadIcon(getPackageManager());
        // Icons without an intrinsic size report -1, so each side is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // PNG is lossless, so the quality of 100 has no effect. Any error is only logged, and
            // the caller cannot tell whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "SaveAppIcon2Png: " + e.getMessage());
        }
    }

    /**
     * Hands the apk file to the system's installer; the file URI is allowed from this call on, for
     * the rest of the process (the VM policy is not restored).
     */
    public void InstallApk(String filePath) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
