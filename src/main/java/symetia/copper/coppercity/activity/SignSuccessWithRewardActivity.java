/*
 * Shows a sign-in success dialog with two reward tips, places the ribbon and close button against
 * the dialog once its first layout is done, and opens the detail screen on request. Every finish()
 * also starts SignSuccessActivity with the same sign response when one exists, so closing this
 * screen hands over to that one.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.UiUtil;

public class SignSuccessWithRewardActivity extends BaseSignSuccessActivity{
    private TextView mRewardTaskTipView;
    private TextView mRewardTongbanTipView;

    @Override
    protected int getContentViewResource() {
        return R.layout.sign_success_with_reward;
    }

    @Override
    protected void initView() {
        // Runs first because the listener below reads dialogContainer, mRibbon and
        // mCloseContainer, none of which this class assigns.
        super.initView();
        mRewardTaskTipView = (TextView) this.findViewById(R.id.reward_task_tip);
        mRewardTongbanTipView = (TextView) this.findViewById(R.id.reward_tongban_tip);

        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // setLayoutParams below requests a new layout pass, so the listener removes itself
                // to run only once.
                UiUtil.removeGlobalLayoutListener(dialogContainer, this);
                int[] location = new int[2];
                dialogContainer.getLocationInWindow(location);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRibbon.getLayoutParams();
                // The ribbon top sits two thirds of its height plus 10dp above the dialog top;
                // e.g. dialog top 600px, ribbon height 300px, density 3: 600 - 200 - 30 = 370.
                lp.topMargin = (int) (location[1] - lp.height * 2 / 3 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                mRibbon.setLayoutParams(lp);
                FrameLayout.LayoutParams lp_close = (FrameLayout.LayoutParams) mCloseContainer.getLayoutParams();
                lp_close.topMargin = (int) (lp.topMargin + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                // The close button goes 15dp below the ribbon top and 15dp left of the dialog's
                // right edge; e.g. x 60, width 960, density 3: 60 + 960 - 45 = 975.
                lp_close.leftMargin = (int) (location[0] + dialogContainer.getMeasuredWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                mCloseContainer.setLayoutParams(lp_close);

            }
        });

        findViewById(R.id.detail).setOnClickListener( (v)->{
            Intent i = new Intent(this, TongbanDetailActivity.class);
            startActivity(i);
            // finish() is overridden below, so this also starts SignSuccessActivity whenever a
            // response exists.
            finish();
        });
    }

    @Override
    void initData() {
        super.initData();
        // Without a response both tips show 0.
        mRewardTaskTipView.setText(getString(R.string.tip_for_continous_sign,mSignResposne!=null?mSignResposne.getSeriesSignCount():0));
        mRewardTongbanTipView.setText(getString(R.string.formatted_tongban_count_tip,mSignResposne!=null?mSignResposne.getSeriesSignTongbanCount():0));
    }

    @Override
    public void finish() {
        if(mSignResposne!=null) {
            Intent i = new Intent(this, SignSuccessActivity.class);
            // putExtra only accepts this object because it is Serializable or Parcelable.
            i.putExtra("sign_data_response",mSignResposne);
            startActivity(i);
        }
        super.finish();
    }
}
