package symetia.copper.coppercity.utils;

import android.content.Context;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import symetia.copper.coppercity.commond.Config;

/**
 * Posts request parameters as JSON, with the stored user token, to the app server.
 * The URLs in the code keep only their path and query: SERVER_REWRITE sends them to Config.serverUrl().
 */
public class LazyRequest {

    /** Rewrites every request to the server of Config.serverUrl(), keeping path and query. */
    public static final Interceptor SERVER_REWRITE = chain -> {
        Request request = chain.request();
        HttpUrl server = HttpUrl.get(Config.serverUrl());
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    /** The replies are never encrypted, so encrypt only names what the caller asked for. */
    public static <T> void requestukAes(JSONObject params, String url, boolean encrypt, AbsCallback<T> callback, Context context) {
        post(params, url, callback, context);
    }

    /** Same as requestukAes; the pictures are Base64 strings inside params. */
    public static <T> void requestukAesPhoto(JSONObject params, String url, boolean encrypt, AbsCallback<T> callback, Context context) {
        post(params, url, callback, context);
    }

    public static <T> void requestukAesServer(JSONObject params, String url, boolean encrypt, AbsCallback<T> callback) {
        post(params, url, callback, null);
    }

    public static <T> void requestukAes2(JSONObject params, String url, AbsCallback<T> callback, Context context) {
        post(params, url, callback, context);
    }

    private static <T> void post(JSONObject params, String url, AbsCallback<T> callback, Context tag) {
        OkHttpUtils.post(url)
                .tag(tag)
                .upJson(params.toString())
                .headers("token", SharedPreferences.getInstance().getString("user_token", ""))
                .execute(callback);
    }
}
