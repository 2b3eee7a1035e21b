/*
 * Shows only the weihu layout. initData has nothing to load, so it is empty.
 */
package symetia.copper.coppercity.activity;

import symetia.copper.coppercity.R;

public class WeihuActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.weihu);
    }

    @Override
    void initData() {
    }
}
