/*
 * Shows a full-screen splash, waits 2.5 seconds, then asks the server for version info and decides
 * where to go. parseNetworkResponse stores the raw reply in updateBean and onResponse reads it, so
 * onResponse needs the parse step to have run first. A newer server version hands control to
 * UpdateManege. Otherwise the user is routed to the guide, gesture unlock, main or login screen,
 * mostly through delayed messages on mHandler. onDestroy clears both handlers so nothing pending
 * fires after the screen is gone.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.update.UpdateManege;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class SplashActivity extends BaseActivity
{
 	/**
 	 * Message codes read by mHandler; each one opens a screen and finishes the splash.
 	 */
 	private static final int SWITCH_MAINACTIVITY = 1000;
 	private static final int SWITCH_GUIDACTIVITY = 1001;
 	private static final int SWITCH_LOGIN = 1002;
    /**
     * The app's own preferences wrapper, used here only for user_token;
     * SharedPreferences.getInstance() is used for the other keys.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Set in parseNetworkResponse and read in onResponse.
     */
    JSONObject updateBean;

    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    /**
     * Preference file and key read by isFirstEnter.
     */
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        sharedPreferences = new SharedPreferences();
        intent_get = getIntent();
        // Any message on mHandler1 starts the version request, so this delay is the minimum time
        // the splash shows.
        mHandler1.sendEmptyMessageDelayed(1,2500);
    }

    @Override
    void initData() {

    }

    @Override
    protected void onDestroy() {
        // Drops the pending version request and any scheduled navigation so neither runs after
        // destroy.
        mHandler1.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public Handler mHandler1 = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            getBanben();
        };
    };
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			Intent mIntent = new Intent();
			switch (msg.what) {

			case SWITCH_MAINACTIVITY:
				mIntent.setClass(SplashActivity.this, MainActivity.class);
				SplashActivity.this.startActivity(mIntent);
                finish();
				break;
			case SWITCH_GUIDACTIVITY:

				Intent mIntent1 = new Intent();
				mIntent1.setClass(SplashActivity.this, GuideActivity.class);
				SplashActivity.this.startActivity(mIntent1);
					finish();
					break;
			case SWITCH_LOGIN:
				Intent mIntent2 = new Intent();
				mIntent2.setClass(SplashActivity.this, LoginActivity.class);
				mIntent2.putExtra("login_flag", "0");
                SplashActivity.this.startActivity(mIntent2);
					finish();
	               break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

    private Intent intent_get;


	/**
	 * 是否是第一次进入app
	 */
	private boolean isFirstEnter(Context context, String className) {
		// Returns false for a null context or a null or empty class name. Otherwise it returns
		// true unless the stored value is "false" in any case, so a missing key counts as first
		// entry. className is only checked, never used as a key.
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;

		android.content.SharedPreferences mPreferences = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		String mResultStr = mPreferences.getString(KEY_GUIDE_ACTIVITY, "");
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;

	}
	protected void requestPermission() {
		// BASE is API level 1, so this branch matches on every device; both branches open the
		// system Settings screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
		}

	}
	private void getBanben() {
		org.json.JSONObject paramsContent = new org.json.JSONObject();
		try {
			// The request body is {"type": 2}.
			paramsContent.put("type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LazyRequest.requestukAes(paramsContent, "https://app.example/api/version/index",false,
				new updateMethodCallBack<RequestInfo>(RequestInfo.class), this);
	}
    public class updateMethodCallBack<T> extends JsonCallback<T> {

        public updateMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // A reply that arrives after the user left the splash opens nothing.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Only a reply with is_encrypt false is handled; for any other reply no screen is
            // scheduled.
            boolean is_encrypt_ = updateBean.getBoolean("is_encrypt");
            if(!is_encrypt_)
            {
            try {

            JSONObject response1 = JSON.parseObject(updateBean.getString("body"));
            // A failed reply shows the server's msg and schedules no navigation.
            if(response1.getBoolean("success")!=true){
                Toast.makeText(SplashActivity.this, response1.getString("msg"), Toast.LENGTH_SHORT).show();
            }
            else {
                JSONObject json = JSON.parseObject(response1.getString("data"));
                // Non-empty data goes through the version check; empty data skips it and routes
                // after 2000 ms with no guide check.
                if(!json.isEmpty()) {
                    String vercode = json.getString("name");
                    UpdateManege updateManege = new UpdateManege(SplashActivity.this, json.getString("url"));
                    SharedPreferences.getInstance().putString("qq", json.getString("qq"));
                    MyApplication mApplication = MyApplication.getInstance();
                    // Version names are compared part by part as numbers, e.g. "2.1.15" is
                    // older than "2.2.0". A non-numeric name throws and is caught below, with no
                    // navigation.
                    if (MyApplication.compareVersionNames(MyApplication.getAppVersionName(SplashActivity.this), vercode) < 0) {
                        // An update is offered here instead of navigating.
                        updateManege.checkUpdateInfo(SplashActivity.this, "0",-1);
                    }
                    else
                    {
                        boolean mFirst = isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName());
                        if(mFirst){

                            // A first entry opens the guide after 2 seconds.
                            mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 2000);

                        }else{
                            String isOpenStart = SharedPreferences.getInstance().getString("isOpenStart","");
                            // When isOpenStart is "1", the gesture unlock screen opens at once
                            // with shoushi_come set to "1".
                            if(isOpenStart.equals("1")){
                                Intent in = new Intent(SplashActivity.this,
                                        UnlockGesturePasswordActivity.class);
                                in.putExtra("shoushi_come", "1");
                                startActivity(in);
                                finish();
                            }
                            else {
                                // A stored token leads to the main screen and no token leads to
                                // login, both after 10 ms.
                                if (!sharedPreferences.getString("user_token", "").isEmpty()) {

                                    mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 10);

                                } else {

                                    mHandler.sendEmptyMessageDelayed(SWITCH_LOGIN, 10);


                                }
                            }
                        }			    }

                }
                else
                {
                    String isOpenStart = SharedPreferences.getInstance().getString("isOpenStart","");
                    if(isOpenStart.equals("1")){
                        Intent in = new Intent(SplashActivity.this,
                                UnlockGesturePasswordActivity.class);
                        in.putExtra("shoushi_come", "1");
                        startActivity(in);
                        finish();
                    }
                    else {
                        if (!sharedPreferences.getString("user_token", "").isEmpty()) {

                            mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2000);

                        } else {

                            mHandler.sendEmptyMessageDelayed(SWITCH_LOGIN, 2000);


                        }
                    }
                }
            }
            }
            catch(Exception e)
            {
            e.printStackTrace();
            }
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // No screen is scheduled on error, so the splash stays open.
            Toast.makeText(SplashActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
            String result = response.body().string();
            // An empty body returns null and leaves updateBean as it was. Parse failures are
            // swallowed, and the base class's parse result is returned.
            if (TextUtils.isEmpty(result))
            {
                return null;
            }
            else
            {
            updateBean = JSON.parseObject(result);

            }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
