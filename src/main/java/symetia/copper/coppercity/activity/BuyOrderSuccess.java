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
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;

public class BuyOrderSuccess extends BaseActivity implements View.OnClickListener {


    private TextView tx_name, tx_time, tx_finish, tx_share;
    private Intent intent;

    @Override
    protected void initView() {
        // On API 23 and up the status bar is given the page colour, and the light-status-bar flag
        // is set for the status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.zhang_color));
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.buy_order_succ);
        if (Build.VERSION.SDK_INT >= 23) {
            // The first child of the content view is made to fit system windows, so the layout is
            // padded below the status bar rather than drawn under it.
            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
        BaseTitleother.setTitle(this, true, "订单确认", "");
        // These static title views are restyled after setTitle so they show white on the page
        // colour.
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    void initData() {
        intent = getIntent();
        tx_name = (TextView) findViewById(R.id.tx_name);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_finish = (TextView) findViewById(R.id.tx_finish);
        tx_share = (TextView) findViewById(R.id.tx_share);
        // Reads the extras "cycle_name", "amount" and "delivery"; a missing amount shows as -1,
        // for example cycle_name "A" with amount 10 gives "恭喜你，A10T算力购买成功".
        tx_name.setText("恭喜你，" + intent.getStringExtra("cycle_name") + intent.getIntExtra("amount", -1) + "T算力购买成功");
        tx_time.setText("交割日：" + intent.getStringExtra("delivery"));
        tx_finish.setOnClickListener(this);
        tx_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_finish:
                Intent intent = new Intent();
                intent.setAction("action.suanlisucc");
                sendBroadcast(intent);
                // The broadcast is sent first, then the managed activities are cleared before this
                // one finishes.
                LittleActivityManage.clear();
                finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same broadcast as the finish button, but without clearing LittleActivityManage.
        Intent intent = new Intent();
        intent.setAction("action.suanlisucc");
        sendBroadcast(intent);
        finish();
    }

}
