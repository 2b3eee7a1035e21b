/*
 * Lets the user draw an unlock pattern twice and saves it once both drawings match. Each finished
 * drawing from the LockPatternView listener reaches onPatternDetected. The first valid drawing is
 * kept in mFristPattern, and the second is copied into mChosenPattern and compared with it.
 * updateStage moves mUiStage along and sets the header text, input state and display mode. On a
 * match the pattern is saved, two preference flags are set, and the next screen is chosen from the
 * "show_title" extra. The stage ordinal and the first drawing survive recreation through the
 * saved-instance Bundle.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.setshoushi.LockPatternUtils;
import symetia.copper.coppercity.setshoushi.LockPatternView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class HowToUseActivity extends Activity{

 private LockPatternView mLockPatternView;
    private TextView mHeaderText;
    /**
     * Holds the confirming drawing. It is replaced on every confirm attempt and is the list that
     * gets saved.
     */
    protected List<LockPatternView.Cell> mChosenPattern = new ArrayList<>();
    /**
     * Stays empty until a drawing of at least four cells is made in the Introduction stage.
     * Whether it is empty decides where ChoiceTooShort falls back to.
     */
    protected List<LockPatternView.Cell> mFristPattern = new ArrayList<>();

    private static final String KEY_UI_STAGE = "uiStage";
    private static final String KEY_PATTERN_CHOICE = "chosenPattern";

    private Toast mToast;
    private ImageView img_del;
    private RelativeLayout main_background;


    /**
     * Each stage carries a header string resource and whether drawing is allowed. updateStage
     * reads only patternEnabled and writes its own header text. The ordinal is what gets saved, so
     * reordering the constants changes how saved state restores.
     */
    enum Stage {

        Introduction(R.string.lockpattern_recording_intro_header, true),
        ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, true),
        FirstChoiceValid(R.string.lockpattern_pattern_entered_header, true),
        NeedToConfirm(R.string.lockpattern_need_to_confirm, true),
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false);

        Stage(int headerMessage,
              boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final boolean patternEnabled;
    }

    /**
     * onPatternDetected branches on this value to decide whether a drawing is a first attempt or a
     * confirmation.
     */
    private Stage mUiStage = Stage.Introduction;


    /**
     * Posted with a delay after a short or wrong drawing. It is cancelled whenever a new drawing
     * starts or the view clears itself.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.login_color));
        }
        setContentView(R.layout.gesturepassword_create_use);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // After setContentView, the first child of the content frame is made to fit system
            // windows so the layout sits below the coloured status bar.
            ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }

        BaseTitleother.setTitle(this, true, "创建手势密码", "");
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text_use);
        img_del=(ImageView)findViewById(R.id.img_del);
        main_background=(RelativeLayout)findViewById(R.id.main_background);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview_use);
        LittleActivityManage.add(this);

        // A "show_title" value of "1" shows the background layout and hides the close icon; any
        // other value does the reverse. The extra is dereferenced directly, so the launching
        // intent must carry it.
        if(getIntent().getStringExtra("show_title").equals("1")){
            main_background.setVisibility(View.VISIBLE);
            img_del.setVisibility(View.GONE);
        }else{
            img_del.setVisibility(View.VISIBLE);
            main_background.setVisibility(View.GONE);
        }
        // The close icon leaves for LablePopuActivity without saving anything.
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HowToUseActivity.this, LablePopuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mLockPatternView.setTactileFeedbackEnabled(true);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);



        // 恢复之前保存的界面状态
        if (savedInstanceState == null) {
            Log.e(">>>>>>>>>>>>>>>>>>>>>>","保存的状态为空:"+savedInstanceState);

        } else {

            // The stored int indexes Stage.values(); for example, 3 restores NeedToConfirm.
            // updateStage then re-applies the header and input state for that stage.
            final String patternString = savedInstanceState.getString(KEY_PATTERN_CHOICE);
            Log.e(">>>>>>>>>>>>>>>>>>>>>>","获取保存的状态:"+patternString);

            if (patternString != null) {
                mFristPattern.addAll(LockPatternUtils.stringToPattern(patternString));
            }
            Log.e(">>>>>>>>>>>>>>>>>>>>>>","获取保存的状态:"+savedInstanceState.getInt(KEY_UI_STAGE));
            updateStage(Stage.values()[savedInstanceState.getInt(KEY_UI_STAGE)]);
        }

    }


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(">>>>>>>>>>>>>>>>>>", "保存界面mUiStage.ordinal():"+mUiStage.ordinal());
        outState.putInt(KEY_UI_STAGE, mUiStage.ordinal());
        if (mFristPattern != null) {
            outState.putString(KEY_PATTERN_CHOICE,
                    LockPatternUtils.patternToString(mFristPattern));
        }
    }

    /**
     * Sets mUiStage and the header, then input and display mode for the passed stage. For
     * ChoiceTooShort, mUiStage is redirected at once: with no first drawing it becomes
     * Introduction, otherwise NeedToConfirm. That way the next drawing is still treated as a first
     * attempt or a confirmation, while the switch below still acts on ChoiceTooShort.
     */
    private void updateStage(Stage stage) {

        mUiStage = stage;

        if (stage == Stage.ChoiceTooShort) {//连接的点数不够
            mHeaderText.setText("至少连接4个点，请重试");
            if(mFristPattern.size() == 0){//重新绘制一次
                mUiStage = Stage.Introduction;
            }else{//已记录第一次的值
                mUiStage = Stage.NeedToConfirm;
            }
        } else if(stage == Stage.ConfirmWrong){
            mHeaderText.setText("与上次输入不一致，请重试");
            
        }else{//正常输入的状态
            mHeaderText.setText("请再次绘制解锁图案");
        }



        // This reads the passed stage, not mUiStage. ChoiceTooShort therefore keeps input enabled
        // even after the redirect.
        if (stage.patternEnabled) {
            mLockPatternView.enableInput();
        } else {
            mLockPatternView.disableInput();
        }

        // Resetting to Correct before the switch means only ChoiceTooShort and ConfirmWrong end in
        // Wrong mode.
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

        switch (stage) {
            case Introduction:

                break;
            case ChoiceTooShort:
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case FirstChoiceValid:

                break;
            case NeedToConfirm:
                // Wipes the first drawing from view at once so the user can redraw for
                // confirmation.
                mLockPatternView.clearPattern();
                break;
            case ConfirmWrong:
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            // ChoiceConfirmed has patternEnabled false, so input is already disabled when saving
            // starts.
            case ChoiceConfirmed:
                saveChosenPatternAndFinish();
                break;
        }
    }


    // 密码校验失败 的时候 显示错误的样式2秒  在改成正常样式

    private void postClearPatternRunnable() {
        // Removing before posting keeps one pending clear at most. Repeated errors restart the
        // 2000 ms delay instead of stacking clears.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    // 保存密码 并删除当前界面
    private void saveChosenPatternAndFinish() {

        // From the listener this is reached only after mChosenPattern equalled mFristPattern, so
        // either drawing would give the same result.
        MyApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
        SharedPreferences.getInstance().putString("isOpenShoushi", "1");
        SharedPreferences.getInstance().putString("isOpenStart", "1");
        showToast("手势密码设置成功");

        // With "1", one intent carrying action "action.how" is both broadcast and used to start
        // SetShoshiActivity; otherwise LablePopuActivity starts. The managed activities are
        // cleared only after the next screen is started.
        if(getIntent().getStringExtra("show_title").equals("1")){
            Intent intent = new Intent(HowToUseActivity.this, SetShoshiActivity.class);
            intent.setAction("action.how");
            HowToUseActivity.this.sendBroadcast(intent);
            startActivity(intent);
        }else{
            Intent intent = new Intent(HowToUseActivity.this, LablePopuActivity.class);
            startActivity(intent);
        }
        LittleActivityManage.clear();
        finish();

    }
    /**
     * Reusing one Toast lets a new message replace the one on screen instead of queuing behind it.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }

        mToast.show();
    }


    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener
            = new LockPatternView.OnPatternListener() {

            //开始绘制手势 (User has started a pattern)
        public void onPatternStart() {
            // Cancels any pending delayed clear so an earlier error cannot wipe the drawing now in
            // progress.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();

        }

            //清除手势密码
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

            // 手势绘制完成后校验点数和两次输入
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if(pattern !=null){
                Log.e(">>>>>>>>>>>>>>>>>>>>>>","sdas"+pattern.toString()+ "mUiStagez:" + String.valueOf(mUiStage));
                Log.e(">>>>>>>>>>>>>>>>>>>>>>","ddea "+pattern.size() + "mUiStagez:" + String.valueOf(mUiStage));

                // The length check runs first, so fewer than four cells goes to ChoiceTooShort in
                // every stage. For example, 3 cells during NeedToConfirm, with a first drawing
                // recorded, leaves mUiStage at NeedToConfirm.
                if(pattern.size() < 4){
                    updateStage(Stage.ChoiceTooShort);
                }else if(mUiStage == Stage.NeedToConfirm){
                    mChosenPattern.clear();
                    mChosenPattern.addAll(pattern);
                    Log.e("defraaas2", "第一次result = " + mFristPattern);
                    Log.e("defraaas3", "第一次result = " + mChosenPattern);
                    Log.e("defraaas4", "第一次result = " + mChosenPattern.get(0).equals(mFristPattern));

                    // List equality compares cells pairwise in drawing order. The same cells drawn
                    // in a different order do not match.
                    if(mChosenPattern.equals(mFristPattern)){// 第二次密码与第一次相同
                            saveChosenPatternAndFinish();
                    }else{
                        updateStage(Stage.ConfirmWrong);
                        // updateStage leaves mUiStage at ConfirmWrong. Setting it back keeps the
                        // next drawing a confirmation against the retained first drawing.
                        mUiStage = Stage.NeedToConfirm;
                    }
                }else if(mUiStage == Stage.Introduction && pattern.size() > 3){
                    // 记录第一次的手势密码
                    mFristPattern.addAll(pattern);
                    Log.e(">>>>>>>>>>>>>>>>>>>>>>","第一次输入绘制的手势密码result = " + pattern.toString() + "mUiStagez:" + String.valueOf(mUiStage));
                    // A drawing that arrives in any stage other than NeedToConfirm or Introduction
                    // matches no branch and has no effect.
                    updateStage(Stage.NeedToConfirm);
                }
            }

        }

        // Cell additions are ignored; the header changes only when a drawing starts and when it
        // ends.
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {
            mHeaderText.setText(R.string.lockpattern_recording_inprogress);
        }
    };
}
