/*
 * Collects a real name and an ID card number and checks them on the device. If they pass, it posts
 * them to /api/verify/idcard. VerifyMethodCallBack parses the reply into verifyBean in
 * parseNetworkResponse and reads it in onResponse. On success UpdateInfo type 21 takes over to
 * refresh the profile.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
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
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.utils.UpdateInfo;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Real-name verification with the real name and ID card number; on success the profile is
 * refreshed and "action.shiming" tells the me tab.
 */
public class LoadingActivity1 extends BaseActivity {
    private EditText ed_realname, ed_idcard;
    JSONObject verifyBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_loading1);
        BaseTitleother.setTitle(this, true, "实名认证", "");
    }

    @Override
    void initData() {
        ed_realname = (EditText) findViewById(R.id.ed_realname);
        ed_idcard = (EditText) findViewById(R.id.ed_idcard);
        findViewById(R.id.bnt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ed_realname.getText().toString().trim();
                // Uppercased so a final lowercase x passes the check below and is sent as X.
                String idcard = ed_idcard.getText().toString().trim().toUpperCase();
                if (name.isEmpty()) {
                    Toast.makeText(LoadingActivity1.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (!idcard.matches("\\d{15}|\\d{17}[\\dX]")) {
                    Toast.makeText(LoadingActivity1.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                } else {
                    verify(name, idcard);
                }
            }
        });
    }

    private void verify(String name, String idcard) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("realname", name);
            paramsContent.put("idcard", idcard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled by VerifyMethodCallBack, which shows a progress dialog while the
        // request runs.
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/verify/idcard", false,
                new VerifyMethodCallBack<>(this, RequestInfo.class), this);
    }

    public class VerifyMethodCallBack<T> extends DialogCallback<T> {
        public VerifyMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在认证...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only a plain reply is handled; an encrypted one shows nothing.
            if (!verifyBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(verifyBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" goes to TuiChuUtils.sendTuchu; other failures show the
                        // server's msg.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(LoadingActivity1.this).sendTuchu();
                        } else {
                            Toast.makeText(LoadingActivity1.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoadingActivity1.this, "认证成功", Toast.LENGTH_SHORT).show();
                        // Type 21 stores the verified profile, broadcasts action.shiming and
                        // finishes this screen.
                        new UpdateInfo(LoadingActivity1.this, "21").getInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // The parsed reply is stored on the activity so onResponse can read it after the
            // parent parser has run.
            try {
                String body = response.body().string();
                // An empty body returns null without reaching the parent parser.
                if (TextUtils.isEmpty(body)) return null;
                verifyBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the parent's error handling runs.
            Toast.makeText(LoadingActivity1.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
