/*
 * Shows the details of one copper-plate transaction from the string extras the launching intent
 * carries. TongpaiDetailActivity supplies these extras when a row is tapped. getData reads the
 * extras and looks up the text views, so the layout set in initView must already be in place. It
 * then writes the values into the views.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * 铜牌明细
 */

public class TongPaiMinxiActivity extends BaseActivity{
    private Intent intent_get;
    private String chuzhang;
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
        setContentView(R.layout.tongpai_mingxi);
        BaseTitleother.setTitle(this, true,"明细详情","");
    }

    @Override
    void initData() {
        getData();
    }

    /**
     * Copies six extras into fields, then into views. An extra that was not supplied reads as
     * null.
     */
    private void getData(){
        intent_get = getIntent();
        chuzhang = intent_get.getStringExtra("chuzhang");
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
        // Java string concatenation turns a null amount into the text "null个". The other views
        // receive the null directly.
        tx_01.setText(chuzhang + "个");
        tx_03.setText(type);
        tx_04.setText(time);
        tx_05.setText(sn);
        tx_06.setText(balance);
        tx_07.setText(beizhu);
    }
}
