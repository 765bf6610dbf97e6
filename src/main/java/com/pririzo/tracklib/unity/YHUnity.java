/*
 * Static entry points for a Unity host, turning plain arguments and JSON strings into calls on the
 * YHInstance singleton. init builds the configuration from which YHInstance is created. trackEvent
 * flattens a JSON object into event parameters. realNameVerify keeps retrying verification on the
 * main thread until it succeeds.
 */
package com.pririzo.tracklib.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.YHConfig;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class YHUnity {
    static String TAG = "YH-Unity";
    public static void init(Context context, String appid, String key, boolean debug) {
        YHConfig config = new YHConfig(
            context,
            appid,
            key,
            debug ? "sandbox" : "production"
        );
        YHInstance.getInstance().onCreate(config);
    }

    public static String getChannel(Context context) {
        return YHInstance.getInstance().getChannel(context);
    }

    public static void trackEvent(String eventid, String jsonstring) {
        YHEvent event = new YHEvent(eventid);
        if(jsonstring != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonstring);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    // Only top-level keys are copied; a nested object or array goes in as its
                    // JSONObject or JSONArray value.
                    String key = iterator.next();
                    event.addCallbackParameter(key, jsonObject.get(key));
                }
            }
            catch (JSONException e) {
                // Malformed JSON fails in the constructor before any key is added, so the event is
                // still tracked, just with no parameters; a null string skips parsing the same
                // way.
                e.printStackTrace();
            }
        }
        YHInstance.getInstance().trackEvent(event);
    }

    public static void realNameVerify(final Activity activity) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                YHInstance.getInstance().quick(activity, new YHLoginCallback() {
                    @Override
                    public void onSuccess(YHLoginResponse data) {
                        Log.d(TAG, "实名认证调用成功");
                    }

                    @Override
                    public void onError(Exception exception) {
                        Log.d(TAG, "实名认证调用失败");
                        exception.printStackTrace();
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // Each failure schedules a fresh attempt 30 000 ms later on the main
                        // looper, with no retry limit, so verification repeats until onSuccess is
                        // reached. The activity stays referenced by these callbacks meanwhile.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "重新拉起实名认证");
                                realNameVerify(activity);
                            }
                        }, 30*1000);
                    }
                });
            }
        });
    }
}
