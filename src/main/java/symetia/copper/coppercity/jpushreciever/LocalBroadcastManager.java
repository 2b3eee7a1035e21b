/*
 * Each call to getInstance builds a new wrapper, but the support library's getInstance hands back
 * one shared manager per process. Receivers registered through one wrapper therefore get
 * broadcasts sent through another.
 */
package symetia.copper.coppercity.jpushreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * In-process broadcasts (login results, push messages), handed on to the support library's
 * LocalBroadcastManager.
 */
public class LocalBroadcastManager {
    private final android.support.v4.content.LocalBroadcastManager mManager;

    private LocalBroadcastManager(Context context) {
        mManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        // The wrapper keeps no state other than the shared manager.
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        mManager.sendBroadcast(intent);
    }
}
