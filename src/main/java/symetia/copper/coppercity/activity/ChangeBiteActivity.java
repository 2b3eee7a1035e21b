/*
 * Shows the change_bite layout with its title set through BaseTitleother, and loads no data.
 */
package symetia.copper.coppercity.activity;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class ChangeBiteActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.change_bite);
        BaseTitleother.setTitle(this,true,"转到比特钱包","");
    }

    @Override
    void initData() {

    }
}
