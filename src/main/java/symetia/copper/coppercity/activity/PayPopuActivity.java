/*
 * Shows a pay prompt whose confirm button picks the next screen from two stored verification flags
 * and whose cancel button just closes it. initView styles the status bar and sets the layout.
 * initData then finds both buttons in that layout, so it depends on initView having run first.
 * Either button ends this activity.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.SharedPreferences;

public class PayPopuActivity extends BaseActivity {

    private TextView tx_cancle;
    private TextView tx_ensure;

    @Override
    protected void initView() {
        // On API 21 and above, the translucent-status flag is cleared and system-bar background
        // drawing is enabled, because setStatusBarColor only takes effect with that flag set and
        // without the translucent one.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.touming));
        }
        setContentView(R.layout.pay_popu);
        if (Build.VERSION.SDK_INT >= 21){
            // Only the first child of the content frame is asked to fit system windows; if the
            // frame has no child, nothing is changed.
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    @Override
    void initData() {
        tx_cancle = (TextView) findViewById(R.id.tx_cancle);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);

        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags default to -1 when absent. If neither flag is 1, LoadingActivity1
                // opens. If idcard_verify is 1, YanZhenActivity opens whatever the avatar flag
                // holds. With idcard_verify -1 and avatar_verify 1, no screen starts.
                if (SharedPreferences.getInstance().getInt("idcard_verify", -1) != 1
                        & SharedPreferences.getInstance().getInt("avatar_verify", -1) != 1){
                    Intent intent = new Intent(PayPopuActivity.this,LoadingActivity1.class);
                    intent.putExtra("shibie_flag","0");
                    startActivity(intent);
                }else if (SharedPreferences.getInstance().getInt("idcard_verify", -1) == 1){
                    Intent intent = new Intent(PayPopuActivity.this,YanZhenActivity.class);
                    intent.putExtra("shibie_flag","0");
                    startActivity(intent);
                }
                // Runs on every path, including the one that starts nothing, so a confirm tap
                // always closes the prompt.
                finish();
            }
        });

        tx_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
