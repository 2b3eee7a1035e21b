/*
 * A confirmation screen shown after a successful submission. The text button on the right of its
 * title bar closes it, and initData has nothing to load.
 */
package symetia.copper.coppercity.activity;

import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class XianXiaSucActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.xianxia_succ);
        BaseTitleother.setTitle(this,true,"提交成功","完成");
        // The listener is attached to BaseTitleother's static other_title, which is reached
        // through the class rather than by a view lookup.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    void initData() {
    }
}
