package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;

/**
 * Popup shown when a withdrawal finds no bound card: cancel closes it, confirm opens the card list.
 */
public class GuideCardPopuActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_cancle, tx_ensure;

    @Override
    protected void initView() {
        setContentView(R.layout.guide_card_popu);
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
                // AddCarActivity applies the real-name check before a card can be added.
                startActivity(new Intent(this, AddCarActivity.class));
                finish();
                break;
        }
    }
}
