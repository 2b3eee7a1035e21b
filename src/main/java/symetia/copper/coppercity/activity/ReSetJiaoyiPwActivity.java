/*
 * Confirms a new payment password. The first entry arrives from the previous screen in the
 * "jiayi_pw" extra, and the user types it again in a PayPsdInputView. The finish button sends both
 * values to the set_password endpoint, but only when they match. The nested callback stores the
 * raw reply envelope in the activity's pwBean inside parseNetworkResponse, and onResponse then
 * reads that field to show the server message or report success. Both back paths open
 * SetJiaoyiPwActivity and close this screen.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.UpdateInfo;
import symetia.copper.coppercity.view.PayPsdInputView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ReSetJiaoyiPwActivity extends BaseActivity {

    private PayPsdInputView passwordInputView;
    private TextView tx_finish;
    private String pw;
    /**
     * Raw reply envelope written by getMethodCallBack.parseNetworkResponse and read by its
     * onResponse. It stays null until the first reply with a non-empty body, and an empty body
     * leaves the previous value in place.
     */
    JSONObject pwBean;
    @Override
    protected void initView() {
        setContentView(R.layout.re_set_jiaoyi_pw);
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "设置支付密码", "");
        // The title-bar back button does the same as onBackPressed: it goes back to the
        // first-entry screen and finishes this one.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReSetJiaoyiPwActivity.this,SetJiaoyiPwActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    void initData() {
        // First entry from the previous screen. If the extra is missing this is null, and the
        // equals check in the click handler is then always false, so the user only sees the
        // mismatch toast.
        pw=getIntent().getStringExtra("jiayi_pw");
        passwordInputView=(PayPsdInputView)findViewById(R.id.repassword);
        tx_finish=(TextView)findViewById(R.id.tx_finish);
        // The finish button starts gray and disabled, and only the onDifference callback below
        // turns it on.
        tx_finish.setBackgroundResource(R.drawable.gray_back_border);
        tx_finish.setEnabled(false);
       // The compare value is the field's text at setup time. onDifference enables the finish
       // button and onEqual does nothing, so the real match check happens on click.
       passwordInputView.setComparePassword(passwordInputView.getText().toString(), new PayPsdInputView.onPasswordListener() {
            @Override
            public void onDifference() {
                tx_finish.setBackgroundResource(R.drawable.border);
                tx_finish.setEnabled(true);
            }

           @Override
           public void onEqual(String psd) {

           }
       });
       tx_finish.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // Both arguments to setPw are the same string once this check passes, so the
                // server gets identical payment_pw and payment_rpw values.
                if (passwordInputView.getText().toString().equals(pw)){
                     setPw(pw,passwordInputView.getText().toString());
                }else Toast.makeText(ReSetJiaoyiPwActivity.this,"两次密码不一致",Toast.LENGTH_SHORT).show();
           }
       });

    }
    /**
     * Packs the two entries into a JSON object under payment_pw and payment_rpw and posts it
     * through LazyRequest with a loading-dialog callback.
     */
    private void setPw(String payment_pw,String payment_rpw){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("payment_pw", payment_pw);
            paramsContent.put("payment_rpw", payment_rpw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/payment/set_password", false, new getMethodCallBack<>(ReSetJiaoyiPwActivity.this, RequestInfo.class), this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ReSetJiaoyiPwActivity.this, SetJiaoyiPwActivity.class);
        startActivity(intent);
        finish();
    }
        /**
         * DialogCallback subclass that shows a "loading" dialog during the request. It writes the
         * activity-wide pwBean rather than a field of its own.
         */
        public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only replies flagged is_encrypt false are handled. Their "body" field is itself a
            // JSON string, parsed a second time here. If success is false, the server's msg is
            // shown; otherwise a success toast appears and UpdateInfo is run with "20".
            if (!pwBean.getBoolean("is_encrypt")){
            try {
                JSONObject object = JSON.parseObject(pwBean.getString("body"));
                if (!object.getBoolean("success")) {
                    Toast.makeText(ReSetJiaoyiPwActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                 }else{
                    Toast.makeText(ReSetJiaoyiPwActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                    UpdateInfo info = new UpdateInfo(ReSetJiaoyiPwActivity.this,"20");
                    info.getInfo();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reading the body here captures the outer envelope before the parent parser runs.
                // An empty body returns null without calling the parent, and any parse error is
                // swallowed, leaving pwBean unchanged.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                pwBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
