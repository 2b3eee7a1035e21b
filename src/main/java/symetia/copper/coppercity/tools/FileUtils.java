package symetia.copper.coppercity.tools;

import android.graphics.Bitmap;

import symetia.copper.coppercity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folder where the picture forms keep JPEG copies of the picked pictures until they are sent.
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
}
