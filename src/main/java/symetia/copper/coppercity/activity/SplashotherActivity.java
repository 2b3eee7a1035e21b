/*
 * Shows a splash ad from an ad SDK, then checks the server version and routes the user, following
 * the same decisions as the version callback in SplashActivity. On API 23 and up it first asks for
 * phone state, storage write and fine location permissions. A refusal sends the user to this app's
 * settings page and closes the splash. The ad's dismissal goes through next(), which works with
 * onPause and onResume through canJump so that the version request starts only while the screen is
 * in front. A failed ad load starts the request at once. parseNetworkResponse fills updateBean
 * before onResponse reads it, and mHandler carries the delayed navigation.
 */
package symetia.copper.coppercity.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.update.UpdateManege;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class SplashotherActivity extends Activity implements SplashADListener {

    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private SharedPreferences sharedPreferences;

    private boolean isFirstEnter(Context context, String className) {
        // Returns false for a null context or a null or empty class name. Otherwise it returns
        // true unless my_pref holds "false" in any case for guide_activity, so a missing value
        // means first entry.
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

    /**
     * Filled with the whole remaining seconds in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Cleared in onPause and set in onResume. A dismissal while resumed finds it true and calls
     * getBanben at once. A dismissal while paused only sets it, and the next onResume then sees
     * true and calls next() again, which calls getBanben.
     */
    public boolean canJump = false;

    private SplashAD splashAD;
    private ViewGroup container;
    private TextView skipView;

    /**
     * Placeholder that stays shown until onADPresent hides it.
     */
    private RelativeLayout splashHolder;
    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITCH_GUIDACTIVITY = 1001;
    private static final int SWITCH_LOGIN = 1002;
    JSONObject updateBean;
    /**
     * Same codes and targets as in SplashActivity; each case opens one screen and finishes this
     * one.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            Intent mIntent = new Intent();
            switch (msg.what) {
                case SWITCH_MAINACTIVITY:
                    mIntent.setClass(SplashotherActivity.this, MainActivity.class);
                    SplashotherActivity.this.startActivity(mIntent);
                    finish();
                    break;
                case SWITCH_GUIDACTIVITY:
                    Intent mIntent1 = new Intent();
                    mIntent1.setClass(SplashotherActivity.this, GuideActivity.class);
                    SplashotherActivity.this.startActivity(mIntent1);
                    finish();
                    break;
                case SWITCH_LOGIN:
                    Intent mIntent2 = new Intent();
                    mIntent2.setClass(SplashotherActivity.this, LoginActivity.class);
                    mIntent2.putExtra("login_flag","0");
                    SplashotherActivity.this.startActivity(mIntent2);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_othter);
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (RelativeLayout) findViewById(R.id.splash_holder);
        sharedPreferences = new SharedPreferences();
        // Below API 23, permissions are granted at install time, so the ad is fetched at once.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, container, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        }
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Each permission not yet granted is collected, so only the missing ones are requested.
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty results array passes, since the loop never runs.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, takes the else branch, which opens this
        // app's details page and closes the splash.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI points the settings screen at this app.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param container     展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // The ad reports back through the SplashADListener methods of this activity, since every
        // call here passes this as the listener.
        splashAD = new SplashAD(activity, container, skipContainer, appId, posId, adListener, fetchDelay);

    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // INVISIBLE keeps the placeholder's space, so the layout does not shift when the ad
        // appears.
        splashHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余的毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // The remaining time rounds to the nearest second: 4600 ms gives 4.6, shown as 5.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // Goes through next() so the version check waits until the screen is resumed.
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        // When no ad loads, the canJump wait is skipped and the version is checked right away.
        getBanben();

    }

    /**
     * canJump 为 true 时继续检查版本，否则先置为 true，等待下一次调用。
     */
    private void next() {
        if (canJump) {
            getBanben();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing holds back getBanben until the screen is in front again.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        // Set after the check, so the first onResume, with canJump still false, does not call
        // next().
        canJump = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the default back handling.
        System.exit(0);
    }

    private void getBanben() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The request body is {"type": 2}, sent with the same call and callback type as in
            // SplashActivity.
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
            // Only a reply with is_encrypt false is handled; for any other reply no screen is
            // scheduled.
            boolean is_encrypt_ = updateBean.getBoolean("is_encrypt");
            if(!is_encrypt_)
            {
                try {

                    JSONObject response1 = JSON.parseObject(updateBean.getString("body"));
                    // A failed reply shows the server's msg and schedules no navigation.
                    if(response1.getBoolean("success")!=true){
                        Toast.makeText(SplashotherActivity.this, response1.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONObject json = JSON.parseObject(response1.getString("data"));
                        // Non-empty data is version-checked; empty data routes after 2000 ms
                        // without the guide check.
                        if(!json.isEmpty()) {
                            String vercode = json.getString("name");
                            UpdateManege updateManege = new UpdateManege(SplashotherActivity.this, json.getString("url"));
                            SharedPreferences.getInstance().putString("qq", json.getString("qq"));
                            MyApplication mApplication = MyApplication.getInstance();
                            // Versions are compared part by part. A non-numeric name throws and is
                            // caught below, so nothing is routed.
                            String installedVersionName = MyApplication.getAppVersionName(SplashotherActivity.this);
                            if (MyApplication.compareVersionNames(installedVersionName, vercode) < 0) {
                                // An update is offered here instead of navigating.
                                updateManege.checkUpdateInfo(SplashotherActivity.this, "0",-1);
                            }
                            else
                            {
                                boolean mFirst = isFirstEnter(SplashotherActivity.this, SplashotherActivity.this.getClass().getName());
                                if(mFirst){

                                    // A first entry opens the guide after 2 seconds.
                                    mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 2000);

                                }else{
                                    String isOpenStart = SharedPreferences.getInstance().getString("isOpenStart","");
                                    // When isOpenStart is "1", the gesture unlock screen opens at
                                    // once with shoushi_come set to "1".
                                    if(isOpenStart.equals("1")){
                                        Intent in = new Intent(SplashotherActivity.this,
                                                UnlockGesturePasswordActivity.class);
                                        in.putExtra("shoushi_come", "1");
                                        startActivity(in);
                                        finish();
                                    }
                                    else {
                                        // A stored token leads to the main screen and no token
                                        // leads to login, both after 10 ms.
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
                                Intent in = new Intent(SplashotherActivity.this,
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
            Toast.makeText(SplashotherActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                // The raw reply is printed to standard output.
                System.out.println("KLOG--------------："+result);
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
