/*
 * Runs the first registration step: the user enters a phone number, gets an SMS code and has it
 * checked before moving on to ResignNextActivity. A code can be requested two ways: by tapping
 * tx_send after local phone checks, or after a successful Geetest captcha set up in init(). Both
 * paths end in getCode, whose callback starts the resend countdown that delayRun1 drives on
 * mhandler, with recLen as the shared counter. Text watchers on both fields enable the submit
 * button, which calls Yanzheng; its callback ends the countdown and, on success, forwards the
 * phone and code. Each callback keeps its own parsed envelope, filled in parseNetworkResponse
 * before onResponse reads it.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;
import com.geetest.gt3unbindsdk.Bind.GT3Toast;
import com.geetest.gt3unbindsdk.GT3GeetestButton;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.Config;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitle;
import symetia.copper.coppercity.utils.DateUtils;
import symetia.copper.coppercity.utils.JudgePhone;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ResignActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_phone;
    private EditText ed_yanzhengma;
    private TextView bnt_out_login;
    private TextView tx_num_tishi;
    private boolean isPassYan=false;
    private TextView tx_yanzhen_tishi;
    JSONObject bankBean;
    private TextView tx_send;
    private GT3GeetestUtilsBind gt3GeetestUtils;
    private String validateURL;
    private String captchaURL;
    GT3GeetestButton linearLayout;
    /**
     * Seconds left on the resend countdown. The value -1 is the signal that makes the next
     * delayRun1 tick reset the button and put this back to 60.
     */
    private int recLen = 60 ; //60秒
    /**
     * Created during field initialisation, so delayRun1 runs on the thread that builds the
     * activity and can touch the views directly.
     */
    private Handler mhandler = new Handler() ;
    @Override
    protected void initView() {
        setContentView(R.layout.resign);
        BaseTitle.setTitle(this, true, "注册", "");
       // Both URLs must be set before init(), because init passes them straight to gtDologo.
       captchaURL = "https://www.shop.example/api/verify/geetest/start_captcha";
        validateURL ="https://www.shop.example/api/verify/geetest/verify_login";
        init();

        // The title back button opens LoginActivity with login_flag "0", the same as onBackPressed
        // but with the opposite slide animations.
        BaseTitle.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResignActivity.this, LoginActivity.class);
                intent.putExtra("login_flag","0");
                startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                finish();
            }
        });
    }
    @Override
    void initData() {
                // The submit button starts disabled; only the two text watchers below turn it on
                // or off.
                bnt_out_login=(TextView)findViewById(R.id.bnt_out_login);
                bnt_out_login.setEnabled(false);
                tx_num_tishi=(TextView)findViewById(R.id.tx_num_tishi);
                tx_send=(TextView)findViewById(R.id.tx_send);
               tx_send.setOnClickListener(this);
               tx_yanzhen_tishi=(TextView)findViewById(R.id.tx_yanzhen_tishi);
               ed_phone=(EditText)findViewById(R.id.ed_phone);
               ed_yanzhengma=(EditText)findViewById(R.id.ed_yanzhengma);
               bnt_out_login.setOnClickListener(this);
               ed_phone.addTextChangedListener(new TextWatcher() {
                   @Override
                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                   }

                   @Override
                   public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Shows the field's hint view while the phone field has any text and hides
                        // it when the field is emptied.
                        if (ed_phone.getText().toString().length()>0){
                            tx_num_tishi.setVisibility(View.VISIBLE);
                        }else  tx_num_tishi.setVisibility(View.GONE);
                   }

                   @Override
                   public void afterTextChanged(Editable s) {
                       // Acts only at exactly 11 characters; any other length leaves the button as
                       // it was. An invalid number gets a toast. A valid one enables the button if
                       // a code is already typed and disables it otherwise.
                       if (ed_phone.getText().toString().length()==11) {
                       if (!JudgePhone.isMobileNum(ed_phone.getText().toString())) {
                           Toast.makeText(ResignActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                       }else if (!ed_yanzhengma.getText().toString().isEmpty()){
                           bnt_out_login.setBackgroundResource(R.drawable.border);
                           bnt_out_login.setEnabled(true);
                       }else {bnt_out_login.setBackgroundResource(R.drawable.border_moren);
                           bnt_out_login.setEnabled(false);
                       }
                       }
                             }
               });
               ed_yanzhengma.addTextChangedListener(new TextWatcher() {
                   @Override
                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                   }

                   @Override
                   public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (ed_yanzhengma.getText().toString().length()>0){
                            tx_yanzhen_tishi.setVisibility(View.VISIBLE);
                        }else {tx_yanzhen_tishi.setVisibility(View.GONE);}
                   }

                   @Override
                   public void afterTextChanged(Editable s) {
                       // This watcher only checks that the phone field is non-empty, not that it
                       // is a valid 11-digit number. The button is enabled when both fields have
                       // text and disabled otherwise.
                       boolean isRight=ed_phone.getText().toString().isEmpty()? false:true;
                       boolean yanzheng=ed_yanzhengma.getText().length()>0? true:false;
                       if (isRight&yanzheng){
                           bnt_out_login.setBackgroundResource(R.drawable.border);
                           bnt_out_login.setEnabled(true);
                       }else {bnt_out_login.setBackgroundResource(R.drawable.border_moren);
                           bnt_out_login.setEnabled(false);
                       }

                   }
               });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bnt_out_login:
                Yanzheng(ed_phone.getText().toString(),ed_yanzhengma.getText().toString());
                break;
            case R.id.tx_send:
                // Local checks come first: an empty number and a number JudgePhone rejects each
                // get a toast, and no request is sent for either.
                if (TextUtils.isEmpty(ed_phone.getText().toString())){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if (!JudgePhone.isMobileNum(ed_phone.getText().toString())){
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                else {
                  getCode(ed_phone.getText().toString());
                }
                break;
        }
    }
    /**
     * Builds the Geetest manager, starts it with the two URLs through gtDologo, and attaches the
     * listener that reacts to the captcha dialog.
     */
    private void init(){
        //初始化验证管理器
        gt3GeetestUtils = new GT3GeetestUtilsBind(this);

        //启动验证管理器
        gt3GeetestUtils.gtDologo(captchaURL,validateURL,null);

        // Most callbacks here are empty or only log. The ones that matter supply request
        // parameters (captchaApi1, gt3SecondResult), act on the verification result
        // (gt3DialogSuccessResult) and stop work on error.
        GT3GeetestUtilsBind.GT3Listener gt3Listener = new GT3GeetestUtilsBind.GT3Listener() {

            @Override
            public void gt3CloseDialog() {
                GT3Toast.show("验证未通过 请重试",getApplicationContext());
            }

            @Override
            public void gt3CancelDialog() {
                GT3Toast.show("验证未通过 请重试",getApplicationContext());
            }

            @Override
            public void gt3DialogReady() {

            }

            @Override
            public void gt3FirstGo() {

            }

            @Override
            public void gt3FirstResult(org.json.JSONObject jsonObject) {

            }

            @Override
            public Map<String, String> captchaApi1() {
                // Signs the first captcha request: access_token is MD5 applied twice to
                // "YOUR_APP_KEY_api" followed by the timestamp, and t carries that same timestamp.
                // For a timestamp T, the token is md5(md5("YOUR_APP_KEY_api" + T)).
                Map<String, String> map = new HashMap<>();
                String timeStamp=DateUtils.getTimeStamp();
                map.put("access_token",Config.md5(Config.md5("YOUR_APP_KEY_api"+ timeStamp)));
                map.put("t",timeStamp);
                return map;
            }
            //用户可自定义参数集登录认证---默认false 启用默认认证参数
            @Override
            public boolean gtSetIsCustom() {
                return false;
            }

            @Override
            public void gereg_21() {

            }

            @Override
            public void gt3GeetestStatisticsJson(org.json.JSONObject jsonObject) {
                // Statistics data from the SDK is only logged.
                Log.i("Timessss","数据统计:"+jsonObject.toString());
            }

            @Override
            public void gt3GetDialogResult(String status) {
                Log.i("TAGGGG",status+"gt3GetDialogResult");
            }
            @Override
            public void gt3GetDialogResult(boolean status, String result) {
                if(status){
                    Log.i("TAGGGG",result+"11gt3GetDialogResult");
                }
            }

            //用于二次验证并且联网配置
            @Override
            public Map<String, String> gt3SecondResult() {
                // Same signing scheme as captchaApi1, built with a fresh timestamp for the second
                // verification step.
                Map<String, String> map = new HashMap<>();
                String timeStamp=DateUtils.getTimeStamp();
                map.put("access_token",Config.md5(Config.md5("YOUR_APP_KEY_api"+ timeStamp)));
                map.put("t",timeStamp);
                return map;
            }

            @Override
            public void gt3DialogSuccessResult(String result) {
                // Only a result whose JSON status is exactly "success" finishes the captcha and
                // requests the SMS code. An empty result or any other status closes the dialog,
                // and a result that is not JSON is only logged.
                if(!TextUtils.isEmpty(result)) {
                    String sta  ="";
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                         sta  = jsonObject.getString("status");
                        if ("success".equals(sta)){
                            gt3GeetestUtils.gt3TestFinish();
                            getCode(ed_phone.getText().toString());

                        }else{
                            gt3GeetestUtils.gt3TestClose();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    gt3GeetestUtils.gt3TestClose();
                }
            }

            @Override
            public void gt3AjaxResult(String result) {

            }

            @Override
            public void gt3DialogOnError(String result) {
                // On a dialog error, every pending task of the manager is cancelled.
                gt3GeetestUtils.cancelAllTask();
            }

        };

        // The listener is attached after gtDologo has already been called in this method.
        gt3GeetestUtils.setGtListener(gt3Listener);

    }

    /**
     * One countdown tick per second. Starting at 60, it shows "60s", "59s", down to "0s", which
     * leaves recLen at -1; the next tick restores 60, makes tx_send clickable again and shows the
     * resend text. That is 61 timed labels before the reset.
     */
    private Runnable delayRun1 = new Runnable() {
        @Override
        public void run() {
            if (recLen==-1){
                recLen = 60 ;
                tx_send.setFocusable(true);
                tx_send.setClickable(true);
                tx_send.setText("重新发送");
                // Drops any further pending tick of this runnable so the countdown stops after the
                // reset.
                mhandler.removeCallbacks(delayRun1);
            }else{
                tx_send.setFocusable(false);
                tx_send.setClickable(false);
                // The postfix decrement shows the current value before lowering it, so 60 is
                // displayed first and 0 last.
                tx_send.setText(recLen--+"s");
                tx_send.setTextColor(getResources().getColor(R.color.login_color));
                mhandler.postDelayed(delayRun1,1000);
            }
        }
    };
    @Override
    public void onBackPressed() {
        // Always returns to LoginActivity with login_flag "0" instead of only popping back, then
        // closes this screen.
        super.onBackPressed();
        Intent intent = new Intent(ResignActivity.this, LoginActivity.class);
        intent.putExtra("login_flag","0");
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from touching views after the activity is
        // gone.
        mhandler.removeCallbacks(delayRun1);
        super.onDestroy();
    }


    /**
     * Posts the phone number under "mobile" to the sendsms endpoint. It is called both from the
     * tx_send click and after a successful captcha.
     */
    private void getCode(String num) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", num);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/register/sendsms", false, new MethodCallBack<>(RequestInfo.class), this);
    }
    /**
     * Callback for the SMS-send request. Its own volatile bankBean is written in
     * parseNetworkResponse and read in onResponse, which keeps it separate from the outer field of
     * the same name.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {
        private volatile JSONObject bankBean;
        public MethodCallBack( Class<T> clazz) {
            super( clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // bankBean holds the body parsed for this request only. Only replies with is_encrypt
            // false are acted on.
            if (bankBean != null && !bankBean.getBoolean("is_encrypt")){
                try {
                    JSONObject object = JSON.parseObject(bankBean.getString("body"));
                    if (!object.getBoolean("success")){
                        // A failed send opens SendFastActivity and passes the server's msg to it,
                        // rather than showing a toast.
                        Intent intent =new Intent(ResignActivity.this, SendFastActivity.class);
                        intent.putExtra("msg",object.getString("msg"));
                        startActivity(intent);
                 }else{
                        // A successful send starts the countdown; the first tick runs one second
                        // later.
                        mhandler.postDelayed(delayRun1, 1000);
                        Toast.makeText(ResignActivity.this,"验证码已发送",Toast.LENGTH_SHORT).show();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }}
            @Override
            public T parseNetworkResponse(Response response) {
                try {
                    String body = response.body().string();
                    // An empty body returns null, skips the parent parser and leaves bankBean
                    // null.
                    if (TextUtils.isEmpty(body)) return null;
                    bankBean = JSON.parseObject(body);
                } catch (Exception e) {

                }
                return super.parseNetworkResponse(response);
            }

        }
    /**
     * Posts the phone and the typed code under "mobile" and "code" to the check_sms_code endpoint.
     */
    private void Yanzheng(String phone,String code) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", phone);
            paramsContent.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/register/check_sms_code", false, new yanzhengMethodCallBack<>( RequestInfo.class), this);
    }
    /**
     * Callback for the code check. Like MethodCallBack, it keeps its own volatile bankBean,
     * written in parseNetworkResponse and read in onResponse.
     */
    public class yanzhengMethodCallBack<T> extends JsonCallback<T> {
        private volatile JSONObject bankBean;
        public yanzhengMethodCallBack( Class<T> clazz) {
            super( clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (bankBean != null && !bankBean.getBoolean("is_encrypt")){
                try {
                    JSONObject object = JSON.parseObject(bankBean.getString("body"));
                    // Setting -1 before posting makes the next tick reset tx_send to the resend
                    // state, whether or not the check succeeded.
                    recLen=-1;
                    mhandler.postDelayed(delayRun1, 1000);
                    if (!object.getBoolean("success")){
                        Toast.makeText(ResignActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{

                        Intent intent=new Intent(ResignActivity.this,ResignNextActivity.class);
                        // Phone and code are read from the fields when the reply arrives, not from
                        // the values that were sent.
                        intent.putExtra("phoneNum",ed_phone.getText().toString());
                        intent.putExtra("code",ed_yanzhengma.getText().toString());
                        startActivity(intent);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }}
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // An empty body returns null without calling the parent parser and leaves bankBean
                // null, so onResponse does nothing. Parse errors are swallowed.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                bankBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

    }
}
