/*
 * Shows the payment-success page and sends an action.vip1 broadcast once the layout is set. Three
 * exits, the title view, the tx_suc text and the back key, each open MainActivity with
 * currentIndex 1 and then finish. initData uses tx_suc as found in initView, so initView must run
 * first.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class PaySucActivity extends BaseActivity{

    private TextView tx_suc;

    @Override
    protected void initView() {
        setContentView(R.layout.pay_suc);

        BaseTitleother.setTitle(PaySucActivity.this, true,"支付订单","");

        tx_suc = (TextView) findViewById(R.id.tx_suc);

        Intent intent_send=new Intent();
        intent_send.setAction("action.vip1");   //一个String类型的Action
        sendBroadcast(intent_send);

        // other_title is read only after setTitle has run just above.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaySucActivity.this,MainActivity.class);
                intent.putExtra("currentIndex",1);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    void initData() {
        tx_suc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaySucActivity.this,MainActivity.class);
                intent.putExtra("currentIndex",1);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PaySucActivity.this,MainActivity.class);
        intent.putExtra("currentIndex",1);
        startActivity(intent);
        finish();
    }
}
