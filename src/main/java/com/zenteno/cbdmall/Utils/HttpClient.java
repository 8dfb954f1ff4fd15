/*
 * Every public request method funnels into send, which POSTs the JSON body to the server address
 * from AppUrl plus the function name. OkHttp delivers the reply on a background thread. send and
 * fail then post the outcome to the main-thread Handler, so callbacks can touch views directly.
 * One shared instance, created lazily in getInstance, owns the OkHttpClient and that Handler. The
 * paged variants copy the caller's parameters and add PAGE_INDEX and PAGE_SIZE before sending.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenteno.cbdmall.AppUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the backend: POST {server}/{function} with the request JSON as body; the signed-in
 * user's id goes in the USER-ID header. Replies reach the callback on the main thread.
 */
public class HttpClient {

    /**
     * Page size used by the four-argument requestAsynWithPageIndex overload.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on first use and shared by every caller.
     */
    private static HttpClient instance;

    private final OkHttpClient client;
    private final Handler mainHandler;

    public interface ReqCallBack {
        void onReqSuccess(String result);

        void onReqFailed(String errorMsg);
    }

    private HttpClient(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper so callbacks posted through it run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            // The application context is passed, so no screen is tied to the shared instance.
            instance = new HttpClient(context.getApplicationContext());
        }
        return instance;
    }

    /** type 1 is the only kind the app sends: a JSON POST, the same as requestAsynPost. */
    public void requestAsyn(String func, int type, JSONObject params, ReqCallBack cb) {
        requestAsynPost(func, params, cb);
    }

    public void requestAsynPost(String func, JSONObject params, ReqCallBack cb) {
        // A null params map is sent as an empty JSON object.
        send(func, params == null ? new JSONObject() : params, cb);
    }

    public void requestAsynWithPageIndex(String func, int pageIndex, JSONObject params, ReqCallBack cb) {
        requestAsynWithPageIndex(func, pageIndex, DEFAULT_PAGE_SIZE, params, cb);
    }

    public void requestAsynWithPageIndex(String func, int pageIndex, int pageSize, JSONObject params, ReqCallBack cb) {
        JSONObject body = new JSONObject();
        try {
            if (params != null) {
                // Copied through its text so adding the paging keys leaves the caller's object
                // untouched.
                body = new JSONObject(params.toString());
            }
            // These keys overwrite any PAGE_INDEX or PAGE_SIZE already in params.
            body.put("PAGE_INDEX", pageIndex);
            body.put("PAGE_SIZE", pageSize);
        } catch (JSONException e) {
            // A bad parameter copy still reaches the callback as a failure on the main thread.
            fail(cb, "请求参数错误");
            return;
        }
        send(func, body, cb);
    }

    private void send(String func, JSONObject body, final ReqCallBack cb) {
        Request request = new Request.Builder()
                .url(AppUrl.server() + func)
                .header("USER-ID", UserInfo.instance().getUserId())
                .post(RequestBody.create(JSON_TYPE, body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure, such as a timeout or an unreachable host, becomes a
                // failure message with OkHttp's error text.
                fail(cb, "网络连接失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread; an absent body counts as an empty
                // reply.
                final String text = response.body() == null ? "" : response.body().string();
                // A non-2xx status or an empty body fails with the status code, for example "服务器错误
                // 500". The CODE field inside the JSON is left for the caller to check.
                if (!response.isSuccessful() || text.isEmpty()) {
                    fail(cb, "服务器错误 " + response.code());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the reply is then dropped.
                        if (cb != null) {
                            cb.onReqSuccess(text);
                        }
                    }
                });
            }
        });
    }

    private void fail(final ReqCallBack cb, final String message) {
        // Failures are posted to the main thread just like successes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onReqFailed(message);
                }
            }
        });
    }
}
