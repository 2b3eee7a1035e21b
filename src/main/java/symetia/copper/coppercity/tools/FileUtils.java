package symetia.copper.coppercity.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import symetia.copper.coppercity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folder where the picture forms keep JPEG copies of the picked pictures until they are sent,
 * and the camera's photo files.
 */
public class FileUtils {

    /** The app's own external "formats" folder (no storage permission needed), ending in "/". */
    public static final String SDPATH = formatsDir();

    private static String formatsDir() {
        File dir = MyApplication.getInstance().getExternalFilesDir("formats");
        if (dir == null) {
            dir = new File(MyApplication.getInstance().getFilesDir(), "formats");
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Saves the bitmap as SDPATH + picName + ".JPEG", creating the folder.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        File dir = new File(SDPATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file saved in SDPATH.
     */
    public static void deleteDir() {
        File[] files = new File(SDPATH).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * A file name made of the current time, e.g. "IMG_20240131_142501" + extension.
     */
    public static String getFileNameForSystemTime(String extension) {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
    }

    /** The app's external files folder (the cache folder without one), served by its FileProvider. */
    public static File pictureDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** True when the camera wrote the photo file, or handed back a small picture now saved there. */
    public static boolean saveCameraPhoto(String path, Intent data) {
        if (path == null) {
            return false;
        }
        File photo = new File(path);
        if (photo.length() > 0) {
            return true;
        }
        Object small = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(small instanceof Bitmap)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(photo)) {
            return ((Bitmap) small).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
