/*
 * Shows the details handed over by the launching screen: it sets the layout and title, then reads
 * seven string extras from the intent and writes each one into its own text view, with unit
 * suffixes on the first two.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class JinKuMinxiDetailActivity extends BaseActivity {

    private Intent intent_get;
    private String chuzhang;
    private String zhexian;
    private String type;
    private String time;
    private String sn;
    private String balance;
    private String beizhu;
    private TextView tx_01;
    private TextView tx_02;
    private TextView tx_03;
    private TextView tx_04;
    private TextView tx_05;
    private TextView tx_06;
    private TextView tx_07;


    @Override
    protected void initView() {
        // getData looks up its text views by id in this layout, so those lookups only find them
        // once it is set.
        this.setContentView(R.layout.jinku_mingxi_detail);
        BaseTitleother.setTitle(this, true, "明细详情", "");
    }

    @Override
    void initData() {
        getData();
    }


    //    取出intent中传入的数据并显示
    private void getData() {
        intent_get = getIntent();
        // Each key must match the name the sender used with putExtra; an absent key yields null.
        chuzhang = intent_get.getStringExtra("chuzhang");
        zhexian = intent_get.getStringExtra("zhexian");
        type = intent_get.getStringExtra("type");
        time = intent_get.getStringExtra("time");
        sn = intent_get.getStringExtra("sn");
        balance = intent_get.getStringExtra("balance");
        beizhu = intent_get.getStringExtra("beizhu");

        tx_01 = (TextView) findViewById(R.id.tx_01);
        tx_02 = (TextView) findViewById(R.id.tx_02);
        tx_03 = (TextView) findViewById(R.id.tx_03);
        tx_04 = (TextView) findViewById(R.id.tx_04);
        tx_05 = (TextView) findViewById(R.id.tx_05);
        tx_06 = (TextView) findViewById(R.id.tx_06);
        tx_07 = (TextView) findViewById(R.id.tx_07);

        // Concatenation turns a null extra into the literal text "null" ahead of the suffix,
        // whereas the views below receive the raw value.
        tx_01.setText(chuzhang + "个");
        tx_02.setText(zhexian + "元");
        tx_03.setText(type);
        tx_04.setText(time);
        tx_05.setText(sn);
        tx_06.setText(balance);
        tx_07.setText(beizhu);
    }

}
