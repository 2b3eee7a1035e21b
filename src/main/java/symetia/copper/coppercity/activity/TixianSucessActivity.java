/*
 * Shows the result of a withdrawal: the card's last four digits, the amount received, the fee, and
 * the time the screen opened. Three exits lead out of it: the title back button, the finish button
 * and system back. Each one broadcasts "action.tixian.sucess", calls LittleActivityManage.clear()
 * and finishes.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ChangeTime;
import symetia.copper.coppercity.utils.DateUtils;

import java.text.DecimalFormat;

/**提现成功界面**/
public class TixianSucessActivity extends BaseActivity {
    private Intent intent;
    private TextView tx_bank_name,tx_shouxu,tx_cash,tx_time,tx_finish;
    @Override
    protected void initView() {
        setContentView(R.layout.tixian_sucess);
        BaseTitleother.setTitle(this, true, "提现详情", "");
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setAction("action.tixian.sucess");
                sendBroadcast(intent);
                LittleActivityManage.clear();
                finish();
            }
        });

    }

    @Override
    void initData() {
        intent=getIntent();
        tx_bank_name=(TextView)findViewById(R.id.tx_bank_name);
        tx_cash=(TextView)findViewById(R.id.tx_cash);
        tx_shouxu=(TextView)findViewById(R.id.tx_shouxu);
        tx_time=(TextView)findViewById(R.id.tx_time);
        tx_finish=(TextView)findViewById(R.id.tx_finish);
        // The "bank_no" extra must hold at least four characters; only its last four are shown.
        tx_bank_name.setText("尾号为"+intent.getStringExtra("bank_no").substring(intent.getStringExtra("bank_no").length()-4,intent.getStringExtra("bank_no").length())+"储蓄卡");
        DecimalFormat df=new DecimalFormat("#.00");
        // Shows the "cash_can" extra as passed, with no formatting applied.
        tx_cash.setText(intent.getStringExtra("cash_can")+"元");
        // The "server_cash" extra must not be null; "0" prints as "0元", and any other value is
        // shown as given with 元 appended.
        if(intent.getStringExtra("server_cash").equals("0")){
            tx_shouxu.setText("0元");

        }else {
            tx_shouxu.setText(intent.getStringExtra("server_cash") + "元");
        }
        // The time shown is the local clock when this screen opens.
        String time=DateUtils.getTimeStamp();

        tx_time.setText(ChangeTime.getStrTime3(time));
        tx_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setAction("action.tixian.sucess");
                sendBroadcast(intent);
                LittleActivityManage.clear();
                finish();

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit steps as the title back and finish buttons, so every way out sends the
        // broadcast and clears the managed screens.
        Intent intent=new Intent();
        intent.setAction("action.tixian.sucess");
        sendBroadcast(intent);
        LittleActivityManage.clear();
        finish();

    }
}
