/*
 * Verifies the account's mobile with an SMS code before the payment password is set again. The
 * number comes from the stored "mobile" preference. The send view calls sendCode, whose
 * CodeMethodCallBack confirms the send and starts a 60-second countdown on that view. The next
 * button calls checkCode, whose CheckMethodCallBack opens SetJiaoyiPwActivity and finishes this
 * screen when the server accepts the code. Both callbacks keep the raw reply in a field from
 * parseNetworkResponse and read it in onResponse.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Forgotten payment password: an SMS code to the account's mobile, then the payment password is set
 * again on SetJiaoyiPwActivity.
 */
public class ForgetJiaoyiPWActivity extends BaseActivity {
    private EditText ed_code;
    private TextView tx_send;
    /**
     * Read in initData and sent with both requests.
     */
    private String mobile;
    /**
     * Countdown on the send view, kept so a new send or onDestroy can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Raw replies stored by the matching parseNetworkResponse and read by onResponse: an
     * "is_encrypt" flag and a "body" string that holds success and msg.
     */
    JSONObject codeBean;
    JSONObject checkBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_jiaoyi_pw);
        BaseTitleother.setTitle(this, true, "忘记支付密码", "");
    }

    @Override
    void initData() {
        mobile = SharedPreferences.getInstance().getString("mobile", "");
        ed_code = (EditText) findViewById(R.id.ed_code);
        tx_send = (TextView) findViewById(R.id.tx_send);
        // Masks only an 11-character number: characters 0 to 2, four asterisks, then characters 7
        // to 10, so the middle four stay hidden.
        if (mobile.length() == 11) {
            ((TextView) findViewById(R.id.tx_phone_tishi)).setText("验证码将发送至 " + mobile.substring(0, 3) + "****" + mobile.substring(7));
        }
        tx_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        findViewById(R.id.bnt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is stopped here. Any other text goes to the server, which decides
                // whether it matches.
                if (ed_code.getText().toString().isEmpty()) {
                    Toast.makeText(ForgetJiaoyiPWActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    checkCode(ed_code.getText().toString());
                }
            }
        });
    }

    /**
     * Asks the server to text a code to the stored mobile. No dialog is shown because
     * CodeMethodCallBack is a plain JsonCallback.
     */
    private void sendCode() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/forget/sendsms", false,
                new CodeMethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Sends mobile and code together. The code is not carried to the next screen.
     */
    private void checkCode(String code) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", mobile);
            paramsContent.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/forget/check_sms_code", false,
                new CheckMethodCallBack<>(this, RequestInfo.class), this);
    }

    /**
     * Handles the send reply without a progress dialog. A failure reply shows the server's msg and
     * leaves the send view enabled.
     */
    public class CodeMethodCallBack<T> extends JsonCallback<T> {
        public CodeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // An encrypted reply is ignored.
            if (!codeBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(codeBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        Toast.makeText(ForgetJiaoyiPWActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetJiaoyiPWActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // Disabled until the countdown ends, so no second code can be requested
                        // meanwhile.
                        tx_send.setEnabled(false);
                        // Cancelling the earlier timer keeps two countdowns from writing to the
                        // same label.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Whole seconds left, rounded down: 59,400 ms shows 59.
                                tx_send.setText(millisUntilFinished / 1000 + "秒后重发");
                            }

                            @Override
                            public void onFinish() {
                                // Re-enables sending once the 60 seconds have passed.
                                tx_send.setEnabled(true);
                                tx_send.setText("重新获取");
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                // An empty body returns null and leaves codeBean unchanged.
                if (TextUtils.isEmpty(body)) return null;
                codeBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Checks the code behind a "正在验证..." dialog. Network errors add a retry toast after the
     * parent's own handling.
     */
    public class CheckMethodCallBack<T> extends DialogCallback<T> {
        public CheckMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在验证...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!checkBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(checkBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        Toast.makeText(ForgetJiaoyiPWActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(ForgetJiaoyiPWActivity.this, SetJiaoyiPwActivity.class);
                        startActivity(intent);
                        // Finishing drops the code screen, so back from SetJiaoyiPwActivity does
                        // not return here.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                checkBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(ForgetJiaoyiPWActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not write to this screen's views after it is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
