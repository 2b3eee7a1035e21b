/*
 * Takes the first entry of a payment password and, once it has at least six characters, passes it
 * to ReSetJiaoyiPwActivity and closes itself. The finish button starts disabled and is enabled
 * only by the input view's onDifference callback.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.view.PayPsdInputView;

public class SetJiaoyiPwActivity extends BaseActivity {
    private TextView tx_finish;
    private PayPsdInputView passwordInputView;


    @Override
    protected void initView() {
        setContentView(R.layout.set_jiaoyi);
        // Adds this screen to LittleActivityManage's list of activities.
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(SetJiaoyiPwActivity.this, true, "设置支付密码", "");
    }

    @Override
    void initData() {
        passwordInputView = (PayPsdInputView) findViewById(R.id.password);
        tx_finish = (TextView) findViewById(R.id.tx_finish);
        // Stays gray and disabled until the input view calls onDifference.
        tx_finish.setBackgroundResource(R.drawable.gray_back_border);
        tx_finish.setEnabled(false);
        // The compare target is the text present at setup; onDifference switches to the active
        // background and enables the button.
        passwordInputView.setComparePassword(passwordInputView.getText().toString(), new PayPsdInputView.onPasswordListener() {
            @Override
            public void onDifference() {
                tx_finish.setBackgroundResource(R.drawable.border);
                tx_finish.setEnabled(true);
            }

            @Override
            public void onEqual(String psd) {
                Toast.makeText(SetJiaoyiPwActivity.this, "密码相同" + psd, Toast.LENGTH_SHORT).show();
            }
        });
        tx_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A shorter entry, such as five characters, only shows a toast; six or more moves
                // on.
                if (passwordInputView.getText().toString().length() < 6) {
                    Toast.makeText(SetJiaoyiPwActivity.this, "密码长度必须6位", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SetJiaoyiPwActivity.this, ReSetJiaoyiPwActivity.class);
                    // The first entry travels under the jiayi_pw extra, and this screen finishes
                    // so that back does not return to it.
                    intent.putExtra("jiayi_pw", passwordInputView.getText().toString());
                    startActivity(intent);
                    finish();
                }
            }
        });

    }
}
