/*
 * Small confirm-or-cancel screen for a card action. It extends Activity directly, not
 * BaseActivity, so onCreate does its own window setup and then calls initData. Confirm opens
 * LoadingActivity1 with "shibie_flag" set to "0" and closes this screen; cancel only closes it.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class CardPopuActivity extends Activity {

    private TextView tx_cancle, tx_ensure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On API 21 and up the status bar takes the touming colour.
            window.setStatusBarColor(getResources().getColor(R.color.touming));
        }
        setContentView(R.layout.card_popu_item);
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // Pads the layout's root below the status bar instead of letting it draw
                // underneath.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }

        // Runs after setContentView because initData looks up views in this layout.
        initData();
    }

    void initData() {
        tx_cancle = (TextView) findViewById(R.id.tx_cancle);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);
        tx_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CardPopuActivity.this, LoadingActivity1.class);
              // The flag is passed as the string "0", not an int, so the receiving screen has to
              // read it as a string extra.
              intent.putExtra("shibie_flag", "0");
                startActivity(intent);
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
