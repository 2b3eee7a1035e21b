/** Stand-in for the okhttputils library: a small replacement that hands on to okhttp3. */
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Runs on the okhttp thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Runs on the main thread. */
    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /** Runs on the main thread. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /** Runs on the main thread after onResponse or onError. */
    public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
    }
}
