/*
 * Shows the screen for binding a Bitcoin wallet: initView sets the layout and a titled header with
 * a back control, and initData loads nothing.
 */
package symetia.copper.coppercity.activity;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class BangdingBtActivity extends BaseActivity {
         @Override
    protected void initView() {
        setContentView(R.layout.bangding_bt);
        //标题
        BaseTitleother.setTitle(this, true, "绑定比特钱包", "");


    }

    @Override
    void initData() {
    }
}
