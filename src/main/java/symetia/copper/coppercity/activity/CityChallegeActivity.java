/*
 * Shows the city challenge layout and loads no data, since initData is empty.
 */
package symetia.copper.coppercity.activity;

import symetia.copper.coppercity.R;

public class CityChallegeActivity extends BaseActivity{
    @Override
    protected void initView() {
        setContentView(R.layout.city_challege);
    }

    @Override
    void initData() {

    }
}
