/*
 * Checks the password locally and builds the registration request. The request carries the phone
 * and code passed by the previous step, and the invite code only when one was typed. The callback
 * stores the reply envelope in resignBean during parseNetworkResponse. onResponse then reads it
 * and parses the inner "body". On success it stores the mobile and restarts on LoginActivity in a
 * fresh task, so the registration screens are gone.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Second registration step: the login password and an optional invite code for the phone and SMS
 * code of ResignActivity ("phoneNum", "code"). The new account then logs in on LoginActivity.
 */
public class ResignNextActivity extends BaseActivity {
    private EditText ed_password, ed_repassword, ed_invite_code;
    /**
     * Reply envelope of the latest registration, reset to null at the start of each parse so that
     * a failed parse is seen as null.
     */
    JSONObject resignBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resign_next);
        BaseTitleother.setTitle(this, true, "注册", "");
    }

    @Override
    void initData() {
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_repassword = (EditText) findViewById(R.id.ed_repassword);
        ed_invite_code = (EditText) findViewById(R.id.ed_invite_code);
        findViewById(R.id.bnt_resign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = ed_password.getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(ResignNextActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 20) {
                    Toast.makeText(ResignNextActivity.this, "密码长度为6-20位", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(ed_repassword.getText().toString())) {
                    Toast.makeText(ResignNextActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // The invite code is trimmed, so a code of spaces only counts as empty and is
                    // left out.
                    sendResign(password, ed_invite_code.getText().toString().trim());
                }
            }
        });
    }

    private void sendResign(String password, String inviteCode) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Phone and SMS code come from the intent of the previous step, unchanged.
            paramsContent.put("mobile", getIntent().getStringExtra("phoneNum"));
            paramsContent.put("code", getIntent().getStringExtra("code"));
            paramsContent.put("password", password);
            // Both fields carry the same password, since the match was already checked before
            // sending.
            paramsContent.put("repassword", password);
            if (!inviteCode.isEmpty()) {
                paramsContent.put("invite_code", inviteCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/register/register", false,
                new ResignMethodCallBack<>(this, RequestInfo.class), this);
    }

    public class ResignMethodCallBack<T> extends DialogCallback<T> {
        public ResignMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在注册...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // A null envelope means an empty or unparsable reply, reported as a network problem.
            if (resignBean == null) {
                Toast.makeText(ResignNextActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!resignBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(resignBean.getString("body"));
                    // Every failure, whatever its error code, shows the server's "msg".
                    if (!object.getBoolean("success")) {
                        Toast.makeText(ResignNextActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply carries no token, so the new account logs in on the login
                        // screen, which prefills the stored mobile.
                        Toast.makeText(ResignNextActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                        SharedPreferences.getInstance().putString("mobile", getIntent().getStringExtra("phoneNum"));
                        Intent intent = new Intent(ResignNextActivity.this, LoginActivity.class);
                        intent.putExtra("login_flag", "0");
                        // NEW_TASK with CLEAR_TASK removes every screen of the current task, so
                        // back does not return to registration.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    // A missing field or malformed body is printed and nothing else happens.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            resignBean = null;
            try {
                String body = response.body().string();
                // An empty body returns null while resignBean is still null.
                if (TextUtils.isEmpty(body)) return null;
                resignBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the superclass has handled the failed call.
            Toast.makeText(ResignNextActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
