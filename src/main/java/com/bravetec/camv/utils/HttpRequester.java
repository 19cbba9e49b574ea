package com.bravetec.camv.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.y;

public class HttpRequester {

    /**
     * 回调接口：请求成功时 response 非空、e 为空；请求失败时 response 为空、e 为异常
     */
    public interface ResponseCallback {
        void onResult(okhttp3.e call, c0 response, IOException e);
    }

    /**
     * Must be set before a result arrives, since both outcome paths call it without a null check.
     */
    ResponseCallback callback = null;
    y client = null;
    a0 request = null;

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
        // Each call replaces the stored request.
        request = new a0.a_2().b(url).a();

        // 创建OkHttpClient对象
        if (client == null) {
            client = new y.b_2()
                    .a(5, TimeUnit.SECONDS)
                    .c(20, TimeUnit.SECONDS)
                    .a();
        }
        if (client == null) {
            System.exit(0);
            return false;
        }

        client.a(request).a(new okhttp3.f() {
            @Override
            public void a(okhttp3.e call, IOException e)
            {
                callback.onResult(call, null, e);
            }

            @Override
            public void a(okhttp3.e call, c0 response) throws IOException
            {
                callback.onResult(call, response, null);
            }
        }) ;
        return true;
    }
}
