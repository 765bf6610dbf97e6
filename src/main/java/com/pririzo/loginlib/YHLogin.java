/*
 * Keeps one shared login session for the game. init stores the app credentials and context,
 * restores the last login response from local storage and fetches device info; three of the login
 * entry points refuse with an error until it has run. Token, third-party and default account
 * logins go through doLoginHttp, and SMS login posts its own request. On success each caches the
 * response, persists it as JSON under the userInfo/loginResponse key and passes it to the caller.
 * The exception is a session reported on another device, which clears the cache instead.
 * quickLogin and silentLogin try the cached token first and fall back to a dialog or a fresh
 * account request. getHeader attaches the cached token to every request, so that cached response
 * also authorizes phone binding, SMS and real-name calls.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.YHCore;
import com.pririzo.core.YHUtils;
import com.pririzo.core.device.DeviceInfo;
import com.pririzo.tracklib.network.HTTPTools;
import com.pririzo.tracklib.network.HttpDataResponse;
import com.pririzo.tracklib.network.Result;
import com.pririzo.core.util.LocalData;
import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.loginlib.reqest.YHBaseRequest;
import com.pririzo.loginlib.reqest.YHBindPhoneRequest;
import com.pririzo.loginlib.reqest.YHLoginRequest;
import com.pririzo.loginlib.reqest.YHPhoneLoginRequest;
import com.pririzo.loginlib.reqest.YHRealConfigRequest;
import com.pririzo.loginlib.reqest.YHSmsRequest;
import com.pririzo.loginlib.reqest.YHTokenRequest;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class YHLogin {
    private static String TAG = "YH-Login";
    /**
     * Set only by init and copied into every request object; null until init runs.
     */
    private String appId;
    private String appKey;
    /**
     * Context from init, used for local storage reads and writes and for the default login
     * request.
     */
    protected Context context;
    protected DeviceInfo deviceInfo;
    /**
     * In-memory copy of the last successful login; null means not logged in. writeLoginResponse
     * mirrors it to local storage, deleteLoginResponse clears it there, and getToken and getHeader
     * read the token from it.
     */
    private YHLoginResponse loginResponse;
    /**
     * Read by getBaseUrl each time a URL is built, so setDebug affects only requests made after
     * the call, whether before or after init.
     */
    private boolean debug = false;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static YHLogin yhLogin;
    /**
     * Guards silentLogin, loginByThird and quickLogin only; the other request methods use appId
     * and appKey without checking it.
     */
    private boolean isInit = false;


    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private YHLogin() {
    }

    /**
     * 初始化
     *
     * @param appId   游戏 id
     * @param appKey  游戏 key
     * @param context 上下文
     */
    public void init(String appId, String appKey, Context context) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        // Needs context assigned on the line above, and runs before isInit is set, so a stored
        // session is available to the first quickLogin or silentLogin call.
        this.loadLoginResponse();
        deviceInfo = YHCore.getInstance().getDeviceInfoObject(context, "");
        // Only ever set true; calling init again overwrites the credentials and reloads the stored
        // response.
        isInit = true;
        Log.d(TAG, "init: ");
    }

    /**
     * 获取单例
     */
    public static synchronized YHLogin getInstance() {
        // synchronized makes concurrent first calls share the same instance instead of each
        // creating one.
        if (yhLogin == null) {
            yhLogin = new YHLogin();
        }
        return yhLogin;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns null while no login response is cached, for example before any login or after
     * deleteLoginResponse.
     */
    public String getAccountId() {
        if (loginResponse != null)
            return loginResponse.getUserId();
        return null;
    }

    /**
     * 设置debug模式
     *
     * @param debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 静默登录，无 ui
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public void silentLogin(Activity activity, YHLoginCallback callback) {
        // The error is delivered synchronously, before any network call, so callback must be
        // non-null here.
        if (!isInit){
            callback.onError(new Exception("未初始化"));
            return;
        }
        // Any token failure, including having no cached token or being on a random account, lands
        // in onError below. That handler requests a new account on the account-create URL and
        // reports straight to the original callback.
        tokenLogin(activity, new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                YHLoginRequest request = new YHLoginRequest(appId, appKey, context);
                doLoginHttp(activity, request, getLoginUrl(), callback);
            }
        });
    }

    /**
     * 第三方登录，无 ui
     *
     * @param activity   上下文
     * @param thirdPart  第三方渠道
     * @param thirdOpenId 第三方 openId
     * @param thirdExtra 包含第三方信息的json参数
     * @param callback   回调
     */
    public void loginByThird(Activity activity, String thirdPart, String thirdOpenId, JsonObject thirdExtra, YHLoginCallback callback) {
        if (!isInit){
            callback.onError(new Exception("未初始化"));
            return;
        }
        // Same account-create endpoint as the silent fallback, with the third-party fields added
        // to the body.
        YHLoginRequest request = new YHLoginRequest(appId, appKey, context);
        request.setThird_part(thirdPart);
        request.setThird_open_id(thirdOpenId);
        request.setThird_extra(thirdExtra);
        doLoginHttp(activity, request, getLoginUrl(), callback);
    }

    /**
     * 快速登录
     * 自动静默登录，静默失败自动选择登录方式，例如没有静默缓存时
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public void quickLogin(Activity activity, YHLoginCallback callback) {
        if (!isInit){
            callback.onError(new Exception("未初始化"));
            return;
        }
        // By the time this callback runs, doLoginHttp has already cached and persisted the
        // response, so the device check below may undo that.
        tokenLogin(activity, new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse response) {
                // 判断登录设备是否是本设备
                if (response.getOnlineData() != null && !TextUtils.isEmpty(response.getOnlineData().getUuid()) && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {

                    // Reached when the server reports an online session whose UUID differs from
                    // this device's. The first non-empty value of device name, hardware name and
                    // device type is appended to the message; if all three are empty, info stays
                    // empty.
                    String info = "";
                    if (!TextUtils.isEmpty(response.getOnlineData().getDeviceName())) {
                        info = "，登录设备：" + response.getOnlineData().getDeviceName();
                    } else if (!TextUtils.isEmpty(response.getOnlineData().getHardWareName())){
                        info = "，登录设备：" + response.getOnlineData().getHardWareName();
                    } else if (!TextUtils.isEmpty(response.getOnlineData().getDeviceType())){
                        info = "，登录设备：" + response.getOnlineData().getDeviceType();
                    }
                    // 不同设备需要重新登录（删除本地缓存）
                    deleteLoginResponse();
                    // The answer "yes" reopens the login dialog with the same callback. Any other
                    // answer ends the process, so the caller's callback is not invoked on that
                    // path.
                    BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + info, "切换账号", "退出", new YHResultCallback() {
                        @Override
                        public void onResult(String s) {
                            if (s.equals("yes")) {
                                login(activity, callback);
                            } else {
                                System.exit(0);
                            }
                        }
                    });
                } else {
                    String userId = response.getUserId();
                    // Bound accounts are greeted by phone number, unbound ones by user id.
                    String showInfo = response.isBind() ? response.getPhone() : userId;
                    YHUtils.ToastShow(activity, "\t用户\"" + showInfo + "\"，欢迎您！");
                    callback.onSuccess(response);
                }

            }

            @Override
            public void onError(Exception e) {
                // Any token failure, including having no cached session, opens the login dialog
                // rather than reporting an error.
                login(activity, callback);
            }
        });
    }

    /**
     * 游戏内普通 ui 登录
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public void login(Activity activity, YHLoginCallback callback) {
        // Opens the dialog in mode "0" here, while bindPhone uses "1"; the callback is passed to
        // the dialog unchanged.
        LoginDialog.showDialog(activity, "0", callback);
    }

    /**
     * 绑定手机号 ui
     *
     * @param activity 上下文
     */
    public void bindPhone(Activity activity, YHCallback callback) {
        // Requires a logged-in account that is not yet bound. A null callback turns these early
        // exits, and the dialog's result, into silent returns.
        if (loginResponse == null) {
            if (callback != null)
                callback.onError(new Exception("未登录"));
            return;
        }
        if (loginResponse.isBind()) {
            if (callback != null)
                callback.onError(new Exception("账号已绑定:" + loginResponse.getPhone()));
            return;
        }
        // Mode "1" opens the same dialog used for login, but for binding.
        LoginDialog.showDialog(activity, "1", new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse response) {
                // Reports the phone from the cached login response, not from the dialog's
                // response, once smsBindPhone's update of it has run on the main looper.
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(loginResponse.getPhone()));
            }

            @Override
            public void onError(Exception e) {
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    /**
     * Static shortcut to the singleton's cached token; returns null until a login response is
     * cached.
     */
    public static String token() {
        return YHLogin.getInstance().getToken();
    }

    /**
     * 短信验证码绑定手机号
     *
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public void smsBindPhone(String phone, String code, YHCallback callback) {
        // Builds the request from the stored credentials; nothing here checks isInit, so init must
        // have run first.
        YHBindPhoneRequest request = new YHBindPhoneRequest(appId, appKey, phone, code);
        try {
            // If create() throws NoSuchAlgorithmException, only the trace is printed and the
            // request is still serialized and sent.
            request.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HTTPTools.post(getBindUrl(), new Gson().toJson(request), getHeader(), new HttpDataResponse<Result<String>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onError(e);
            }

            @Override
            public void onSuccess(Result<String> data) {
                if (data.isSuccess()) {
                    // The cache update is posted to the main looper before the callback below
                    // runs, so a handler that later posts to the same looper sees the new phone
                    // and bound flag.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        loginResponse.setBind(true);
                        loginResponse.setPhone(phone);
                        writeLoginResponse();
                    });
                    if (callback != null)
                        callback.onSuccess(data.getData());
                } else if (callback != null) {
                    // 打回提示
                    if (data.getCode() == 11001 && loginResponse != null) {
                        // For result code 11001 with a cached login, the cached phone is appended
                        // to the server message, giving "<msg>:<phone>".
                        callback.onError(new Exception(data.getMsg() + ":" + loginResponse.getPhone()));
                    } else {
                        callback.onError(new Exception(data.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * 手机号登录
     *
     * @param activity 上下文
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public void smsLogin(Activity activity, String phone, String code, YHLoginCallback callback) {
        // Does not use doLoginHttp, so it checks the device and null-checks the callback itself.
        YHPhoneLoginRequest request = new YHPhoneLoginRequest(appId, appKey, phone, code, activity);
        try {
            request.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HTTPTools.post(getPhoneLoginUrl(), new Gson().toJson(request), getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {
            @Override
            public void onError(Exception e) {
                if (callback != null)
                    callback.onError(e);
            }

            @Override
            public void onSuccess(Result<YHLoginResponse> data) {
                if (data.isSuccess()) {
                    YHLoginResponse response = data.getData();
                    // 判断登录设备是否是本设备
                    if (response.getOnlineData() != null && !TextUtils.isEmpty(response.getOnlineData().getUuid()) && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {
                        // 不同设备需要重新登录（删除本地缓存）
                        deleteLoginResponse();
                        // For a session on another device the cache is cleared, but the response
                        // is still reported as success and no real-name check is started.
                        if (callback != null)
                            callback.onSuccess(data.getData());
                    } else {
                        // getInstance returns this same singleton, so this replaces the cached
                        // response before persisting it.
                        YHLogin.getInstance().loginResponse = data.getData();
                        YHLogin.getInstance().writeLoginResponse();
                        if (callback != null)
                            callback.onSuccess(data.getData());
                        // 发起实名校验
                        YHRealNameManager.getInstance().onLoginResponse(activity);
                    }

                } else if (callback != null)
                    callback.onError(new Exception(data.getMsg()));
            }
        });
    }

    /**
     * 发送短信验证码接口
     *
     * @param phone  手机号
     * @param handle 回调
     */
    public void sendSms(String phone, YHCallback handle) {
        // Signs and posts the phone number. On success the handle receives the data object as JSON
        // text; with a null handle the result is only logged.
        YHSmsRequest request = new YHSmsRequest(context, appId, appKey, phone);

        try {
            request.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HTTPTools.post(getSmsUrl(), new Gson().toJson(request), getHeader(), new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (handle != null)
                    handle.onError(e);
            }

            @Override
            public void onSuccess(Result<JsonObject> data) {
                // The server message is logged for every response, successful or not.
                Log.d(TAG, data.getMsg());
                if (handle == null)
                    return;
                if (data.isSuccess()) {
                    handle.onSuccess(data.getData().toString());
                } else {
                    handle.onError(new Exception(data.getMsg()));
                }
            }
        });
    }

    /**
     * 通用实名认证接口
     *
     * @param realName 真实姓名
     * @param idNumber 身份证号
     * @param callback 回调
     */
    public void realNameVerify(String realName, String idNumber, YHLoginCallback callback) {
        // A null name or id number, or having no cached login, fails at once without any request.
        if (realName == null || idNumber == null) {
            if (callback != null)
                callback.onError(new Exception("用户信息为空"));
            return;
        }

        if (loginResponse == null) {
            if (callback != null)
                callback.onError(new Exception("未登录"));
            return;
        }
        // The body is built with org.json and sent as a string, unlike the Gson-serialized request
        // objects elsewhere. The token is not put in the body; it travels in the header from
        // getHeader.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idNumber", idNumber);
            jsonObject.put("realName", realName);
            jsonObject.put("appId", appId);

        HTTPTools.post(getRealUrl(), jsonObject.toString(), getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Result<YHLoginResponse> data) {
                if (data.isSuccess()) {
                    Log.d(TAG, "real name bind success");
                    if (callback != null) {
                        YHLoginResponse response = data.getData();
                        // 防止出错，填充一下 response 数据
                        response.setExpire(loginResponse.getExpire());
                        response.setToken(loginResponse.getToken());
                        loginResponse = response;
                        writeLoginResponse();
                        callback.onSuccess(loginResponse);
                    }
                } else {
                    Log.e(TAG, data.getMsg());
                    if (callback != null) {
                        callback.onError(new Exception(data.getMsg()));
                    }
                }
            }
        });
        } catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * 获取实名配置表
     *
     * @param realNameCallBack 实名回调
     */
    public void postRealNameConfig(YHRealNameCallBack realNameCallBack) {
        // Unlike the other calls, the request object itself is passed to HTTPTools.post rather
        // than a JSON string.
        YHRealConfigRequest configRequest = new YHRealConfigRequest(appId, appKey);
        try {
            configRequest.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HTTPTools.post(getRealConfigUrl(), configRequest, getHeader(), new HttpDataResponse<Result<YHRealConfigResponse>>() {
            @Override
            public void onError(Exception e) {
                if (realNameCallBack != null)
                    realNameCallBack.onError(e);

            }

            @Override
            public void onSuccess(Result<YHRealConfigResponse> data) {
                if (realNameCallBack != null) {
                    // A null callback drops the result; a failed result becomes an Exception
                    // carrying the server message.
                    if (data.isSuccess()) {
                        YHRealConfigResponse response = data.getData();
                        realNameCallBack.onSuccess(response);
                    } else {
                        realNameCallBack.onError(new Exception(data.getMsg()));
                    }

                }
            }
        });
    }

    /**
     * 获取token
     *
     * @return token，未登录时为 null
     */
    public String getToken() {
        // Token from the cached login response; null until a login succeeds.
        if (loginResponse != null) {
            return loginResponse.getToken();
        }
        return null;
    }

    public YHLoginResponse getLoginResponse() {
        return loginResponse;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 获取网络请求所需的 token header
     * HTTPTools.get(url,getHeader(),HttpDataResponse 类)
     * @return map
     */
    public Map<String, String> getHeader() {
        // A new map is built on every call; with no cached login it stays empty, so the request
        // goes out without a token header.
        Map<String, String> map = new HashMap<>();
        if (getToken() != null)
            map.put("token", getToken());
        return map;
    }

    private void tokenLogin(Activity activity, YHLoginCallback callback) {
        // With no cached response, or when YHCore reports a random account, onError runs at once.
        // quickLogin and silentLogin use that as their fallback trigger.
        if (loginResponse == null || YHCore.getInstance().isRandomAccount()) {
            if (callback != null)
                callback.onError(new Exception("没有token"));
            return;
        }
        // Revalidates the cached token; on success doLoginHttp replaces the cached response with
        // the server's reply.
        YHTokenRequest request = new YHTokenRequest(appId, appKey, loginResponse.getToken(), activity);
        doLoginHttp(activity, request, getTokenUrl(), callback);
    }

    /**
     * Common path for account-create and token logins. It signs the request, posts it as JSON with
     * the token header, and on success caches, persists and returns the response before starting
     * the real-name check. callback must be non-null. A signing failure reports onError and sends
     * nothing.
     */
    private void doLoginHttp(Activity activity, YHBaseRequest request, String url, YHLoginCallback callback) {
        try {
            request.create();
        } catch (NoSuchAlgorithmException e) {
            callback.onError(e);
            e.printStackTrace();
            return;
        }
        String postbody = new Gson().toJson(request);
        YHFactory.getLogger().debug(url);
        YHFactory.getLogger().debug(postbody);
        HTTPTools.post(url, postbody, getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {
            @Override
            public void onError(Exception e) {
                // Transport failures and server-side failures (below) both end in onError, so
                // callers cannot tell them apart by callback.
                callback.onError(e);
                Log.d(TAG, "onError local");
            }

            @Override
            public void onSuccess(Result<YHLoginResponse> data) {
                if (data.isSuccess()) {
                    // Caching and persisting come before the callback, so getToken called inside
                    // the callback already returns the new token.
                    loginResponse = data.getData();
                    writeLoginResponse();
                    callback.onSuccess(data.getData());
                    // 发起实名校验
                    YHRealNameManager.getInstance().onLoginResponse(activity);
                } else {
                    callback.onError(new Exception(data.getMsg()));
                    Log.d(TAG, "onSuccess local");
                }
            }
        });
    }

    private void writeLoginResponse() {
        // Skipped when nothing is cached, so a null response never overwrites the stored one.
        if (loginResponse == null)
            return;
        LocalData.setUserLocalData(context, "userInfo", "loginResponse", new Gson().toJson(loginResponse));
    }

    private void deleteLoginResponse() {
        loginResponse = null;
        // Stores an empty string rather than removing the key; loadLoginResponse treats empty as
        // no session.
        LocalData.setUserLocalData(context, "userInfo", "loginResponse", "");
    }

    private void loadLoginResponse() {
        String response = LocalData.getUserLocalData(context, "userInfo", "loginResponse", null);
        // Covers both a missing key (null default) and the empty string written by
        // deleteLoginResponse.
        if (TextUtils.isEmpty(response)) {
            Log.d(TAG, "loadLoginResponse: load is null");
            return;
        }
        try {
            // A parse failure is logged and leaves loginResponse as it was, which is null on the
            // first init.
            loginResponse = new Gson().fromJson(response, YHLoginResponse.class);
        } catch (Exception e) {
            Log.d(TAG, "loadLoginResponse error : load is null");
        }
    }

    protected String getLoginUrl() {
        // Each endpoint URL is rebuilt on every call from getBaseUrl, so the debug flag at call
        // time picks the host.
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/create");
    }

    protected String getTokenUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/token/validate");
    }

    protected String getSmsUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/smscode/send");
    }

    protected String getPhoneLoginUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/smsLogin");
    }

    protected String getBindUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/bindPhone");
    }

    protected String getRealUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/realNameVerify");
    }

    protected String getRealConfigUrl() {

        return String.format("%s%s", getBaseUrl(), "/api/game/v1/config/realName");
    }

    private String getBaseUrl() {
        // debug true selects the test host; otherwise the production host is used.
        if (debug)
            return "https://pub-test.login-service.example";
        else
            return "https://app.login-service.example";
    }


}
