/*
 * A single clickable text that stores idcard_verify as "1", broadcasts action.shiming, then opens
 * MainActivity with currentIndex 3 and closes itself.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.SharedPreferences;

public class CeshiActivity extends BaseActivity {

    private TextView ceshi;

    @Override
    protected void initView() {
        setContentView(R.layout.ceshi);
        ceshi = (TextView) findViewById(R.id.ceshi);
    }

    @Override
    void initData() {
        ceshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CeshiActivity.this, MainActivity.class);
                SharedPreferences.getInstance().putString("idcard_verify", "1");
                Intent intent1 = new Intent();
                intent1.setAction("action.shiming");
                // MainActivity receives 3 as its currentIndex extra.
                intent.putExtra("currentIndex", 3);
                sendBroadcast(intent1);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        });
    }
}
