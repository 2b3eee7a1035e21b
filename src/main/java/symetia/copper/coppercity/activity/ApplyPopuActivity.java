package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;

/**
 * Popup shown instead of a city application when the user's level may not apply: cancel closes it,
 * confirm opens the level upgrade screen.
 */
public class ApplyPopuActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_cancle, tx_ensure;

    @Override
    protected void initView() {
        setContentView(R.layout.apply_popu);
    }

    @Override
    void initData() {
        tx_cancle = (TextView) findViewById(R.id.tx_cancle);
        tx_ensure = (TextView) findViewById(R.id.tx_ensure);
        tx_cancle.setOnClickListener(this);
        tx_ensure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_cancle:
                finish();
                break;
            case R.id.tx_ensure:
                startActivity(new Intent(this, LeverUpadteActivity.class));
                finish();
                break;
        }
    }
}
