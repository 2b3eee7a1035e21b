package symetia.copper.coppercity.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Measures and empties the app's cache folders (internal and external).
 */
public class DataCleanManager {

    /**
     * Total size of the cache folders, formatted like "0K", "12.50KB" or "3.20MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    /**
     * Shows the dialog, deletes everything inside the cache folders on a worker thread, then on the
     * main thread writes the new size into sizeView, dismisses the dialog and confirms with a toast.
     */
    public static void clearAllCache(final Context context, final TextView sizeView, final Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
        new Thread(() -> {
            for (File dir : cacheDirs(context)) {
                deleteChildren(dir);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (sizeView != null) {
                    sizeView.setText(getTotalCacheSize(context));
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private static File[] cacheDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteChildren(child);
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
