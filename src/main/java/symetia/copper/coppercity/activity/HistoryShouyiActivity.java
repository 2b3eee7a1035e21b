/*
 * Screen extending BaseActivity whose view and data setup hooks are both empty.
 */
package symetia.copper.coppercity.activity;

public class HistoryShouyiActivity extends BaseActivity {


    @Override
    protected void initView() {

    }

    @Override
    void initData() {

    }
}
