/*
 * Lets the user choose between two payment methods for an order and sends them to the
 * transaction-password screen. The price comes from the "sign" extra: 1000 when it is "1",
 * otherwise 10. The "tongban" option shows the price times 100 in "个" units, and the "lingqian"
 * option shows the price in yuan. On pay, if a payment password is set, the flag code is chosen
 * from "come" and "sign" and the type from the chosen method. Otherwise a prompt to set a password
 * is shown.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

public class CreatPayChooseActivity extends BaseActivity implements View.OnClickListener {
    private String sign;
    private String come;
    private TextView tx_need_money, tx_pay;
    private ImageView img_lingqian, img_tongban;
    /**
     * Selected method: 0 for tongban (the default), 1 for lingqian. It becomes "type" "1" or "2"
     * on pay.
     */
    private int flag = 0;
    private int price = 1000;

    @Override
    protected void initView() {
        setContentView(R.layout.creat_pay_choose);
        //设置title
        BaseTitleother.setTitle(this, true, "支付订单", "");
    }

    @Override
    void initData() {
        Intent intent = getIntent();
        sign = intent.getStringExtra("sign");
        come = intent.getStringExtra("come");
        img_lingqian = (ImageView) findViewById(R.id.img_lingqian);
        img_tongban = (ImageView) findViewById(R.id.img_tongban);
        tx_need_money = (TextView) findViewById(R.id.tx_need_money);
        tx_pay = (TextView) findViewById(R.id.tx_pay);
        img_lingqian.setOnClickListener(this);
        img_tongban.setOnClickListener(this);
        tx_pay.setOnClickListener(this);
        judge();
    }

    private void judge() {
        // Requires the "sign" extra. Example: "1" gives 1000, so 100000个 is shown; any other value
        // gives 10, so 1000个.
        if (sign.equals("1")) {
            price = 1000;
        } else {
            price = 10;
        }
        tx_need_money.setText(price * 100 + "个");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_lingqian:
                img_tongban.setImageResource(R.mipmap.gou_nomal);
                img_lingqian.setImageResource(R.mipmap.gou_choose);
                // In lingqian mode the raw price is shown in yuan, e.g. 1000元 or 10元.
                tx_need_money.setText(price + "元");
                flag = 1;
                break;
            case R.id.img_tongban:
                img_tongban.setImageResource(R.mipmap.gou_choose);
                img_lingqian.setImageResource(R.mipmap.gou_nomal);
                tx_need_money.setText(price * 100 + "个");
                flag = 0;
                break;
            case R.id.tx_pay:
                // Only a stored "is_payment_pw" of "1" lets the user enter a password. A missing
                // key yields "" and shows the setup prompt instead.
                if (SharedPreferences.getInstance().getString("is_payment_pw", "").equals("1")) {
                    //请求成功
                    Intent intent = new Intent(this, WriteJiaoyiPwActivity.class);
                    // Flag codes: come "1" with sign "1" sends "10", come "1" with any other sign
                    // sends "11", and any other come sends "12". Each case sends type "1" for
                    // tongban and "2" for lingqian.
                    if (come.equals("1")) {
                        if (sign.equals("1")) {
                            intent.putExtra("flag", "10");
                            if (flag == 0) {
                                intent.putExtra("type", "1");
                            } else {
                                intent.putExtra("type", "2");
                            }
                        } else {
                            intent.putExtra("flag", "11");
                            if (flag == 0) {
                                intent.putExtra("type", "1");
                            } else {
                                intent.putExtra("type", "2");
                            }
                        }
                    } else {
                        intent.putExtra("flag", "12");
                        if (flag == 0) {
                            intent.putExtra("type", "1");
                        } else {
                            intent.putExtra("type", "2");
                        }
                    }
                    // Registers this screen with LittleActivityManage just before the password
                    // screen opens.
                    LittleActivityManage.add(this);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, VipPopuActivity.class);
                    intent.putExtra("title", "当前未设置交易密码，请设置交易密码");
                    // The prompt gets flag "2" together with the message asking the user to set a
                    // transaction password.
                    intent.putExtra("flag", "2");
                    startActivity(intent);
                }
                break;
        }
    }
}
