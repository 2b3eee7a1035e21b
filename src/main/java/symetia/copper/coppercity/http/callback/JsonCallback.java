package symetia.copper.coppercity.http.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okhttputils.callback.AbsCallback;

import okhttp3.Response;

/**
 * Callback that parses the reply body into the given class with fastjson.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final Class<T> clazz;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected Class<T> getResultType() {
        return clazz;
    }

    /**
     * Returns the body parsed into T, or null when it is empty, unreadable (subclasses often read
     * it first) or not JSON of that shape.
     */
    @Override
    public T parseNetworkResponse(Response response) {
        try {
            String body = response.body().string();
            return TextUtils.isEmpty(body) ? null : JSON.parseObject(body, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
