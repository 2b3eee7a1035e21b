/**
 * Stand-in for the JPush push SDK and its push service: setting an alias succeeds and is kept in
 * the app's data, and a custom message pushed to that alias reaches the app as JPush's broadcast.
 */
package cn.jpush.android.api;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** Keeps the alias and calls back gotResult(0, alias, null) on the main thread. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        context.getSharedPreferences("jpush", 0).edit().putString("alias", alias).apply();
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
    }

    /**
     * The push service's part: a custom message to the alias that the app on this device set is
     * broadcast to it on the main thread; to any other alias it goes nowhere.
     */
    public static void pushMessage(String alias, String message) {
        Application app = ActivityThread.currentApplication();
        if (app == null || !alias.equals(app.getSharedPreferences("jpush", 0).getString("alias", null))) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).putExtra(EXTRA_MESSAGE, message);
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }
}
