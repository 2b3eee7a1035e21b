/*
 * Shows the new number and locks the resend link for 60 seconds as soon as the screen opens. The
 * resend link and the confirm button each post a JSON request through LazyRequest. Each matching
 * callback keeps the reply envelope in a field in parseNetworkResponse. Its onResponse then reads
 * that field, parses the inner "body" string and passes it to failed(). A successful update stores
 * the number, closes the flow's screens and finishes, and onDestroy cancels the countdown.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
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
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Last step of the phone change: the SMS code sent to the new number ("phoneNum") binds it to the
 * account, then the whole phone-change flow closes.
 */
public class NewYanzhenMaActivity extends BaseActivity {
    private EditText ed_code;
    private TextView tx_send;
    /**
     * The new number from the previous screen; it is sent as "mobile" in both requests and stored
     * locally once the update succeeds.
     */
    private String phoneNum;
    /**
     * Holds the running countdown, so startCountDown can cancel it before starting another and
     * onDestroy can stop it with the screen.
     */
    private CountDownTimer timer;
    /**
     * Reply envelope of the resend request, written by CodeMethodCallBack.parseNetworkResponse and
     * read by its onResponse.
     */
    JSONObject codeBean;
    /**
     * Reply envelope of the update request, shared the same way inside UpdateMethodCallBack.
     */
    JSONObject updateBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_yanzhen_ma);
        BaseTitleother.setTitle(this, true, "修改手机号", "");
    }

    @Override
    void initData() {
        phoneNum = getIntent().getStringExtra("phoneNum");
        ed_code = (EditText) findViewById(R.id.ed_code);
        tx_send = (TextView) findViewById(R.id.tx_send);
        ((TextView) findViewById(R.id.tx_phone_tishi)).setText("验证码已发送至 " + phoneNum);
        // ChangePnumNewActivity has just sent the code, so the resend waits first.
        startCountDown();
        tx_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        findViewById(R.id.bnt_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; whether the code is right is left to the server.
                if (ed_code.getText().toString().isEmpty()) {
                    Toast.makeText(NewYanzhenMaActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    updateMobile(ed_code.getText().toString());
                }
            }
        });
    }

    /**
     * Disables the resend link for 60 seconds and shows the remaining seconds once a second;
     * cancelling an earlier timer first keeps two countdowns from writing the same label.
     */
    private void startCountDown() {
        tx_send.setEnabled(false);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds, so 59400 ms left shows as "59秒后重发".
                tx_send.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // The link becomes clickable again only when the full 60 seconds have run.
                tx_send.setEnabled(true);
                tx_send.setText("重新获取");
            }
        }.start();
    }

    /**
     * Asks the server to send a fresh code to the new number; a JSONException from put is only
     * printed, and the request is still sent.
     */
    private void sendCode() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shopapp.example/api/mobile/new_mobile_send_sms", false,
                new CodeMethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Posts the new number with the typed code; the reply is handled in UpdateMethodCallBack.
     */
    private void updateMobile(String code) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile", phoneNum);
            paramsContent.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shopapp.example/api/mobile/update_mobile", false,
                new UpdateMethodCallBack<>(this, RequestInfo.class), this);
    }

    /** Error "05" goes to TuiChuUtils; any other failure shows the server message. */
    private boolean failed(JSONObject body) {
        // A true "success" means nothing to report, so the caller goes on with its success path.
        if (body.getBoolean("success")) {
            return false;
        }
        if ("05".equals(body.getString("error_code"))) {
            new TuiChuUtils(this).sendTuchu();
        } else {
            Toast.makeText(this, body.getString("msg"), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public class CodeMethodCallBack<T> extends JsonCallback<T> {
        public CodeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only an envelope whose "is_encrypt" is false is handled; its "body" is itself a JSON
            // string and is parsed a second time.
            if (!codeBean.getBoolean("is_encrypt")) {
                try {
                    if (!failed(JSON.parseObject(codeBean.getString("body")))) {
                        Toast.makeText(NewYanzhenMaActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // The lockout restarts only after the server confirms the send, so a
                        // refused request leaves the link usable.
                        startCountDown();
                    }
                } catch (Exception e) {
                    // A missing field or unparsable body ends here with a printed trace and no
                    // message to the user.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                // An empty body returns null before any parsing.
                if (TextUtils.isEmpty(body)) return null;
                codeBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    public class UpdateMethodCallBack<T> extends DialogCallback<T> {
        public UpdateMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在提交...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!updateBean.getBoolean("is_encrypt")) {
                try {
                    // Failures go through the same failed() path as the resend reply.
                    if (!failed(JSON.parseObject(updateBean.getString("body")))) {
                        // The new number is also the login account, which LoginActivity prefills.
                        SharedPreferences.getInstance().putString("mobile", phoneNum);
                        Toast.makeText(NewYanzhenMaActivity.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                        // Closes the earlier screens of the phone change.
                        LittleActivityManage.clear();
                        // Finishing comes after LittleActivityManage.clear(), so the whole flow
                        // closes.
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
                updateBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The superclass handles the error first, then the user is asked to retry.
            Toast.makeText(NewYanzhenMaActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the label after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
