/*
 * Shows a payment amount passed in as the "money" extra and asks the user to confirm it. Pay
 * compares the stored cash balance with that amount: enough balance opens password entry with flag
 * "1" and closes this screen, otherwise a payment-failure screen opens on top of it.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.SharedPreferences;

public class EnsurePayVipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_dele;
    private TextView tx_pay_rightnow;
    private TextView tx_money;


    @Override
    protected void initView() {
        setContentView(R.layout.ensure_pay_vip);
        LittleActivityManage.add(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    void initData() {
        img_dele = (ImageView) findViewById(R.id.img_dele);
        tx_pay_rightnow = (TextView) findViewById(R.id.tx_pay_rightnow);
        tx_money = (TextView) findViewById(R.id.tx_money);
        img_dele.setOnClickListener(this);
        tx_pay_rightnow.setOnClickListener(this);
        tx_money.setText("￥" + getIntent().getStringExtra("money") + "元");

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_dele:
                finish();
                break;
            case R.id.tx_pay_rightnow:
                // Both values are parsed as doubles. For example, a stored cash of "50.5" against
                // money "50" passes, and an equal balance passes too.
                if (Double.valueOf(SharedPreferences.getInstance().getString("cash","")) >= Double.valueOf(getIntent().getStringExtra("money"))) {


                    intent = new Intent(this, WriteJiaoyiPwActivity.class);
                    intent.putExtra("flag", "1");
                    intent.putExtra("money", getIntent().getStringExtra("money"));
                    startActivity(intent);
                    // This screen is closed only on the sufficient-balance path. After the failure
                    // screen it stays open underneath.
                    finish();
                } else {
                    intent = new Intent(this, PayFailActivity.class);
                    startActivity(intent);
                }
                break;


        }
    }

}
