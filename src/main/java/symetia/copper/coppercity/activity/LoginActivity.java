/*
 * Runs the login screen. It wires the account and password fields with clear buttons and a
 * show/hide toggle, checks that both are filled, then posts mobile, password, device id and type 2
 * through LazyRequest. The login reply is read in two steps: parseNetworkResponse keeps the raw
 * envelope in bankBean and its is_encrypt flag in isSecrect, and onResponse reads them, copies the
 * profile into SharedPreferences and registers the user id as a JPush alias. The alias callback
 * posts message 1 to mHandler, which calls firstPush, and that reply (kept in pushBean) decides
 * whether HowToUseActivity or MainActivity opens. The "action.login" receiver, registered in
 * initData and unregistered in onDestroy, opens TuichuPopuActivity.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.DateUtils;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles taps itself for the login button, the register and forget links and the eye icon; the
 * clear icons and keyboard actions get their own listeners in initData.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private TextView bnt_out_login;
    private TextView tx_resign;
    private TextView tx_forget;
    private String user_token;
    private EditText ed_ps;
    private EditText ed_user;
    private ImageView del_user;
    private ImageView del_password;
    private ProgressDialog dialog;
    private ImageView yanjin;
    private boolean isPassYan = false;
    /**
     * Counts taps on the eye icon. An odd count shows the password as plain text and an even count
     * masks it, so the count only ever grows and its parity is the state.
     */
    private int flag = 0;
    /**
     * Stays -1 until a successful login copies is_pre into it; pushMethodCallBack only compares it
     * with 1, so -1 leads to MainActivity.
     */
    private int is_first_login = -1;
    private String jg_username;
    private String jg_password;
    /**
     * Written by pushMethodCallBack.parseNetworkResponse and read by its onResponse. It is reset
     * to null before each read, so an empty push reply leaves it null.
     */
    JSONObject pushBean;
    /**
     * Written by MethodCallBack.parseNetworkResponse and read by its onResponse, the same way
     * pushBean is used for the push call.
     */
    JSONObject bankBean;
    /**
     * Filled by init() from TelephonyManager before any login can be sent, and posted as the
     * deviceid parameter.
     */
    private String uniqueId;

    /**
     * Created during field setup on the main thread, so it uses that thread's looper. Message 1
     * from the JPush alias callback therefore starts firstPush on the main thread, whatever thread
     * the callback ran on.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                firstPush();
            }
        }
    };
    /**
     * Active only between registerReceiver in initData and unregisterReceiver in onDestroy. On
     * "action.login" it opens TuichuPopuActivity as a new task; this is the same screen a
     * login_flag of "1" opens in initData.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.login")) {
                Intent intent1 = new Intent(context, TuichuPopuActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                Log.i("daagr", "vvsasfa");
            }
        }
    };

    /**
     * Builds a new spinner dialog on each call and stores it in the field. Later dismiss calls
     * always act on the newest one. The back key can cancel it, but a touch outside cannot.
     */
    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("登录中...");
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The light status bar flag exists only from API 23, so the whole block of white bar and
        // dark icons is applied on API 23 and up.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            //取消透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.white));

            //设置 System Bar 的模式，其中，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 表示 System
            // bar 字体是黑色的
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.login);
        // Runs after setContentView because the first child of the content view exists only once
        // the layout is inflated; that child, not the content view, is given fitsSystemWindows.
        if (Build.VERSION.SDK_INT >= 23) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView
                // 的第一个子 View . 预留出系统 View 的空间.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
        // Registers this activity so the back key's ActivityManage.clear() can close it together
        // with the others.
        ActivityManage.add(this);
        DateUtils.getTimeStamp();
        initData();


    }

    /**
     * Registers the receiver first, then finds the views, prefills the account and calls init() so
     * uniqueId is set before the login button can work. The text and key listeners are attached
     * last.
     */
    void initData() {
//实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.login");
        //注册广播(广播的唯一标识和过滤器)
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        bnt_out_login = (TextView) findViewById(R.id.bnt_out_login);
        tx_resign = (TextView) findViewById(R.id.tx_resign);
        tx_forget = (TextView) findViewById(R.id.tx_forget);
        ed_user = (EditText) findViewById(R.id.ed_user);

        ed_ps = (EditText) findViewById(R.id.ed_ps);
        del_user = (ImageView) findViewById(R.id.del_user);
        del_password = (ImageView) findViewById(R.id.del_password);
        // Prefills the account with the mobile saved by the last successful login and puts the
        // cursor after it.
        if (!SharedPreferences.getInstance().getString("mobile", "").isEmpty()) {
            ed_user.setText(SharedPreferences.getInstance().getString("mobile", ""));
            ed_user.setSelection(SharedPreferences.getInstance().getString("mobile", "").length());
            // Set by hand because the account TextWatcher is attached further down and never sees
            // this prefill.
            del_user.setVisibility(View.VISIBLE);
        }
        yanjin = (ImageView) findViewById(R.id.yanjin);
        bnt_out_login.setOnClickListener(this);
        tx_resign.setOnClickListener(this);
        tx_forget.setOnClickListener(this);
        yanjin.setOnClickListener(this);
        init();
        // When the launching intent carries login_flag "1", the popup opens at once, before any
        // user input.
        if (getIntent().getStringExtra("login_flag").equals("1")) {
            Intent intent1 = new Intent(this, TuichuPopuActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        }
        ed_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon in step with the field: it is visible while the field has
                // any text and gone when the field is empty.
                if (ed_user.length() > 0) {
                    del_user.setVisibility(View.VISIBLE);
                } else {
                    del_user.setVisibility(View.GONE);
                }
            }
        });

        del_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field also fires the watcher, which hides the icon; the explicit
                // GONE gives the same result directly.
                ed_user.setText(null);
                del_user.setVisibility(View.GONE);
            }
        });
        ed_ps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ed_ps.length() > 0) {
                    del_password.setVisibility(View.VISIBLE);
                } else {
                    del_password.setVisibility(View.GONE);
                }
            }
        });
        // Returning true consumes every editor action. Only NEXT does something, moving focus to
        // the password; any other action from the account field is dropped.
        ed_user.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_NEXT == actionId) {
                ed_ps.requestFocus();
            }
            return true;
        });
        ed_ps.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                // DONE on the password keyboard goes through the same checks as tapping the login
                // button.
                bnt_out_login.performClick();
            }
            return true;
        });
        del_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_ps.setText(null);
                del_password.setVisibility(View.GONE);
            }
        });
    }

    private void init() {
//实例化TelephonyManager对象
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
//获取手机唯一标识
        uniqueId = tm.getDeviceId();//获取手机唯一标示
        // Logs the device id; the empty string is appended so a null id logs as "null".
        Log.i("sddefr",uniqueId+""); }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnt_out_login:
                // Checks run in order, so each tap shows one message: both fields empty, then
                // account only, then password only. Only when both are filled is the request sent.
                if (ed_user.getText().toString().isEmpty() & ed_ps.getText().toString().isEmpty()) {
                    Toast.makeText(this, "请输入账号密码", Toast.LENGTH_SHORT).show();
                } else if (ed_user.getText().toString().isEmpty()) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                } else if (ed_ps.getText().toString().isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    sendLoing(ed_user.getText().toString(), ed_ps.getText().toString());
                }
                break;

            case R.id.yanjin:
                flag++;
                // Example: first tap, flag 1, shows plain text with the ear_01 icon; second tap,
                // flag 2, masks it again with the ear icon. Each branch puts the cursor back at
                // the end of the text.
                if (flag % 2 == 1) {
                    ed_ps.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ed_ps.setSelection(ed_ps.length());
                    yanjin.setImageResource(R.mipmap.ear_01);
                } else {
                    ed_ps.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_ps.setSelection(ed_ps.length());
                    yanjin.setImageResource(R.mipmap.ear);
                }
                break;

            case R.id.tx_forget:
                Intent intent_forget = new Intent(this, ForgetGetodeActivity.class);
                startActivity(intent_forget);
                // Finishing here removes the login screen from the back stack, so leaving the
                // forget-password screen does not return to it; the register branch below does the
                // same.
                this.finish();
                break;
            case R.id.tx_resign:
                Intent intent_resing = new Intent(this, ResignActivity.class);
                startActivity(intent_resing);
                this.finish();
                break;
        }
    }

    private String captchaURL;
    private String validateURL;

    @Override//Activity类中，按键抬起时执行的函数
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up closes every activity registered with ActivityManage and this one; the
        // event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManage.clear();
            finish();
        }

        return super.onKeyUp(keyCode, event);
    }


    /**
     * Shows the progress dialog, then builds the request body. A JSONException from put is only
     * printed, so the request still goes out with whatever fields were added. The dialog is
     * dismissed on an error path or after a successful push call.
     */
    private void sendLoing(String num, String password) {
        initDialog();
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", num);
            paramsContent.put("password", password);
            paramsContent.put("deviceid",uniqueId);
            paramsContent.put("type", 2);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Passes false to requestukAes and hands the reply to MethodCallBack, whose two overrides
        // share bankBean and isSecrect.
        LazyRequest.requestukAes(paramsContent, "https://app.example/api/login", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);

    }


    /**
     * Mirrors the envelope's is_encrypt flag for the latest login reply; when it is true,
     * onResponse skips all handling.
     */
    private boolean isSecrect;

    /**
     * Ignores the typed body given to onResponse and works from the raw envelope that
     * parseNetworkResponse saved in bankBean.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T body, Request request, @Nullable Response response) {

            if (!isSecrect) {
                try {
                    // The envelope's body field is itself a JSON string holding success, msg and
                    // data, and data is parsed again as a nested JSON string.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(bankBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {

                        //登录成功后保存用户信息
                        com.alibaba.fastjson.JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        // A missing key makes getString return null, which is stored as is. The id
                        // and charm values go through getInteger into putInt, so a missing one
                        // fails on unboxing and lands in the catch below.
                        SharedPreferences.getInstance().putString("user_token", jsonObjectData.getString("token"));
                        SharedPreferences.getInstance().putString("mobile", jsonObjectData.getString("mobile"));

                        SharedPreferences.getInstance().putInt("id", jsonObjectData.getInteger("id"));
                        SharedPreferences.getInstance().putString("nickname", jsonObjectData.getString("nickname"));
                        SharedPreferences.getInstance().putString("realname", jsonObjectData.getString("realname"));
                        SharedPreferences.getInstance().putString("avatar", jsonObjectData.getString("avatar"));
                        SharedPreferences.getInstance().putString("idcard", jsonObjectData.getString("idcard"));
                        SharedPreferences.getInstance().putString("is_chengchi", jsonObjectData.getString("is_chengchi"));
                        SharedPreferences.getInstance().putString("vip", jsonObjectData.getString("vip"));
                        SharedPreferences.getInstance().putString("pro", jsonObjectData.getString("province_name"));
                        SharedPreferences.getInstance().putString("city", jsonObjectData.getString("city_name"));
                        SharedPreferences.getInstance().putString("area", jsonObjectData.getString("area_name"));
                        SharedPreferences.getInstance().putString("cash", jsonObjectData.getString("cash"));
                        SharedPreferences.getInstance().putString("tongban", jsonObjectData.getString("tongban"));
                        SharedPreferences.getInstance().putString("tongpai", jsonObjectData.getString("tongpai"));
                        SharedPreferences.getInstance().putString("chengchi_name", jsonObjectData.getString("chengchi_name"));

                        SharedPreferences.getInstance().putString("type", jsonObjectData.getString("type"));
                        SharedPreferences.getInstance().putString("avatar_verify", jsonObjectData.getString("avatar_verify"));
                        SharedPreferences.getInstance().putString("idcard_verify", jsonObjectData.getString("idcard_verify"));
                        SharedPreferences.getInstance().putString("userInvite_count", jsonObjectData.getString("userInvite_count"));
                        SharedPreferences.getInstance().putString("is_payment_pw", jsonObjectData.getString("is_payment_pw"));
                        SharedPreferences.getInstance().putString("sign_rate", jsonObjectData.getString("sign_rate"));
                        SharedPreferences.getInstance().putString("chengchi_name", jsonObjectData.getString("chengchi_name"));

                        SharedPreferences.getInstance().putString("yesterday_income", jsonObjectData.getString("yesterday_income"));
                        SharedPreferences.getInstance().putString("tongban_draw", jsonObjectData.getString("tongban_draw"));
                        SharedPreferences.getInstance().putString("cash_draw", jsonObjectData.getString("cash_draw"));
                        SharedPreferences.getInstance().putString("near_recharge", jsonObjectData.getString("near_recharge"));
                        SharedPreferences.getInstance().putString("chengchi_id", jsonObjectData.getString("chengchi_id"));
                        SharedPreferences.getInstance().putString("service_tel", jsonObjectData.getString("service_tel"));
                        SharedPreferences.getInstance().putString("chengchi_type", jsonObjectData.getString("chengchi_type"));
                        SharedPreferences.getInstance().putString("open_privacy", jsonObjectData.getString("open_privacy"));

                        SharedPreferences.getInstance().putString("fee", jsonObjectData.getString("fee"));
                        SharedPreferences.getInstance().putString("is_withdrawal", jsonObjectData.getString("is_withdrawal"));
                        SharedPreferences.getInstance().putString("vip_id", jsonObjectData.getString("vip_id"));
                        SharedPreferences.getInstance().putString("chengchi_audit_status", jsonObjectData.getString("chengchi_audit_status"));
                        SharedPreferences.getInstance().putString("is_weixin", jsonObjectData.getString("is_weixin"));
                        SharedPreferences.getInstance().putString("btc_vip", jsonObjectData.getString("btc_vip"));
                        SharedPreferences.getInstance().putInt("charm", jsonObjectData.getInteger("charm"));
                        SharedPreferences.getInstance().putString("meilizhi", jsonObjectData.getString("meilizhi"));
                        SharedPreferences.getInstance().putString("meilizhi_rate", jsonObjectData.getString("meilizhi_rate"));

                        // is_pre goes through getInteger into an int, so it must be present;
                        // otherwise the catch shows the generic failure.
                        is_first_login = jsonObjectData.getInteger("is_pre");
                        Log.i("fsfaswe", is_first_login + "");
                        // The jg credentials are kept both in fields and in SharedPreferences.
                        jg_username = jsonObjectData.getString("jg_username");
                        jg_password = jsonObjectData.getString("jg_password");

                        SharedPreferences.getInstance().putString("jg_username", jg_username);
                        SharedPreferences.getInstance().putString("jg_password", jg_password);
                        Log.i("jukilo", jg_username + "");

                        // Login does not finish here; the dialog stays up and the flow resumes in
                        // the alias callback, then in firstPush.
                        addAlains(jsonObjectData.getInteger("id"));
                        Log.i("defrgtg", jsonObjectData.getInteger("id") + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Keeps the whole envelope for onResponse. bankBean and isSecrect are cleared
                // first, so an empty or unparsable body leaves bankBean null for onResponse.
                // Parse errors are swallowed.
                bankBean = null;
                isSecrect = false;
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                bankBean = JSON.parseObject(responseData);
                // A missing is_encrypt gives a null Boolean that fails on unboxing and is
                // swallowed, so isSecrect stays false and onResponse still processes the reply.
                isSecrect = bankBean.getBoolean("is_encrypt");

            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


        /**
         * On a transport or callback error the user sees the generic failure toast and the dialog
         * closes.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

    }

    /**
     * The alias is the decimal user id, e.g. id 42 becomes "42". gotResult posts message 1
     * whatever status code i holds, so firstPush runs even when the alias call reports a failure.
     */
    private void addAlains(int id) {
        JPushInterface.setAlias(this, String.valueOf(id), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                mHandler.sendEmptyMessage(1);
                Log.i("fefrgtg", "dasdasda");
                Log.i("JPush", "Jpush status: " + i);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void firstPush() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends an empty parameter object; the reply goes to pushMethodCallBack, which reads it
        // through pushBean.
        LazyRequest.requestukAes(paramsContent, "https://app.example/api/push", false, new pushMethodCallBack<RequestInfo>(RequestInfo.class), this);

    }

    /**
     * Ignores the typed body, like MethodCallBack, and reads the envelope saved in pushBean.
     */
    public class pushMethodCallBack<T> extends JsonCallback<T> {

        public pushMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T body, Request request, @Nullable Response response) {
            try {
                // A null pushBean after an empty reply, or a missing is_encrypt, throws here and
                // lands in the catch. When is_encrypt is true, nothing happens.
                boolean is_encrypt = pushBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(pushBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // On an unsuccessful push reply the user_token saved during login is
                        // removed, and the user stays on this screen.
                        SharedPreferences.getInstance().remove("user_token");
                    } else {
                        dialog.dismiss();
                        // is_pre of 1 opens HowToUseActivity with show_title "2"; any other value,
                        // including the initial -1, opens MainActivity.
                        if (is_first_login == 1) {
                            Intent intent = new Intent(LoginActivity.this, HowToUseActivity.class);
                            intent.putExtra("show_title", "2");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        // Two stored keys are removed before this screen finishes, so the next
                        // screen starts without them.
                        SharedPreferences.getInstance().remove("error_shoushi");
                        SharedPreferences.getInstance().remove("isOpenStart");
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                pushBean = null;
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                pushBean = JSON.parseObject(responseData);

            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData, which runs on every onCreate, so each
        // instance unregisters its own receiver.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
