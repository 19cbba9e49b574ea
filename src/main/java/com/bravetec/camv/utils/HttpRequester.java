/*
 * Sends asynchronous HTTP GET requests through a lazily created OkHttp client that is reused, and
 * hands each outcome to the single registered callback.
 */
package com.bravetec.camv.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequester {

    /**
     * 回调接口：请求成功时 response 非空、e 为空；请求失败时 response 为空、e 为异常
     */
    public interface ResponseCallback {
        void onResult(Call call, Response response, IOException e);
    }

    /**
     * Must be set before enqueue, since both response handlers call it without a null check.
     */
    ResponseCallback callback = null;
    OkHttpClient client = null;
    Request request = null;

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送异步请求，结果通过回调返回
     * @param url 请求地址
     * @param payload 未使用
     * @return 请求已提交时返回 true
     */
    public boolean enqueue(String url, String payload) {
        request = new Request.Builder().url(url).build();

        // 创建OkHttpClient对象
        if (client == null) {
            // Built on the first enqueue and kept for later calls, with a 5-second connect timeout
            // and a 20-second read timeout.
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        if (client == null) {
            System.exit(0);
            return false;
        }

        // The handlers run on an OkHttp background thread, not the caller's thread. The callback
        // receives the open Response, which it must close.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onResult(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                callback.onResult(call, response, null);
            }
        }) ;
        return true;
    }
}
