/** Stand-in for the JPush push SDK: no push service here; setting an alias succeeds. */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    /** Calls back gotResult(0, alias, null) on the main thread. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
    }
}
