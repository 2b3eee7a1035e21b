/*
 * Last step of adding a bank card. Its right-hand title action "完成" opens AddCarActivity, then
 * calls LittleActivityManage.clear() and finishes this screen.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;

public class CardFinishActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.card_finish);
        BaseTitleother.setTitle(this, true, "添加银行卡", "完成");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddCarActivity is started before the clear, so the new screen is launched before
                // the managed activities are cleared.
                Intent intent = new Intent(CardFinishActivity.this, AddCarActivity.class);
                startActivity(intent);
                LittleActivityManage.clear();
                CardFinishActivity.this.finish();
            }
        });
    }

    /**
     * Nothing to load; the screen's only action is wired in initView.
     */
    @Override
    void initData() {

    }
}
