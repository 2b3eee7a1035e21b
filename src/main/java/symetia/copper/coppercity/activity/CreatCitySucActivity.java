/*
 * Confirmation screen shown after a city is created. On load it broadcasts "action.addcity". Any
 * of the four buy/detail buttons opens JionCityPeopleActivity with is_free_city 0, while the pay
 * button and the back key both open MainActivity on tab index 1. Every one of these paths finishes
 * this screen.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class CreatCitySucActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_pay, tx_buy_01, tx_buy_02, tx_detial_02, tx_detial_01;

    @Override
    protected void initView() {
        setContentView(R.layout.creat_city_suc);
    }

    @Override
    void initData() {
        tx_pay = (TextView) findViewById(R.id.tx_pay);
        tx_buy_01 = (TextView) findViewById(R.id.tx_buy_01);
        tx_buy_02 = (TextView) findViewById(R.id.tx_buy_02);
        tx_detial_02 = (TextView) findViewById(R.id.tx_detial_02);
        tx_detial_01 = (TextView) findViewById(R.id.tx_detial_01);
        tx_pay.setOnClickListener(this);
        tx_buy_01.setOnClickListener(this);
        tx_buy_02.setOnClickListener(this);
        tx_detial_01.setOnClickListener(this);
        tx_detial_02.setOnClickListener(this);
        Intent intent2 = new Intent();
        // Sent once per initData so screens listening for "action.addcity" can refresh their city
        // lists.
        intent2.setAction("action.addcity");
        sendBroadcast(intent2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_detial_01:
            case R.id.tx_buy_01:
            case R.id.tx_detial_02:
            case R.id.tx_buy_02:
                Intent intent = new Intent(this, JionCityPeopleActivity.class);
                // 0 is passed for all four buttons, so they all lead to the same non-free listing.
                intent.putExtra("is_free_city", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.tx_pay:
                Intent intent3 = new Intent(this, MainActivity.class);
                intent3.putExtra("currentIndex", 1);
                startActivity(intent3);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is still opened on tab 1, so back and the
        // pay button end up in the same place.
        Intent intent3 = new Intent(this, MainActivity.class);
        intent3.putExtra("currentIndex", 1);
        startActivity(intent3);
        finish();
    }
}
