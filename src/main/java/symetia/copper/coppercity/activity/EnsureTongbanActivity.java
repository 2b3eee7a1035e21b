/*
 * Shows a confirmation screen for moving coins. initView sets the layout and title and registers
 * the screen with LittleActivityManage. initData then fills two labels from the launching intent.
 * The continue button forwards the coin count to WriteJiaoyiPwActivity with flag "2".
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * 确认转币页面
 */
public class EnsureTongbanActivity extends BaseActivity {

    private TextView tx_zhesuan_cash;
    private TextView tx_continue;
    private TextView tx_tongban;
    private Intent intent_get;
    private String cash;
    private String num;

    @Override
    protected void initView() {

        setContentView(R.layout.ensure_tongban);
        BaseTitleother.setTitle(this, true, "转入零钱", "");
        LittleActivityManage.add(this);
    }

    @Override
    void initData() {

        intent_get = getIntent();

        tx_zhesuan_cash = (TextView) findViewById(R.id.tx_zhesuan_cash);
        tx_continue = (TextView) findViewById(R.id.tx_continue);
        tx_tongban= (TextView) findViewById(R.id.tx_tongban);
        // The launching screen must supply both extras, "str_tixian_cash" and "tongban".
        cash = intent_get.getStringExtra("str_tixian_cash");
        num = intent_get.getStringExtra("tongban");

        tx_zhesuan_cash.setText(cash);
        tx_tongban.setText(num);
        tx_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(EnsureTongbanActivity.this,WriteJiaoyiPwActivity.class);
                // The count read under "tongban" is passed on under a different key,
                // "tongban_nums". The flag is a string, not an int.
                intent.putExtra("tongban_nums",num);
                intent.putExtra("flag","2");
                startActivity(intent);
            }
        });
    }

}
