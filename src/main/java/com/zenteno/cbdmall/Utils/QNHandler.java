package com.zenteno.cbdmall.Utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.ContextGetter;
import com.zenteno.cbdmall.AppUrl;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads a local picture to the image store with the Qiniu SDK. The store is the backend's: the
 * SDK gets a fixed zone whose one upload host is the backend's "upload" path, and an upload token
 * the backend issues ("UploadToken"). Called on a worker thread, it waits for the upload; then,
 * on the main thread, success(key) or fail(key, info), and after either onProgress() once: the
 * callers count onProgress as "this file is done".
 */
public class QNHandler {

    public interface UploadCallBack {
        void success(String key);

        void fail(String key, ResponseInfo info);
    }

    public interface UpLoadProgressCallBack {
        void onProgress();
    }

    private final UploadManager uploadManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QNHandler() {
        // The SDK's usage statistics would go to an outside address: none are kept or sent.
        Config.isRecord = false;
        Config.isUpload = false;
        String host = AppUrl.server().replaceFirst("^https?://", "") + "upload";
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(false)
                // Every file goes in one form upload, whatever its size.
                .putThreshhold(Integer.MAX_VALUE)
                .build();
        uploadManager = new UploadManager(config);
    }

    public void uploadPicWithProgress(String localFilePath, final UploadCallBack callBack, final UpLoadProgressCallBack progress) {
        String token = fetchToken();
        final ResponseInfo info = token == null ? ResponseInfo.invalidToken("无法获取上传凭证")
                : uploadManager.syncPut(new File(localFilePath), null, token, null);
        final String key = info.isOK() && info.response != null ? info.response.optString("key", null) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (key != null) {
                    callBack.success(key);
                } else {
                    callBack.fail(key, info);
                }
                progress.onProgress();
            }
        });
    }

    /** Asks the backend for an upload token and waits for it; null when there is none. */
    private static String fetchToken() {
        final String[] token = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance(ContextGetter.applicationContext()).requestAsyn("UploadToken", 1, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                JSONObject reply = JSON.parseObject(result);
                if ("200".equals(reply.getString("CODE")) && reply.getJSONObject("DATA") != null) {
                    token[0] = reply.getJSONObject("DATA").getString("TOKEN");
                }
                done.countDown();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                done.countDown();
            }
        });
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return token[0];
    }
}
