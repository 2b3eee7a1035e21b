/*
 * Shows a withdrawal confirmation built only from intent extras: amount, service charge and, when
 * charges_fee is not "0", a fee notice. Continuing opens password entry with flag "8" if the
 * stored is_payment_pw is "1", and otherwise opens a prompt to set a payment password. The close
 * icon just finishes the screen.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.SharedPreferences;

public class EnsureCashActivity extends Activity{




    private TextView tx_tixian_num;
    private TextView tx_tixian_server;
    private TextView tx_continue;
    private ImageView img_dele;
    private TextView tx_name;
    private String server_cash;
    private String cash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
        // requestWindowFeature has to run before setContentView, which is why this screen builds
        // its window itself in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ensure_cash);
        LittleActivityManage.add(this);

    }

    void initData() {
        tx_tixian_num = (TextView) findViewById(R.id.tx_tixian_num);
        tx_tixian_server = (TextView) findViewById(R.id.tx_tixian_server);
        tx_continue = (TextView) findViewById(R.id.tx_continue);
        img_dele = (ImageView) findViewById(R.id.img_dele);


        server_cash = getIntent().getStringExtra("server_cash");
        cash = getIntent().getStringExtra("cash");
        tx_tixian_num.setText(getIntent().getStringExtra("tixian_cash"));
        tx_tixian_server.setText(server_cash);

        tx_name = (TextView) findViewById(R.id.tx_name);
        // The check is a string compare, so only the exact text "0" hides the notice. For example,
        // "0.00" would still show it.
        if(!getIntent().getStringExtra("charges_fee").equals("0")){
            tx_name.setVisibility(View.VISIBLE);
            tx_name.setText("友情提示：您的提现金额中"+getIntent().getStringExtra("charges_cash")+"元属于充值金额且留存未达"+getIntent().getStringExtra("days")+"日，继续提现，" +
                    "将收取手续费"+getIntent().getStringExtra("charges_fee")+"元。 ");




        }else {
            tx_name.setVisibility(View.GONE);


        }


        img_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tx_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag must equal "1" to count as having a payment password.
                if(SharedPreferences.getInstance().getString("is_payment_pw","").equals("1")){
                    Intent intent = new Intent(EnsureCashActivity.this,WriteJiaoyiPwActivity.class);
                    intent.putExtra("flag","8");
                    // The key names change on the way out: tixian_cash goes out as "cash", and the
                    // incoming "cash" goes out as "cash_can".
                    intent.putExtra("cash",getIntent().getStringExtra("tixian_cash"));
                    intent.putExtra("cash_can",cash);
                    intent.putExtra("server_cash",server_cash);
                    intent.putExtra("bank_no",getIntent().getStringExtra("bank_no"));
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(EnsureCashActivity.this,VipPopuActivity.class);
                    intent.putExtra("title","当前未设置交易密码，请设置交易密码");
                    intent.putExtra("flag","2");
                    startActivity(intent);
                }



            }
        });

    }




}
