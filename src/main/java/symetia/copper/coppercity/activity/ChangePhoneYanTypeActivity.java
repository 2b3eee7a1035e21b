package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Chooses how the phone change is verified: an SMS to the old number (ChangePoneOldActivity) or,
 * when the old number is gone, the bank card and face check (YanZhenBankCardActivity).
 */
public class ChangePhoneYanTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_phone_yan_type);
        // Closed with the rest of the phone change by NewYanzhenMaActivity.
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "修改手机号", "");
    }

    @Override
    void initData() {
        findViewById(R.id.ll_yan_phone).setOnClickListener(this);
        findViewById(R.id.ll_yan_bank).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_yan_phone) {
            startActivity(new Intent(this, ChangePoneOldActivity.class));
        } else {
            startActivity(new Intent(this, YanZhenBankCardActivity.class));
        }
    }
}
