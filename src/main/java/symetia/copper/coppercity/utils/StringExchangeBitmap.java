package symetia.copper.coppercity.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns pictures into the Base64 JPEG text that photo uploads carry in their JSON.
 */
public class StringExchangeBitmap {

    /**
     * Encodes the bitmap as JPEG at the given quality and returns it as Base64 without line
     * breaks, or null for a null bitmap.
     */
    public static String bitmaptoString(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the picture at path, halving its size until both sides are at most 1280 pixels.
     * Returns null when the path is empty or not a picture.
     */
    public static Bitmap getBitemapFromFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
