/*
 * Shows the dividend record screen. It sets the layout and title, then puts a calendar icon on
 * BaseTitleother's shared sub_img and makes re_imge visible; initData does nothing.
 */
package symetia.copper.coppercity.activity;

import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

public class FenhongActivity extends BaseActivity {
    @Override
    protected void initView() {

        setContentView(R.layout.fenhongmain);
        BaseTitleother.setTitle(this, true,"分红记录","");
        BaseTitleother.sub_img.setImageResource(R.mipmap.rili_cala);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);

    }

    @Override
    void initData() {

    }
}
