/*
 * A dialog-style confirmation screen that shows the "title" extra as its message and offers cancel
 * and confirm. On Lollipop and later, it makes the status bar drawable and paints it with the
 * touming colour before the layout is set. After the layout is set, it marks the layout's root
 * child as fitting system windows. Confirm chooses its next screen from the "flag" extra and then
 * closes the popup.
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

public class VipPopuActivity extends Activity implements View.OnClickListener {

    private Intent intent_get;
    private TextView tx_content, tx_cancle, tx_ensure;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //获取当前SDK版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.touming));
        }
        setContentView(R.layout.vip_popu);
        // This step has to follow setContentView, because the content view has no child until the
        // layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
        init();
    }

    private void init(){
        tx_content = (TextView)findViewById(R.id.tx_content);
        tx_cancle = (TextView)findViewById(R.id.tx_cancle);
        tx_ensure = (TextView)findViewById(R.id.tx_ensure);
        intent_get = getIntent();
        // flag is read once here and decides later which screen confirm opens.
        flag = intent_get.getStringExtra("flag");
        tx_content.setText(intent_get.getStringExtra("title"));
        tx_cancle.setOnClickListener(this);
        tx_ensure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.tx_cancle:
                finish();
                break;
            case R.id.tx_ensure:
                // A flag of "1" opens PayNumActivity. Otherwise ChoosePayPwActivity opens, with a
                // title extra for setting a payment password.
                if (flag.equals("1")){
                    intent = new Intent(VipPopuActivity.this, PayNumActivity.class);
                }else {
                    intent = new Intent(VipPopuActivity.this, ChoosePayPwActivity.class);
                    intent.putExtra("title","设置支付密码");
                }
                startActivity(intent);
                // Finishing after startActivity removes the popup, so going back does not return
                // to it.
                finish();
                break;
        }
    }
}
