/*
 * First step of password recovery: the user enters a mobile number and an SMS code, and the code
 * is checked before ForgetNextActivity is opened with both values. An SMS is requested in one of
 * two ways. The send link requests it directly once the number passes the format check, and a
 * Geetest dialog requests it after reporting success. A successful send starts a countdown
 * Runnable on mhandler, which shows the seconds on the send link and blocks it until the count
 * ends. Both response callbacks store the decoded envelope in the shared bankBean field from
 * parseNetworkResponse and read it in onResponse. Back navigation returns to LoginActivity.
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
import com.geetest.gt3unbindsdk.Gt3GeetestTestMsg;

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

public class ForgetGetodeActivity extends BaseActivity implements View.OnClickListener{
    private TextView bnt_out_login,tx_num_tishi,tx_yanzhen_tishi;
    private EditText ed_phone,ed_yanzhengma;
    private boolean isPassYan=false;



    // 验证码倒计时
    private int recLen = 60;
    private Handler mhandler = new Handler();
    /**
     * Each tick shows recLen, decrements it and re-posts itself a second later: 60s, 59s … 0s. On
     * the tick after 0 the count is -1, so it resets to 60, makes the link clickable with the
     * resend text and stops. Setting recLen to -1 from outside therefore ends a countdown on its
     * next tick.
     */
    private Runnable delayRun1 = new Runnable() {
        @Override
        public void run() {
            if (recLen == -1) {
                recLen =  60;
                tx_send.setFocusable(true);
                tx_send.setClickable(true);
                tx_send.setText("重新发送");
                // removeCallbacks drops every pending copy of this Runnable, so a second post made
                // while counting does not leave a duplicate timer.
                mhandler.removeCallbacks(delayRun1);
            } else {
                tx_send.setFocusable(false);
                tx_send.setClickable(false);
                tx_send.setText(recLen-- + "s");
                tx_send.setTextColor(getResources().getColor(R.color.login_color));
                mhandler.postDelayed(delayRun1, 1000);
            }
        }
    };


    @Override
    protected void initView() {
        setContentView(R.layout.fot_getcode);

        BaseTitle.setTitle(ForgetGetodeActivity.this,true,"忘记密码","");

        DateUtils.getTimeStamp();

        captchaURL = "https://www.service.example/api/verify/geetest/start_captcha"; // 获取captcha向自己服务器请求的url
        validateURL = "https://www.service.example/api/verify/geetest/verify_login"; // 二次验证向自己服务器请求的url

        // Wires the send link and starts the Geetest binding with the two URLs assigned just
        // above, so those fields must be set before this call.
        init();
        // The title back arrow opens LoginActivity with login_flag "0" instead of only finishing,
        // using the slide-back animation.
        BaseTitle.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetGetodeActivity.this,LoginActivity.class);
                intent.putExtra("login_flag","0");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            }
        });

    }

    @Override
    void initData() {

        bnt_out_login = findViewById(R.id.bnt_out_login);
        // Starts disabled; the watchers below enable it once the fields have content.
        bnt_out_login.setEnabled(false);
        ed_phone = findViewById(R.id.ed_phone);
        ed_yanzhengma = findViewById(R.id.ed_yanzhengma);
        tx_num_tishi = findViewById(R.id.tx_num_tishi);
        tx_yanzhen_tishi = findViewById(R.id.tx_yanzhen_tishi);
        bnt_out_login.setOnClickListener(this);

        // 账号输入监听
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The hint next to the number field is visible only while the field holds text.
                if (ed_phone.getText().toString().length() > 0) {
                    tx_num_tishi.setVisibility(View.VISIBLE);
                } else {
                    tx_num_tishi.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an 11-character entry is checked. A bad number shows a toast, and a valid
                // one enables the submit button only when a code is also typed. At any other
                // length this watcher leaves the button as it was, e.g. deleting from 11 to 10
                // digits does not disable it.
                if (ed_phone.getText().toString().length() == 11) {
                    if (!JudgePhone.isMobileNum(ed_phone.getText().toString())) {

                        Toast.makeText(ForgetGetodeActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!ed_yanzhengma.getText().toString().isEmpty()) {
                            bnt_out_login.setBackgroundResource(R.drawable.border);
                            bnt_out_login.setEnabled(true);

                        } else {
                            bnt_out_login.setBackgroundResource(R.drawable.border_moren);
                            bnt_out_login.setEnabled(false);

                        }

                    }

                }

                //恢复验证提交按钮
                Gt3GeetestTestMsg.setCandotouch(true);
            }
        });

        // 验证码输入监听
        ed_yanzhengma.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_yanzhengma.getText().toString().length() > 0) {
                    tx_yanzhen_tishi.setVisibility(View.VISIBLE);
                } else {
                    tx_yanzhen_tishi.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty pair enables the button, with no check of the number's format or
                // length; clearing either field disables it.
                boolean b = !ed_phone.getText().toString().isEmpty();
                boolean b1 = (ed_yanzhengma.getText().length() > 0 ? true : false);
                if (b & b1) {
                    bnt_out_login.setBackgroundResource(R.drawable.border);
                    bnt_out_login.setEnabled(true);
                } else {
                    bnt_out_login.setBackgroundResource(R.drawable.border_moren);
                    bnt_out_login.setEnabled(false);

                }
            }
        });

        }

    @Override
    public void onClick(View v) {
        // The send link first rejects an empty number, then a number failing
        // JudgePhone.isMobileNum, and only then requests the SMS directly.
        switch (v.getId()){
            case R.id.bnt_out_login:
                Yanzheng(ed_phone.getText().toString(),ed_yanzhengma.getText().toString());
                break;
            case R.id.tx_send:
                if(TextUtils.isEmpty(ed_phone.getText().toString())){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(!JudgePhone.isMobileNum(ed_phone.getText().toString())){
                    Toast.makeText(this, "请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }else{
                    getCode(ed_phone.getText().toString());
                }
                break;
        }
    }



    /**
     * Posts mobile and code to the SMS check endpoint; the reply is handled by
     * yanzhengMethodCallBack.
     */
    private void Yanzheng(String num,String code) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile",num);
            paramsContent.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/forget/check_sms_code", false, new yanzhengMethodCallBack<RequestInfo>(RequestInfo.class),this);

    }

    private void init() {

        tx_send = (TextView) findViewById(R.id.tx_send);
        tx_send.setOnClickListener(this);
        gt3GeetestUtils = new GT3GeetestUtilsBind(this);

        // Starts the Geetest flow against captchaURL and validateURL; the listener below supplies
        // its request parameters and reacts to its outcomes.
        gt3GeetestUtils.gtDologo(captchaURL, validateURL, null);
        gt3GeetestUtils.setGtListener(new GT3GeetestUtilsBind.GT3Listener() {

            // Closing and cancelling the dialog both show the same retry toast.
            @Override
            public void gt3CloseDialog() {
                GT3Toast.show("验证未通过 请重试", getApplicationContext());
            }

            @Override
            public void gt3CancelDialog() {
                GT3Toast.show("验证未通过 请重试", getApplicationContext());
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
                // Parameters for the captcha start request: t is the current timestamp, and
                // access_token is Config.md5 applied twice to a fixed string followed by t, so the
                // token changes with every timestamp.
                Map<String, String> params = new HashMap<>();
                String timeStamp1 = DateUtils.getTimeStamp();
                String s = Config.md5(Config.md5("YOUR_API_SECRET"+timeStamp1));

                params.put("access_token", s);
                params.put("t",timeStamp1);
                return  params;
            }

            @Override
            public boolean gtSetIsCustom() {
                return false;
            }

            @Override
            public void gereg_21() {

            }

            @Override
            public void gt3GeetestStatisticsJson(org.json.JSONObject jsonObject) {

                Log.i("Timessss","数据统计:" + jsonObject.toString());

            }

            @Override
            public void gt3GetDialogResult(String s) {

                Log.i("TAGGGG", s + "gt3GetDialogResult");

            }

            @Override
            public void gt3GetDialogResult(boolean b, String s) {
                if (b) {
                    Log.i("TAGGGG", s + "11gt3GetDialogResult");

                }

            }

            @Override
            public Map<String, String> gt3SecondResult() {

                // Same timestamped token pair, built fresh for the second validation request.
                Map<String, String> params = new HashMap<>();
                String timeStamp1 = DateUtils.getTimeStamp();
                String s = Config.md5(Config.md5("YOUR_API_SECRET"+timeStamp1));
                params.put("access_token", s);
                params.put("t",timeStamp1);
                return params;

            }

            @Override
            public void gt3DialogSuccessResult(String s) {
                // Reply from the validation server. An empty reply closes the dialog. JSON with
                // status "success" finishes the dialog and requests the SMS for the current number
                // without repeating the send link's format check. Any other status closes the
                // dialog, and malformed JSON is only printed.
                if (TextUtils.isEmpty(s)) {
                    gt3GeetestUtils.gt3TestClose();
                } else {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                        String sta = jsonObject.getString("status");
                        if ("success".equals(sta)) {
                            gt3GeetestUtils.gt3TestFinish();
                            getCode(ed_phone.getText().toString());
                        } else {
                            gt3GeetestUtils.gt3TestClose();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }

            }


            @Override
            public void gt3AjaxResult(String s) {


            }

            @Override
            public void gt3DialogOnError(String msg) {
                // Any Geetest error cancels all of its pending tasks.
                gt3GeetestUtils.cancelAllTask();

            }
        });
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and LoginActivity is then started with
        // login_flag "0", the same way as the title back arrow.
        super.onBackPressed();
        Intent intent = new Intent(ForgetGetodeActivity.this,LoginActivity.class);
        intent.putExtra("login_flag","0");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }



    @Override
    protected void onDestroy() {
        // Stops the countdown so no queued tick updates tx_send after the activity is destroyed.
        mhandler.removeCallbacks(delayRun1);
        super.onDestroy();
    }

    private void getCode(String num) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile",num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the mobile is sent; a successful reply starts the countdown through MethodCallBack.
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/forget/sendsms", false, new MethodCallBack<RequestInfo>(RequestInfo.class),this);

    }

    /**
     * Latest decoded response envelope, shared by both callback classes: each parseNetworkResponse
     * writes it, and the matching onResponse reads is_encrypt and body from it.
     */
    JSONObject  bankBean;
    private GT3GeetestUtilsBind gt3GeetestUtils;
    private String captchaURL; // 获取captcha向自己服务器请求的url
    private String validateURL; // 二次验证向自己服务器请求的url
    private TextView tx_send;

    public class  MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad","asdasd");
                // Only unencrypted envelopes are acted on. A failed send opens SendFastActivity
                // with the server msg, and a successful one starts the countdown one second later.
                if (!bankBean.getBoolean("is_encrypt")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSON.parseObject(bankBean.getString("body"));
                        if (!jsonObject.getBoolean("success")) {
                            Log.i("asdad",""+jsonObject.getString("msg"));
                            Intent intent_fa = new Intent(ForgetGetodeActivity.this, SendFastActivity.class);
                            intent_fa.putExtra("msg", jsonObject.getString("msg"));
                            startActivity(intent_fa);
                        } else {
                            mhandler.postDelayed(delayRun1, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

        }

        /**
         * Keeps the decoded body in bankBean before the parent parses the response. An empty body
         * returns null and a parse error is swallowed, leaving bankBean as it was.
         */
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                JSONObject jsonObject = JSON.parseObject(body);
                bankBean = jsonObject;
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    public class  yanzhengMethodCallBack<T> extends JsonCallback<T> {

        public yanzhengMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!bankBean.getBoolean("is_encrypt")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(bankBean.getString("body"));
                    // recLen is set to -1 and a tick is posted before success is checked, so
                    // whatever the result, the send link becomes clickable again within about a
                    // second.
                    recLen = -1;
                    mhandler.postDelayed(delayRun1, 1000);
                    // A rejected code opens SendFastActivity with msg. An accepted one opens
                    // ForgetNextActivity with the typed number and code as the phoneNum and code
                    // extras.
                    if (!jsonObject.getBoolean("success")) {
                        Intent intent_fa = new Intent(ForgetGetodeActivity.this, SendFastActivity.class);
                        intent_fa.putExtra("msg", jsonObject.getString("msg"));
                        startActivity(intent_fa);
                    } else {
                        Intent intent = new Intent(ForgetGetodeActivity.this,ForgetNextActivity.class);
                        intent.putExtra("phoneNum",ed_phone.getText().toString());
                        intent.putExtra("code",ed_yanzhengma.getText().toString());
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }

        /**
         * Same envelope capture as MethodCallBack, writing the same bankBean field.
         */
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                JSONObject jsonObject = JSON.parseObject(body);
                bankBean = jsonObject;
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
