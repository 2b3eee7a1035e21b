/** Stand-in for the Baidu location SDK: reports a fix from a setting (System properties coppercity.location.lat, coppercity.location.lng, coppercity.location.addr; defaults 0, 0, "") to the registered listeners on the main thread. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    /**
     * This stub ignores the option, while the Baidu SDK applies it, including the scan span that
     * repeats fixes; here a fix is reported only on start, requestLocation or
     * requestOfflineLocation.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts and reports one network fix. */
    public void start() {
        started = true;
        report(161);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        report(161);
    }

    public void requestOfflineLocation() {
        report(66);
    }

    private void report(int locType) {
        BDLocation fix = new BDLocation(locType,
                Double.parseDouble(System.getProperty("coppercity.location.lat", "0")),
                Double.parseDouble(System.getProperty("coppercity.location.lng", "0")),
                System.getProperty("coppercity.location.addr", ""),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        List<BDLocationListener> targets = new ArrayList<>(listeners);
        handler.post(() -> {
            if (started) {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
