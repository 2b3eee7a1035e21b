/** Stand-in for the okhttputils library: a small replacement that hands on to okhttp3. */
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Request.Builder mBuilder;
    private String mJson = "";

    public PostRequest(String url) {
        mBuilder = new Request.Builder().url(url);
    }

    public PostRequest tag(Object tag) {
        mBuilder.tag(tag);
        return this;
    }

    public PostRequest upJson(String json) {
        mJson = json;
        return this;
    }

    public PostRequest headers(String name, String value) {
        mBuilder.header(name, value);
        return this;
    }

    /** Sends the request; parseNetworkResponse runs on the okhttp thread, the rest on the main thread. */
    public <T> void execute(final AbsCallback<T> callback) {
        // The body is always the upJson text, or empty when upJson was not called. This stub has
        // no cache, unlike okhttputils, whose cache modes can answer from its cache, so
        // isFromCache is false in every callback.
        final Request request = mBuilder.post(RequestBody.create(JSON, mJson)).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() >= 400) {
                    response.close();
                    deliverError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                final T t;
                try {
                    t = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        callback.onResponse(false, t, request, response);
                    } finally {
                        callback.onAfter(false, t, call, response, null);
                    }
                });
            }
        });
    }

    private static <T> void deliverError(AbsCallback<T> callback, Call call, Response response, Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.onError(false, call, response, e);
            } finally {
                callback.onAfter(false, null, call, response, e);
            }
        });
    }
}
