/*
 * Phone-verification step of adding a bank card; the next button opens CardFinishActivity and
 * leaves this screen open.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitle;

public class CardMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tx_next;
    @Override
    protected void initView() {
        setContentView(R.layout.card_message);
        // Uses BaseTitle, not BaseTitleother as the neighbouring card screens do.
        BaseTitle.setTitle(this, true, "验证手机号", "");
    }

    @Override
    void initData() {
        tx_next = (TextView) findViewById(R.id.tx_next);
        tx_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_next:
                Intent intent = new Intent(this,CardFinishActivity.class);
                startActivity(intent);
                break;
        }
    }
}
