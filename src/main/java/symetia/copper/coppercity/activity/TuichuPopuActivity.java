/*
 * Full-screen prompt with a single button. Tapping it removes the stored user values from the
 * app's SharedPreferences wrapper and opens LoginActivity. tuichu deletes the keys first, then
 * calls ActivityManage.clear, starts the login screen with login_flag "0" and finishes itself.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.utils.SharedPreferences;

/**
 * 退出登录弹出框
 */

public class TuichuPopuActivity extends BaseActivity {

	private TextView tx_know;// 知道了

	@Override
	protected void initView() {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tuichu_popu);
	}

	@Override
	void initData() {
		// The button is the only way out that tuichu handles. Nothing else in this screen triggers
		// it.
		tx_know = (TextView) findViewById(R.id.tx_know);
		tx_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tuichu();
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	private void tuichu(){
		// Removes exactly the twenty keys listed here: token, profile, region, verification,
		// balance and setting flags. A key stored elsewhere but not named here survives.
		SharedPreferences.getInstance().remove("user_token");//token
        SharedPreferences.getInstance().remove("mobile");//手机号码
        SharedPreferences.getInstance().remove("nickname");
        SharedPreferences.getInstance().remove("realname");
        SharedPreferences.getInstance().remove("avatar");
        SharedPreferences.getInstance().remove("idcard");
        SharedPreferences.getInstance().remove("pro");
        SharedPreferences.getInstance().remove("city");
        SharedPreferences.getInstance().remove("area");
        SharedPreferences.getInstance().remove("is_chengchi");
        SharedPreferences.getInstance().remove("vip");
        SharedPreferences.getInstance().remove("avatar_verify");
        SharedPreferences.getInstance().remove("idcard_verify");
        SharedPreferences.getInstance().remove("is_payment_pw");
        SharedPreferences.getInstance().remove("cash");
        SharedPreferences.getInstance().remove("tongban");
        SharedPreferences.getInstance().remove("tongpai");
        SharedPreferences.getInstance().remove("isOpenShoushi");
        SharedPreferences.getInstance().remove("isOpenStart");
        SharedPreferences.getInstance().remove("is_read");
        // Passes the string "0" as login_flag to LoginActivity.
        Intent intent = new Intent(TuichuPopuActivity.this, LoginActivity.class);
        intent.putExtra("login_flag", "0");
        // ActivityManage.clear runs before the login screen is started. finish() comes last, after
        // startActivity.
        ActivityManage.clear();
        startActivity(intent);
        finish();
	}
}
