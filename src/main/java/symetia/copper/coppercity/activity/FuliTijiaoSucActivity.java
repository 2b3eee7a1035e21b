package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Shown after a welfare form is sent. It broadcasts "action.tijiao", which turns the open
 * FuliDetailsActivity's button into 待审核; 完成 closes it.
 */
public class FuliTijiaoSucActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.fuli_tijiao_suc);
        BaseTitleother.setTitle(this, true, "提交成功", "完成");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    void initData() {
        sendBroadcast(new Intent("action.tijiao"));
    }
}
