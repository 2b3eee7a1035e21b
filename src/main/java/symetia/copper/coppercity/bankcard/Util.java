package symetia.copper.coppercity.bankcard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Helpers of the bank card scan.
 */
public class Util {

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for this
     * install.
     */
    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bankcard", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
