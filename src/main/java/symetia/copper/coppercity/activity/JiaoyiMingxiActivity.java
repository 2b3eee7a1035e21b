/*
 * Shows the details of one transaction from string extras on the launching intent. getData reads
 * the extras, looks up seven text views and fills them, adding unit suffixes to the count and
 * money fields. It looks up views from the layout that initView sets, so it depends on initView
 * having run first.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class JiaoyiMingxiActivity extends BaseActivity {

    private Intent intent_get;
    private String balance,zhexian,chuzhang,type,time,cash,sn,beizhu;
    private TextView tx_01,tx_02,tx_03,tx_04,tx_05,tx_06,tx_07;
    @Override
    protected void initView() {
        setContentView(R.layout.jiaoyimingxi);
        BaseTitleother.setTitle(this, true, "明细详情", "");
    }

    @Override
    void initData() {
        getData();
    }
    private void getData() {
        intent_get=getIntent();

        chuzhang=intent_get.getStringExtra("chuzhang");
        // zhexian and cash both read the "cash" extra; zhexian is the one shown, with the 元
        // suffix.
        zhexian=intent_get.getStringExtra("cash");
        type=intent_get.getStringExtra("type");
        time=intent_get.getStringExtra("time");
        sn=intent_get.getStringExtra("sn");
        balance=intent_get.getStringExtra("balance");
        beizhu=intent_get.getStringExtra("beizhu");
        cash=intent_get.getStringExtra("cash");


        tx_01=(TextView)findViewById(R.id.tx_01);
        tx_02=(TextView)findViewById(R.id.tx_02);
        tx_03=(TextView)findViewById(R.id.tx_03);
        tx_04=(TextView)findViewById(R.id.tx_04);
        tx_05=(TextView)findViewById(R.id.tx_05);
        tx_06=(TextView)findViewById(R.id.tx_06);
        tx_07=(TextView)findViewById(R.id.tx_07);

        // A missing extra is concatenated as null, so the view shows "null个" rather than staying
        // empty.
        tx_01.setText(chuzhang+"个");
        tx_02.setText(zhexian+"元");
        tx_03.setText(type);
        Log.i("asdasde",""+balance);

        tx_04.setText(time);
        tx_05.setText(sn);
        tx_06.setText(balance+"个");
        tx_07.setText(beizhu);
    }
}
