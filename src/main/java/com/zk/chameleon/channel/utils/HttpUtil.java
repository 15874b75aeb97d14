/*
 * Sends each request as an asynchronous JSON POST through one shared OkHttp client, and turns the
 * server's reply envelope into a callback result. post works out the target URL, may redirect it,
 * serialises the parameter map and queues the call. postForData wraps the caller's callback so
 * that it sees only the data object or a failure message. The account and pay helpers both reach
 * this through getInstance, so they share one client and its connection and thread pools.
 */
package com.zk.chameleon.channel.utils;

import com.zhangkun.core.interfaces.UnionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the SDK's requests as JSON. Where the system property zk.server is set (for example
 * http://127.0.0.1:8090), it takes the place of each URL's scheme and host.
 */
public class HttpUtil {
    /**
     * Content type of every request body; naming the charset tells the server to read the JSON as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static HttpUtil sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * Creates the single instance lazily; synchronized so two threads cannot each build their own
     * client.
     */
    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, before anything is
        // sent.
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("zk.server");
        if (server != null) {
            HttpUrl base = HttpUrl.get(server);
            // Only the scheme, host and port come from the override, so a path such as
            // /api/v1/user/login and any query are kept.
            target = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        // Map values go through JSONObject, so numbers stay JSON numbers and strings stay strings.
        RequestBody body = RequestBody.create(new JSONObject(params).toString(), JSON);
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        mClient.newCall(new Request.Builder().url(target).post(body).build()).enqueue(callback);
    }

    /**
     * Posts and answers the "data" of a {"ret":1} answer, or else the server's "msg" or the
     * network error, on OkHttp's thread.
     */
    public void postForData(String url, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once; string() reads all of it and closes it.
                String body = response.body().string();
                LogUtil.d("HttpUtil", call.request().url() + " -> " + body);
                JSONObject all;
                // A body that is not JSON, such as an HTML error page, is reported with only its
                // HTTP status code.
                try {
                    all = new JSONObject(body);
                } catch (JSONException e) {
                    callBack.onFailure("HTTP " + response.code());
                    return;
                }
                // optInt gives 0 when ret is missing or not a number, so such replies count as
                // failures; a ret of 1 with no data still succeeds with an empty object.
                if (all.optInt("ret") == 1) {
                    JSONObject data = all.optJSONObject("data");
                    callBack.onSuccess(data == null ? new JSONObject() : data);
                } else {
                    // optString gives an empty string when msg is absent, so a failure can arrive
                    // with an empty message.
                    callBack.onFailure(all.optString("msg"));
                }
            }
        });
    }
}
