package symetia.copper.coppercity.activity;

import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Payment-password setup opened from VipPopuActivity: SetJiaoyiPwActivity under the caller's
 * "title".
 */
public class ChoosePayPwActivity extends SetJiaoyiPwActivity {

    @Override
    protected void initView() {
        super.initView();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            BaseTitleother.tx_title.setText(title);
        }
    }
}
