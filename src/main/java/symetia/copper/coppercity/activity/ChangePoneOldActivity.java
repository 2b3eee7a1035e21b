/*
 * Takes the current phone number, checks it on the device and asks the server to send an SMS code
 * to it. On success it opens GetChangeOldPwActivity with that number; on failure it opens
 * SendFastActivity with the server's message. initView sets the layout and title and fills the
 * captcha URLs before calling init, so the Geetest helper is built before initData binds the
 * views. A send request starts from the button or from a successful captcha dialog, and both go
 * through getCode. MethodCallBack shares bankBean with the activity: parseNetworkResponse clears
 * and refills it, and onResponse reads its body only when it is set.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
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
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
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

public class ChangePoneOldActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_phone;
    private TextView bnt_out_login;
    /**
     * Holds the fastjson parse of the last raw reply. It is reset to null at the start of each
     * parseNetworkResponse, so onResponse never acts on an earlier reply.
     */
    JSONObject bankBean;

    private boolean isPassYan = false;

    //加载验证框的控件
    GT3GeetestButton linearLayout;

    private GT3GeetestUtilsBind gt3GeetestUtils;
    private String captchaURL;
    /**
     * Written by getCode before the request, so the success branch forwards the number that was
     * sent rather than the field's current text.
     */
    private String sentNum;
    private String validateURL;
    @Override
    protected void initView() {
        setContentView(R.layout.change_phone_old);
        LittleActivityManage.add(this);
        BaseTitle.setTitle(this,true, "修改手机号", "");
        DateUtils.getTimeStamp();
        // These must be set before init, which passes them to gtDologo as they are.
        captchaURL = "https://www.shopapp.example/api/verify/geetest/start_captcha";
        validateURL = "https://www.shopapp.example/api/verify/geetest/verify_login";
        init();

    }

    private void getCode(String num) {
        sentNum = num;

        // The request body is an org.json object holding only the mobile key. Unlike the
        // new-number screen, it is posted to the sendsms endpoint.
        org.json.JSONObject paramsContent=new org.json.JSONObject();
        try {
            paramsContent.put("mobile",num);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is handled by a new MethodCallBack bound to this activity.
        LazyRequest.requestukAes(paramsContent, "https://www.shopapp.example/api/mobile/sendsms", true,
                new MethodCallBack<RequestInfo>(RequestInfo.class),this);
    }

    @Override
    void initData() {
        bnt_out_login=(TextView)findViewById(R.id.bnt_out_login);
        ed_phone=(EditText)findViewById(R.id.ed_phone);
        bnt_out_login.setOnClickListener(this);
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher reacts only at exactly 11 characters, and only to flag an invalid
                // number; a valid one waits for the button.
                if(ed_phone.getText().toString().length()==11){
                    if(JudgePhone.isMobileNum(ed_phone.getText().toString())){


                    }else{
                        Toast.makeText(ChangePoneOldActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bnt_out_login:
                // Empty input and an invalid number get separate toasts, and only a number that
                // passes JudgePhone reaches getCode.
                if(TextUtils.isEmpty(ed_phone.getText().toString())){
                    Toast.makeText(ChangePoneOldActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();

                }else{
                if(JudgePhone.isMobileNum(ed_phone.getText().toString())){
                    getCode(ed_phone.getText().toString());


                }else{
                    Toast.makeText(ChangePoneOldActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();

                }
                    }



                break;
        }
    }

    /**
     * Builds the Geetest helper and its listener; the listener's success path reads ed_phone at
     * the moment the dialog succeeds.
     */
    private void init(){
        //通过框架的必要步骤，设置验证url和回调，必要
        gt3GeetestUtils = new GT3GeetestUtilsBind(this);
        gt3GeetestUtils.gtDologo(captchaURL, validateURL, null);


        gt3GeetestUtils.setGtListener(new GT3GeetestUtilsBind.GT3Listener(){
            @Override
            public boolean gtSetIsCustom() {
                return false;
            }

            @Override
            public void gereg_21() {

            }
            @Override
            public void gt3CloseDialog() {
                // Closing and cancelling the dialog both show the same retry toast.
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
                // Builds the captcha start parameters: t comes from DateUtils, and access_token is
                // Config.md5 of the fixed prefix plus t, hashed a second time. A new timestamp is
                // taken on each call.
                Map<String,String> map = new HashMap<>();
                String t = DateUtils.getTimeStamp();
                String key = Config.md5("API_SECRET_PLACEHOLDER" + t);
                key = Config.md5(key);
                map.put("access_token",key);

                map.put("t", t);
                return map;
            }



            @Override
            public void gt3GetDialogResult(String s) {
                Log.i("TAGGGG",s+"gt3GetDialogResult");

            }

            @Override
            public void gt3GetDialogResult(boolean b, String s) {
                if(b){
                    Log.i("TAGGGG",s+"11gt3GetDialogResult");

                }
            }



            @Override
            public void gt3GeetestStatisticsJson(org.json.JSONObject jsonObject) {
                Log.i("Timessss","数据统计:"+jsonObject.toString());

            }

            @Override
            public Map<String, String> gt3SecondResult() {
                // Uses the same t and access_token scheme as captchaApi1, recomputed for the
                // second step.
                Map<String,String> map = new HashMap<>();
                String t = DateUtils.getTimeStamp();
                String key = Config.md5("API_SECRET_PLACEHOLDER" + t);
                key = Config.md5(key);
                map.put("access_token",key);

                map.put("t", t);
                return map;

            }

            @Override
            public void gt3DialogSuccessResult(String s) {
                // Only a status of success finishes the dialog and requests the code for the
                // field's current text, with no JudgePhone check on this path. Other statuses and
                // an empty string close the dialog. A JSON error is printed and the dialog is left
                // open.
                if (!TextUtils.isEmpty(s)) {
                    try{
                        org.json.JSONObject jsonObject= new org.json.JSONObject(s);
                        String sta =jsonObject.getString("status");
                        if("success".equals(sta)){
                            gt3GeetestUtils.gt3TestFinish();
                            getCode(ed_phone.getText().toString());

                        }else{
                            gt3GeetestUtils.gt3TestClose();
                        }


                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else{
                    gt3GeetestUtils.gt3TestClose();
                }

            }

            @Override
            public void gt3AjaxResult(String s) {


            }

            @Override
            public void gt3DialogOnError(String s) {
                // An SDK error cancels all pending Geetest tasks.
                gt3GeetestUtils.cancelAllTask();

            }


        });

    }



    /**
     * Callback that bases its decision on bankBean, the raw reply saved by parseNetworkResponse,
     * not on the typed result T.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            Log.i("asdad", "asdasd");
            // The null check skips replies whose body was empty or not JSON, and replies with
            // is_encrypt true are ignored. The body field is a JSON string of its own, so it is
            // parsed again.
            if (bankBean != null && !bankBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(bankBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        // A failed send opens SendFastActivity carrying the server's msg, instead
                        // of showing a toast.
                        Intent intent = new Intent(ChangePoneOldActivity.this, SendFastActivity.class);
                        intent.putExtra("msg", jsonObject.getString("msg"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChangePoneOldActivity.this, GetChangeOldPwActivity.class);
                            // The number the SMS code was sent to is what the next screen receives.
                            intent.putExtra("phoneNum", sentNum);
                            startActivity(intent);

                    }

                } catch (Exception e) {
                    // A missing key or bad JSON in the body is only printed, and no screen opens.
                    e.printStackTrace();
                }

            }
        }

        /**
         * Reads the body once, stores its parse in bankBean and then defers to JsonCallback for T.
         */
        @Override public T parseNetworkResponse(Response response) {
            bankBean = null;
            try {
                String responseData = response.body().string();
                // An empty body returns null and leaves bankBean null.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                // If the body is not JSON, the catch logs the error and leaves bankBean null.
                bankBean = JSON.parseObject(responseData);
            }catch (Exception e){
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }


    }
