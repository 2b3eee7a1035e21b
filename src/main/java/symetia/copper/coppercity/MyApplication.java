package symetia.copper.coppercity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import symetia.copper.coppercity.setshoushi.LockPatternUtils;
import symetia.copper.coppercity.utils.LazyRequest;

/**
 * The application: sets up image loading and sends the HTTP client's requests to the app server.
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
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        OkHttpUtils.getInstance().addInterceptor(LazyRequest.SERVER_REWRITE);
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

    public LockPatternUtils getLockPatternUtils() {
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockPatternUtils(this);
        }
        return mLockPatternUtils;
    }
}
