/*
 * Shows one cash-detail record: reads seven string extras from the launching intent and puts each
 * into its own TextView, with 元 appended to the first.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class CashMingxiActivity extends BaseActivity{
    private TextView tx_01,tx_02,tx_03,tx_04,tx_05,tx_06,tx_07;
    private Intent intent_get;
    private String chuzhang,zhexian,type,time,sn,balance,beizhu;
    @Override
    protected void initView() {
        setContentView(R.layout.cashi_mingxi);
        BaseTitleother.setTitle(this,true,"明细详情","");
    }

    @Override
    void initData() {
       getData();
    }
    /**
     * The lookups below only find these ids once initView has set the cashi_mingxi layout.
     */
    private void getData(){
        intent_get=getIntent();
        chuzhang=intent_get.getStringExtra("chuzhang");
        zhexian=intent_get.getStringExtra("zhexian");
        type=intent_get.getStringExtra("type");
        time=intent_get.getStringExtra("time");
        sn=intent_get.getStringExtra("sn");
        balance=intent_get.getStringExtra("balance");
        beizhu=intent_get.getStringExtra("beizhu");
        tx_01=(TextView)findViewById(R.id.tx_01);
        tx_02=(TextView)findViewById(R.id.tx_02);
        tx_03=(TextView)findViewById(R.id.tx_03);
        tx_04=(TextView)findViewById(R.id.tx_04);
        tx_05=(TextView)findViewById(R.id.tx_05);
        tx_06=(TextView)findViewById(R.id.tx_06);
        tx_07=(TextView)findViewById(R.id.tx_07);
        // A missing chuzhang extra shows as "null元", because string concatenation turns null into
        // "null". The other views get null directly, which TextView shows as empty text.
        tx_01.setText(chuzhang+"元");
        tx_02.setText(zhexian);
        tx_03.setText(type);
        tx_04.setText(time);
        tx_05.setText(sn);
        tx_06.setText(balance);
        tx_07.setText(beizhu);
    }
}
