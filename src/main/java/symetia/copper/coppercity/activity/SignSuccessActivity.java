/*
 * Sign-in success dialog built on BaseSignSuccessActivity, with sign_success as its content layout
 * resource. After the first layout pass, the ribbon is placed just above the dialog container and
 * the close button near its top-right corner. initData shows a reward tip with the sign task
 * count, and the detail view opens TaskActivity.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.UiUtil;

public class SignSuccessActivity extends BaseSignSuccessActivity {

    private TextView mRewardTaskTipView;

    @Override
    protected int getContentViewResource() {
        return R.layout.sign_success;
    }

    @Override
    protected void initView() {
        super.initView();
        // Bound after super.initView so that initData can fill it later.
        mRewardTaskTipView = (TextView) findViewById(R.id.reward_task_tip);

        // Positions are known only after layout. The listener removes itself on the first call, so
        // the repositioning runs once.
        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UiUtil.removeGlobalLayoutListener(dialogContainer, this);

                int[] location = new int[2];
                dialogContainer.getLocationInWindow(location);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRibbon.getLayoutParams();
                // Places the ribbon's bottom edge on the dialog's top edge: a dialog top at y=400
                // with a 120 px ribbon gives a top margin of 280.
                lp.topMargin = location[1] - lp.height;
                mRibbon.setLayoutParams(lp);

                FrameLayout.LayoutParams lp_close = (FrameLayout.LayoutParams) mCloseContainer.getLayoutParams();
                // 15 dp is converted to pixels; at density 2 that is 30 px. The close button then
                // sits 30 px below the ribbon top and 30 px left of the dialog's right edge.
                lp_close.topMargin = (int) (lp.topMargin + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                lp_close.leftMargin = (int) (location[0] + dialogContainer.getMeasuredWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                mCloseContainer.setLayoutParams(lp_close);
            }
        });

        findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the task screen and finishes this dialog so it is not returned to.
                Intent i = new Intent(SignSuccessActivity.this, TaskActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    void initData() {
        super.initData();
        // Without a sign response the tip shows 0 tasks instead of throwing.
        mRewardTaskTipView.setText(getString(R.string.tip_for_sign_success_with_reward, mSignResposne != null ? mSignResposne.getSignTaskCount() : 0));
    }
}
