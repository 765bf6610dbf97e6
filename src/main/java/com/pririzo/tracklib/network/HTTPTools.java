/*
 * Sends JSON POST requests asynchronously through one shared OkHttp client and hands each result
 * to an HttpDataResponse callback. Every post overload funnels into the four-argument form. That
 * form rewrites the URL with target, adds headers and enqueues the call. On response, it parses
 * the body into the type argument read from the callback's generic interface. A static per-host
 * map, written and read by the client's cookie jar, shares cookies across all requests.
 */
package com.pririzo.tracklib.network;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于OkHttp3的请求工具.
 */
public final class HTTPTools {
    private static String TAG = "YH-HTTPTools-1";

    private static final MediaType mediaType = MediaType.parse("application/json;charset=utf8");
    /**
     * Keyed by host only, so cookies from one response replace the whole list stored for that
     * host, whatever the path or port.
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private static ExecutorService service = Executors.newCachedThreadPool();
    private static Gson gson = new Gson();

    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .cookieJar(new CookieJar() {
            @Override public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                cookieStore.put(httpUrl.host(), list);
            }

            @Override public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                // A host with no stored cookies gets an empty list rather than null.
                List<Cookie> cookiesList = cookieStore.get(httpUrl.host());
                return cookiesList != null ? cookiesList : new ArrayList<>();
            }
        }).build();

    /**
     * The system property "pririzo.server" (e.g. http://127.0.0.1:8080) takes the place of every
     * request's scheme and host; unset, the code's own hosts stay.
     */
    static String target(String url) {
        String server = System.getProperty("pririzo.server");
        return server == null ? url : server + HttpUrl.get(url).encodedPath();
    }

    public static void post(String url, String jsonString, HttpDataResponse callback) {
        post(url, jsonString, null, callback);
    }

    public static void post(String url, String jsonString, Map<String, String> headers, HttpDataResponse callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(target(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        builder.post(RequestBody.create(mediaType, jsonString));
        Request request = builder.build();

        Log.i(TAG, jsonString);

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure " + e.getMessage());
                // A null callback makes the request fire-and-forget, so failures are only logged.
                if(callback != null) callback.onError(e);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if(callback == null) return;
                // The body is read and logged before the status check, so error bodies appear in
                // the log too.
                String responseStr = response.body().string();
                Log.d(TAG, responseStr);
                try {
                    if(response.isSuccessful()) {
                        // The target type is the first type argument of the first interface the
                        // callback's class declares, e.g. an anonymous HttpDataResponse<Foo> makes
                        // Gson parse the body into Foo. A class whose first interface isn't
                        // parameterized fails this cast, and the catch below turns that into
                        // onError.
                        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                        Type[] params = type.getActualTypeArguments();
                        if (params.length > 0) {
                            callback.onSuccess(gson.fromJson(responseStr, params[0]));
                        } else {
                            callback.onSuccess(responseStr);
                        }
                    } else {
                        callback.onError(new Exception(response.message()));
                    }
                }
                catch (Exception e)
                {
                    // Gson parse errors, failed casts and exceptions thrown by onSuccess itself
                    // all land here.
                    callback.onError(e);
                }
            }
        });
    }

    public static void post(String url, Object object, HttpDataResponse callback) {
        // Serializes the object with the shared Gson instance, then delegates to the string form.
        post(url, gson.toJson(object), callback);
    }

    public static void post(String url, Object object, Map<String, String> headers, HttpDataResponse callback) {
        post(url, gson.toJson(object), headers, callback);
    }
}
