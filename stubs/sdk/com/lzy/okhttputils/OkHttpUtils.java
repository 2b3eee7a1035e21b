/** Stand-in for the okhttputils library: a small replacement that hands on to okhttp3. */
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private OkHttpClient mClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Adds an interceptor to the shared client; adding the same one twice is a no-op. */
    public synchronized OkHttpUtils addInterceptor(Interceptor interceptor) {
        if (!mClient.interceptors().contains(interceptor)) {
            mClient = mClient.newBuilder().addInterceptor(interceptor).build();
        }
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return mClient;
    }
}
