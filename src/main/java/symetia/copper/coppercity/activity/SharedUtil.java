package symetia.copper.coppercity.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings of the bank card screen, kept in the app's preferences.
 */
public class SharedUtil {
    private SharedPreferences mPrefs;

    public SharedUtil(Context context) {
        mPrefs = context.getSharedPreferences("bankcard", Context.MODE_PRIVATE);
    }

    /** The stored value, false when never saved. */
    public boolean getBooleanValueByKey(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void saveBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
