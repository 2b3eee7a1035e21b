/** Stand-in for the Vitamio player SDK: its log, passed to android.util.Log. */
package io.vov.vitamio.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
