/*
 * Entry step of adding a bank card: tapping next opens WriteCardActivity, and this screen stays
 * underneath so back returns to it.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Entry screen for adding a bank card; its next button opens WriteCardActivity and keeps this
 * screen on the back stack.
 */
public class CarActivity extends BaseActivity {


    private TextView tx_next;

    @Override
    protected void initView() {

        setContentView(R.layout.card);
        BaseTitleother.setTitle(this, true, "添加银行", "");
    }

    @Override
    void initData() {
        tx_next = (TextView) findViewById(R.id.tx_next);
        tx_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CarActivity.this, WriteCardActivity.class);
                startActivity(intent);
            }
        });
    }
}
