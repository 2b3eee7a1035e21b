/*
 * Tells the user the balance is too short, quoting the locally stored cash. It offers either
 * recharging or going back.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

/**
 * Payment failed for lack of balance (the callers check the cash, or the server answers "01"):
 * leads to the recharge screen.
 */
public class PayFailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_fail);
        BaseTitleother.setTitle(this, true, "支付订单", "");
    }

    @Override
    void initData() {
        ((TextView) findViewById(R.id.tx_fail_reason)).setText("账户余额不足，当前余额￥"
                + SharedPreferences.getInstance().getString("cash", "0.00") + "，请充值后再支付");
        findViewById(R.id.tx_chongzhi).setOnClickListener(this);
        findViewById(R.id.tx_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tx_chongzhi) {
            startActivity(new Intent(this, PayNumActivity.class));
        }
        // Every click ends this screen; the recharge button opens PayNumActivity first.
        finish();
    }
}
