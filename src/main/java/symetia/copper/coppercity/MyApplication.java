package symetia.copper.coppercity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.plugins.RxJavaPlugins;

import symetia.copper.coppercity.service.GpsLocationService;
import symetia.copper.coppercity.setshoushi.LockPatternUtils;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;

/**
 * The application: sets up image loading, sends the HTTP client's requests (pictures too) to the
 * app server, gives the location service its context and handles RxJava's undeliverable errors.
 */
public class MyApplication extends Application {
    /** App key of the message service; single conversations are keyed by it. */
    public static final String app_jpush_key = "coppercity";

    private static MyApplication instance;
    private LockPatternUtils mLockPatternUtils;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageManager.PLACEHOLDER)
                .imageDownloader(new BaseImageDownloader(this) {
                    /** Through the HTTP client, so that pictures come from the app server as requests do. */
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(imageUri).build()).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Image request failed with response code " + response.code());
                        }
                        return response.body().byteStream();
                    }
                }).build());
        OkHttpUtils.getInstance().addInterceptor(LazyRequest.SERVER_REWRITE);
        GpsLocationService.initContext(this);
        // A search that the user types over is disposed while it waits, which interrupts its
        // sleep; that interruption is no error of the app.
        RxJavaPlugins.setErrorHandler(e -> {
            if (!(e.getCause() instanceof InterruptedException)) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        });
    }

    /** The installed version name, or "1.0" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null || name.isEmpty() ? "1.0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    /**
     * Compares dotted version names part by part as numbers; missing parts count as 0.
     * A non-numeric part throws NumberFormatException.
     */
    public static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }

    public LockPatternUtils getLockPatternUtils() {
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockPatternUtils(this);
        }
        return mLockPatternUtils;
    }
}
