package symetia.copper.coppercity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to shared storage.
 */
public class ImageTools {

    /**
     * Writes the bitmap as JPEG to path/photoName, creating the folders, and has the media
     * scanner add it to the gallery. A failed write is only logged.
     */
    public static void savePhotoToSDCard(Context context, Bitmap photo, String path, String photoName) {
        File dir = new File(path);
        dir.mkdirs();
        File file = new File(dir, photoName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
