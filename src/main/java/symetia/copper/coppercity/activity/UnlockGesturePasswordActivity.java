/*
 * Gates entry with the saved gesture pattern. The lock view's listener checks each drawn pattern
 * against the application's stored pattern and, on a match, routes by the "shoushi_come" extra.
 * Wrong patterns of at least four cells count toward a limit of five; reaching it stores an error
 * flag and opens ErrorActivity, and a later failure locks input for about thirty seconds. The
 * forget link opens a popup whose password is posted to the server. MethodCallBack keeps the raw
 * reply in moneyBean while parsing, then reads it in onResponse to clear the lock and route the
 * same way.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.setshoushi.LockPatternView;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class UnlockGesturePasswordActivity extends BaseActivity{
	private Handler mHandler = new Handler();
	private CountDownTimer mCountdownTimer = null;
	/**
	 * Counts failed patterns of four or more cells; apart from its initial value it is reset only
	 * in the lockout timer's onFinish.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private TextView mHeadTextView;
	private Animation mShakeAnim;
	private Toast mToast;
	private LockPatternView mLockPatternView;
	private TextView gesturepwd_unlock_forget;
	private TextView tx_old_ps;

	SelectPicPopupWindow menuWindow;
	/**
	 * Keeps a single Toast and changes its text, so quick repeated messages replace each other
	 * instead of queueing.
	 */
	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}

		mToast.show();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.gesturepassword_unlock);
		ActivityManage.add(this);//添加到管理中心
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		tx_old_ps = (TextView) findViewById(R.id.tx_old_ps);
		gesturepwd_unlock_forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		// The "error_shoushi" flag is written after the fifth counted failure and is kept in
		// preferences, so while it stays "1" every start of this activity opens ErrorActivity
		// again.
		if(SharedPreferences.getInstance().getString("error_shoushi","").equals("1")){
			Intent intent  = new Intent(UnlockGesturePasswordActivity.this, ErrorActivity.class);
			startActivity(intent);
		}

		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		// When "shoushi_come" is "1" the tx_old_ps view is hidden; any other value shows it.
		if(getIntent().getStringExtra("shoushi_come").equals("1")){
			tx_old_ps.setVisibility(View.GONE);
		}else {
			tx_old_ps.setVisibility(View.VISIBLE);
		}
		gesturepwd_unlock_forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(UnlockGesturePasswordActivity.this);
				//显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.gesturepwd_root), Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置

			}
		});
	}

	@Override
	void initData() {
	}


	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否设置过手势密码
		if (!MyApplication.getInstance().getLockPatternUtils()
				.savedPatternExists()) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
		// Drops a pending lockout so it cannot run against this activity's views after
		// destruction.
		mHandler.removeCallbacks(attemptLockout);
	}

	/**
	 * Posted on the lock view two seconds after a wrong attempt that does not trigger lockout;
	 * onPatternStart and onPatternCleared remove it so a new drawing is not wiped mid-stroke.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			// On a match, "1" opens MainActivity; "2" removes the saved pattern and isOpenStart
			// and broadcasts action.guanbi without an extra; any other value removes them too and
			// opens HowToUseActivity with show_title "1". Every branch finishes the activity.
			if (MyApplication.getInstance().getLockPatternUtils()
					.checkPattern(pattern)) {
				mLockPatternView
						.setDisplayMode(LockPatternView.DisplayMode.Correct);
				if(getIntent().getStringExtra("shoushi_come").equals("1")){

					Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainActivity.class);
					startActivity(intent);
				}else if(getIntent().getStringExtra("shoushi_come").equals("2")){
					MyApplication.getInstance().getLockPatternUtils().clearLock();
					SharedPreferences.getInstance().remove("isOpenStart");
					Intent intent  = new Intent();
					intent.setAction("action.guanbi");
					sendBroadcast(intent);
					finish();
				}else {
					MyApplication.getInstance().getLockPatternUtils().clearLock();
					SharedPreferences.getInstance().remove("isOpenStart");
					Intent intent = new Intent(UnlockGesturePasswordActivity.this, HowToUseActivity.class);
					intent.putExtra("show_title","1");
					startActivity(intent);
				}
				;
				finish();
			} else {
				mLockPatternView
						.setDisplayMode(LockPatternView.DisplayMode.Wrong);

				// Shorter patterns only show a toast and never raise the failure count.
				if (pattern.size() >= 4) {

					mFailedPatternAttemptsSinceLastTimeout++;
					// Example: after the third counted failure retry is 2 and the header reports
					// two more tries. At the fifth retry is 0, so the flag is stored,
					// ErrorActivity starts and the return skips the delayed clear. A sixth counted
					// failure gives -1, leaves the header as it was and falls through to the
					// lockout.
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0) {
						if (retry == 0){
							SharedPreferences.getInstance().putString("error_shoushi","1");
							Intent intent = new Intent(UnlockGesturePasswordActivity.this,ErrorActivity.class);
							startActivity(intent);
							return;
						}
						mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
				} else {
					showToast("输入长度不够，请重试");
				}

				// The count reaches five or more here only after the fifth failure has returned
				// early, for example through a short pattern or a sixth counted failure, which
				// then schedules the lockout instead of a plain clear.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					mHandler.postDelayed(attemptLockout, 2000);
				} else {
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {

		}
	};

	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// Runs 30001 ms with 1000 ms ticks. secondsRemaining is millisUntilFinished/1000 - 1,
			// so the header is reset once fewer than 2000 ms remain; for example 1500 ms gives 1 -
			// 1 = 0. onFinish re-enables the view and zeroes the counter, allowing five fresh
			// attempts.
			mCountdownTimer = new CountDownTimer(
					30001L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining <= 0) {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}

				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	/**
	 * Wraps the typed password as {"password": pw} and sends it through LazyRequest.requestukAes
	 * with the flag true. The reply goes to a MethodCallBack, which passes its loading text to
	 * DialogCallback.
	 */
	private void yanzheng(String pw){
		org.json.JSONObject paramsContent = new org.json.JSONObject();

		try {
			paramsContent.put("password",pw);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LazyRequest.requestukAes(
				paramsContent,
				"https://www.app.example/api/device/check_password", true,
				new MethodCallBack<RequestInfo>(UnlockGesturePasswordActivity.this, RequestInfo.class),
				UnlockGesturePasswordActivity.this);
	}
	/**
	 * 自定义选择
	 */
	class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;
		private ListView list;
		private TextView tx_cancle,tx_ensure;
		private EditText ed_input_pw;

		/**
		 * Builds a full-screen, focusable popup from input_pw_popu so the EditText can take
		 * keyboard input. Cancel dismisses it; ensure rejects an empty entry with a toast and
		 * otherwise calls yanzheng.
		 */
		public SelectPicPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.input_pw_popu,
					null);

			tx_cancle = (TextView) mMenuView
					.findViewById(R.id.tx_cancle);
			tx_ensure = (TextView) mMenuView
					.findViewById(R.id.tx_ensure);
			ed_input_pw = (EditText) mMenuView
					.findViewById(R.id.ed_input_pw);
			tx_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			tx_ensure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(ed_input_pw.getText().toString().isEmpty()){
						showToast("请输入密码");
					}else {
						yanzheng(ed_input_pw.getText().toString());
					}
				}
			});

			setContentView(mMenuView);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			ColorDrawable dw1 = new ColorDrawable(-1342177280);
			setBackgroundDrawable(dw1);

		}

	}



	/**
	 * Written in parseNetworkResponse and read in onResponse, so parsing must run first. It holds
	 * the whole parsed reply, not the typed result T.
	 */
	JSONObject moneyBean;
	public class MethodCallBack<T> extends DialogCallback<T> {

		public MethodCallBack(Activity activity, Class<T> clazz) {
			super(activity, clazz, "正在加载....");
		}
		@Override
		public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
			try {
				// Only replies with is_encrypt false are acted on. Their "body" string is parsed
				// again as JSON, and success false shows the server's msg. Any exception is only
				// printed and the popup stays open.
				boolean booleanValue = moneyBean.getBoolean("is_encrypt");
				if (booleanValue == false) {
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(moneyBean.getString("body"));
					if (json.getBoolean("success") == false) {
						Toast.makeText(UnlockGesturePasswordActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}else {
						menuWindow.dismiss();
						// A server-verified password clears the forgotten pattern. Here "3" opens
						// HowToUseActivity, and any value other than "1" or "3" broadcasts with a
						// guanbi extra.
						MyApplication.getInstance().getLockPatternUtils().clearLock();
						SharedPreferences.getInstance().remove("isOpenStart");
						if(getIntent().getStringExtra("shoushi_come").equals("1")){
							Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainActivity.class);
							startActivity(intent);
						}else if(getIntent().getStringExtra("shoushi_come").equals("3")){
							Intent intent = new Intent(UnlockGesturePasswordActivity.this, HowToUseActivity.class);
							intent.putExtra("show_title","1");
							startActivity(intent);
						}else {
							Intent in = new Intent();
							in.putExtra("guanbi","1");
							in.setAction("action.guanbi");
							sendBroadcast(in);
						}

						// Each successful branch ends here, so the activity closes after routing
						// or broadcasting.
						UnlockGesturePasswordActivity.this.finish();

					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public T parseNetworkResponse(Response response) {

			try {
				// The body text is read into moneyBean before the superclass parses the same
				// response. An empty body returns null without calling the superclass, and parse
				// errors are swallowed before super is still called.
				String responseData = response.body().string();
				if (TextUtils.isEmpty(responseData)) {
					return null;
				}
				moneyBean = JSON.parseObject(responseData);
			}catch (Exception e){
			}
			return super.parseNetworkResponse(response);
		}
	}
}
