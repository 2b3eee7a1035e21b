/*
 * Account security menu: each of the four rows opens the screen for its setting. On every resume,
 * the payment-password row and the masked phone number are refreshed from the stored preferences,
 * because those screens may have changed them. The payment-password row shows its label and picks
 * its target screen from the same is_payment_pw flag, read through hasPayPw.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

/**
 * Account security: login password, payment password, gesture password and the bound phone number.
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initData; onResume writes to them, so they must be set before it runs.
     */
    private TextView tx_pay_pw, tx_phone;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_safe);
        BaseTitleother.setTitle(this, true, "账户安全", "");
    }

    @Override
    void initData() {
        tx_pay_pw = (TextView) findViewById(R.id.tx_pay_pw);
        tx_phone = (TextView) findViewById(R.id.tx_phone);
        findViewById(R.id.linear_login_pw).setOnClickListener(this);
        findViewById(R.id.linear_pay_pw).setOnClickListener(this);
        findViewById(R.id.linear_shoushi).setOnClickListener(this);
        findViewById(R.id.linear_phone).setOnClickListener(this);
    }

    /** The payment password and the phone may have changed on the screens opened from here. */
    @Override
    protected void onResume() {
        super.onResume();
        tx_pay_pw.setText(hasPayPw() ? "修改" : "未设置");
        String mobile = SharedPreferences.getInstance().getString("mobile", "");
        // An 11-character number keeps its first three and last four characters: "12345678901"
        // becomes "123****8901". Any other length, including the empty default, is shown as
        // stored.
        tx_phone.setText(mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
    }

    /**
     * True only when is_payment_pw is exactly "1"; a missing key gives "" and so false.
     */
    private boolean hasPayPw() {
        return SharedPreferences.getInstance().getString("is_payment_pw", "").equals("1");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_login_pw:
                startActivity(new Intent(this, ChangPwActivity.class));
                break;
            case R.id.linear_pay_pw:
                // A set payment password is changed after an SMS check.
                startActivity(new Intent(this, hasPayPw() ? ForgetJiaoyiPWActivity.class : SetJiaoyiPwActivity.class));
                break;
            case R.id.linear_shoushi:
                startActivity(new Intent(this, SetShoshiActivity.class));
                break;
            case R.id.linear_phone:
                startActivity(new Intent(this, ChangePhoneYanTypeActivity.class));
                break;
        }
    }
}
