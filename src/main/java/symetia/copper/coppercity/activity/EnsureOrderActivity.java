/*
 * Confirms a computing-power purchase order: every label is filled from intent extras, and the
 * state is an agreement checkbox and an optional coupon. The coupon row opens a chooser for a
 * result. A result code of 100 shows the discount and records coupon_id and isChuan. Pay proceeds
 * only while the agreement is checked. It then opens password entry with flag "20", the order
 * number and the coupon data, or a set-password prompt when no payment password is stored.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

import io.vov.vitamio.utils.Log;

public class EnsureOrderActivity extends BaseActivity implements View.OnClickListener {

    TextView tx_pay;
    TextView tx_name;
    TextView tx_per_price;
    TextView tx_canzhi;
    TextView tx_fanxian;
    TextView tx_jiaogeri;
    TextView tx_num;
    TextView tx_total_amount;
    TextView tx_zhanghu_yue;
    private TextView tx_xieyi;
    private TextView tx_chongzhi;
    private ImageView img_xieyi;
    /**
     * Counts checkbox taps. Its parity decides the next state: starting at 0 with isChoose true,
     * the first tap unchecks, the second rechecks.
     */
    private int flag = 0;
    private boolean isChoose = true;
    private LinearLayout ll_youhui;
    private TextView tx_zhekou;
    private int ID;
    /**
     * Stays -1 until a coupon comes back from the chooser.
     */
    private int coupon_id = -1;
    /**
     * -1 means no coupon chosen. onActivityResult sets it to 1, and it is always passed on with
     * the pay request.
     */
    private int isChuan = -1;
    private String Order;
    private ScrollView scoor;
    String totalPrice;
    private ImageView img_row;
    private TextView tx_zhejia;
    private LinearLayout ll_dazhe;
    private int cycle_id;

    @Override
    protected void initView() {
        // The light status bar flag and setStatusBarColor with these flags need API 23, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.zhang_color));
            //设置状态栏为浅色模式（深色图标）
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.ensure_order);
        // After the layout is set, its root child is made to fit system windows so content is not
        // drawn under the coloured status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            //让内容布局适应系统窗口
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "确认订单", "");
        // The title bar uses the same zhang_color as the status bar, with a white back icon and
        // title to match.
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    void initData() {
        tx_pay = (TextView) findViewById(R.id.tx_pay);
        tx_name = (TextView) findViewById(R.id.tx_name);
        tx_per_price = (TextView) findViewById(R.id.tx_per_price);
        tx_canzhi = (TextView) findViewById(R.id.tx_canzhi);
        tx_fanxian = (TextView) findViewById(R.id.tx_fanxian);
        tx_jiaogeri = (TextView) findViewById(R.id.tx_jiaogeri);
        tx_num = (TextView) findViewById(R.id.tx_num);
        tx_total_amount = (TextView) findViewById(R.id.tx_total_amount);
        tx_zhanghu_yue = (TextView) findViewById(R.id.tx_zhanghu_yue);
        tx_xieyi = (TextView) findViewById(R.id.tx_xieyi);
        tx_chongzhi = (TextView) findViewById(R.id.tx_chongzhi);
        img_xieyi = (ImageView) findViewById(R.id.img_xieyi);
        ll_youhui = (LinearLayout) findViewById(R.id.ll_youhui);
        tx_zhekou = (TextView) findViewById(R.id.tx_zhekou);
        scoor = (ScrollView) findViewById(R.id.scoor);
        img_row = (ImageView) findViewById(R.id.img_row);
        tx_zhejia = (TextView) findViewById(R.id.tx_zhejia);
        ll_dazhe = (LinearLayout) findViewById(R.id.ll_dazhe);

        // Starts the scroll view at the top.
        scoor.scrollTo(0, 0);
        ll_youhui.setOnClickListener(this);
        tx_pay.setOnClickListener(this);
        img_xieyi.setOnClickListener(this);
        tx_xieyi.setOnClickListener(this);
        tx_chongzhi.setOnClickListener(this);
        // -1 when the extra is missing. It is forwarded as is to the coupon chooser.
        ID = getIntent().getIntExtra("id", -1);
        Log.i("defrf", ID + "");
        Order = getIntent().getStringExtra("order_no");
        tx_name.setText(getIntent().getStringExtra("periods_name") + getIntent().getStringExtra("cycle_name") + "算力");
        tx_canzhi.setText("到期残退值：" + getIntent().getStringExtra("residual"));
        tx_fanxian.setText("到期返现：" + getIntent().getStringExtra("profit"));
        tx_jiaogeri.setText(getIntent().getStringExtra("effect_time"));
        // amount is an int extra shown with a "T" suffix. A missing value shows as "-1T".
        tx_num.setText(getIntent().getIntExtra("amount", -1) + "T");
        tx_total_amount.setText(getIntent().getStringExtra("total_price") + "元");
        totalPrice = getIntent().getStringExtra("total_price");
        tx_zhanghu_yue.setText(getIntent().getStringExtra("cash") + "元");
        tx_per_price.setText(getIntent().getStringExtra("price") + "元");
        cycle_id = getIntent().getIntExtra("cycle_id", -1);


    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tx_chongzhi:

                intent = new Intent(EnsureOrderActivity.this, PayNumActivity.class);
                startActivity(intent);

                break;
            case R.id.tx_xieyi:
                intent = new Intent(EnsureOrderActivity.this, SuanliGuizeActivity.class);
                intent.putExtra("sign","1");
                startActivity(intent);
                break;
            case R.id.tx_pay:
                if (isChoose == true) {
                    if(SharedPreferences.getInstance().getString("is_payment_pw","").equals("1")){
                        intent = new Intent(EnsureOrderActivity.this, WriteJiaoyiPwActivity.class);
                        intent.putExtra("flag", "20");
                        intent.putExtra("Order", Order);
                        intent.putExtra("isChuan", isChuan);
                        // coupon_id is added only after a coupon has been chosen.
                        if (!(isChuan == -1)) {
                            intent.putExtra("coupon_id", coupon_id);
                        }
                        startActivity(intent);
                    }else{
                        intent = new Intent(EnsureOrderActivity.this, VipPopuActivity.class);
                        intent.putExtra("title","当前未设置交易密码，请设置交易密码");
                        intent.putExtra("flag","2");
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(this, "请勾选已阅读协议", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.ll_youhui:
                intent = new Intent(EnsureOrderActivity.this, ChooseYouHuiActivity.class);
                intent.putExtra("cycle_id", cycle_id);
                intent.putExtra("amount", getIntent().getIntExtra("amount", -1));

                intent.putExtra("id", ID);

                intent.putExtra("dindan_id", getIntent().getIntExtra("dindan_id", -1));
                // Request code 1. The result handler checks only the result code.
                startActivityForResult(intent, 1);
                break;
            case R.id.img_xieyi:
                if (flag % 2 == 0) {
                    img_xieyi.setImageResource(R.mipmap.gouxuan_nomal);
                    isChoose = false;

                } else {
                    img_xieyi.setImageResource(R.mipmap.gouxuan_choose);
                    isChoose = true;

                }
                flag++;
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the result code that carries a chosen coupon. Any other result leaves the price
        // display and coupon state unchanged.
        if (resultCode == 100) {
            tx_zhekou.setText(data.getStringExtra("zhekou") + "折");
            img_row.setVisibility(View.GONE);
            ll_dazhe.setVisibility(View.VISIBLE);
            // The discounted price is shown in a separate row, and the arrow hint is hidden.
            tx_zhejia.setText(data.getStringExtra("actual_price") + "元");
            coupon_id = data.getIntExtra("coupon_id", -1);
            isChuan = 1;
        }
    }

}
