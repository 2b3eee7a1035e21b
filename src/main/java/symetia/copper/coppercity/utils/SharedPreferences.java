/*
 * Each call gets the preferences file again from MyApplication, and the object itself holds no
 * state. Writes go through apply. Reads use getAll, so asking for a key stored as a different type
 * converts the value instead of throwing a ClassCastException.
 */
package symetia.copper.coppercity.utils;

import android.content.Context;

import symetia.copper.coppercity.MyApplication;

/**
 * The app's key-value store, kept in the application's "coppercity" preferences file.
 * Some keys are written as strings and read as ints (and back), so reads convert between the two.
 */
public class SharedPreferences {
    private static final String FILE_NAME = "coppercity";
    private static final SharedPreferences sInstance = new SharedPreferences();

    public static SharedPreferences getInstance() {
        return sInstance;
    }

    private static android.content.SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        // Any stored type comes back as text; for example, an int 5 read here returns "5".
        Object value = prefs().getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // Text is trimmed and parsed, so " 12 " gives 12, while "abc" or a number too large
            // for an int gives defValue.
            return value == null ? defValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
