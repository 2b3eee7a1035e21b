package symetia.copper.coppercity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import symetia.copper.coppercity.MyApplication;

/**
 * Network state of the device.
 */
public class NetUtil {

    /**
     * True when the device has a connected network.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
