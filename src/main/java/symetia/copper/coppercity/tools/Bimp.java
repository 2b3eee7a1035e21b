package symetia.copper.coppercity.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the picture forms (welfare info and offline transfer) kept between their screens.
 */
public class Bimp {
    /** Picked picture paths, and mMax of them decoded so far into mBmps (same order). */
    public static List<String> mDrr = new ArrayList<String>();
    public static List<Bitmap> mBmps = new ArrayList<Bitmap>();
    public static int mMax = 0;

    /** Welfare form: activity id, account, platform name, amount flag ("1" needs an amount), amount. */
    public static int id = -1;
    public static String zhanghao;
    public static String zhanghao_gongsi;
    public static String Chongzhi_flag;
    public static String Chongzhi_jiner;

    /** Offline transfer form; name and cash start as the placeholders the form compares with. */
    public static String bank_name = "选择银行";
    public static String bank_cash = "输入转账金额";
    public static String bank_num;
    public static String bank_sn;

    /**
     * Decodes the picture at path, halving it until both sides are at most 1000 pixels.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
