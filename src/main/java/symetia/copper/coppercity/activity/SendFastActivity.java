/*
 * Shows a full-screen notice with the text passed as the "msg" extra, plus a button that closes
 * it. The activity registers itself with ActivityManage, and pressing back also clears that
 * registry.
 */
package symetia.copper.coppercity.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;

public class SendFastActivity extends BaseActivity {

    private TextView tx_know;
    private TextView tx_content;

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.send_fast);
        ActivityManage.add(this);

    }

    @Override
    void initData() {
        tx_know = (TextView) findViewById(R.id.tx_know);
        tx_content = (TextView) findViewById(R.id.tx_content);
        // An empty message keeps the layout's default text; the extra is read once to test it and
        // again to display it.
        if (!this.getIntent().getStringExtra("msg").isEmpty()) {
            tx_content.setText(this.getIntent().getStringExtra("msg"));

        }

        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This runs after the default back handling; the tx_know button only finishes this screen
        // and does not clear the registry.
        ActivityManage.clear();
    }
}
