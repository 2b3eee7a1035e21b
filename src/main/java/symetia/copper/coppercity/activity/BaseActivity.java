package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's screens: no system title bar; onCreate runs initView() then initData().
 */
public abstract class BaseActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initData();
    }

    /** Sets the content view and finds the views. */
    protected abstract void initView();

    /** Fills the views and starts the first requests. */
    abstract void initData();
}
