/*
 * Shows one withdrawal record passed in by the list screen. It reads intent extras named money,
 * title, time, sn, balance_price and remark and writes each one into its own text view.
 */
package symetia.copper.coppercity.activity;

import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * 提现详情页面
 */
public class TianXianDetialActivity extends BaseActivity {

    private TextView tx_01;
    private TextView tx_02;
    private TextView tx_03;
    private TextView tx_04;
    private TextView tx_05;
    private TextView tx_06;

    @Override
    protected void initView() {
        setContentView(R.layout.tixian_detail);
        BaseTitleother.setTitle(this,true,"提现详情","");

    }

    @Override
    void initData() {
        tx_01 = (TextView) findViewById(R.id.tx_01);
        tx_02 = (TextView) findViewById(R.id.tx_02);
        tx_03 = (TextView) findViewById(R.id.tx_03);
        tx_04 = (TextView) findViewById(R.id.tx_04);
        tx_05 = (TextView) findViewById(R.id.tx_05);
        tx_06 = (TextView) findViewById(R.id.tx_06);
        // Both amounts get the 元 suffix by string concatenation, so a missing extra shows as
        // "null元".
        tx_01.setText(getIntent().getStringExtra("money")+"元");
        tx_02.setText(getIntent().getStringExtra("title"));
        tx_03.setText(getIntent().getStringExtra("time"));
        tx_04.setText(getIntent().getStringExtra("sn"));
        tx_05.setText(getIntent().getStringExtra("balance_price")+"元");
        tx_06.setText(getIntent().getStringExtra("remark"));
    }
}
