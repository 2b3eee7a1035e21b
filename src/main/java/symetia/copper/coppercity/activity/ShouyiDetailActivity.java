/*
 * Sets up the income-detail screen's layout and title. It shows the title bar's re_imge and gives
 * sub_img the rili_cala image. initData does nothing.
 */
package symetia.copper.coppercity.activity;

import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ShouYiAdapter;
import symetia.copper.coppercity.utils.BaseTitleother;

public class ShouyiDetailActivity extends BaseActivity {

    private ShouYiAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.shouyi);
        BaseTitleother.setTitle(this,true,"收益明细","");
        BaseTitleother.sub_img.setImageResource(R.mipmap.rili_cala);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);

    }

    @Override
    void initData() {

    }
}
