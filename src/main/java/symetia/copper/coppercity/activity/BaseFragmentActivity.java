/*
 * Base FragmentActivity that removes the window title bar and offers a helper that makes the
 * status and navigation bars translucent.
 */
package symetia.copper.coppercity.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android needs requestWindowFeature before setContentView, so subclasses must set their
        // content after this super call.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * These flags need API 19 or higher.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(){
        Window window = getWindow();
        // 透明状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 透明导航栏 ,contentView 要设置 android:fitsSystemWindows="true"
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

}
