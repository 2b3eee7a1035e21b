/*
 * First step of changing the login password: the user enters the current password, and the next
 * button is enabled only while the field has text. A click passes the text to sendResgin, which
 * posts it to check_old_password with a ResignMethodCallBack holding the same password. The
 * callback parses the reply into oldBean in parseNetworkResponse, and onResponse then reads it. On
 * success it starts FinishChangeActivity with the password as old_pw; on failure it either calls
 * TuiChuUtils.sendTuchu or shows a wrong-password toast.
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

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ChangPwActivity extends BaseActivity {
    private TextView bnt_next;
    private EditText ed_old_pw;

    @Override
    protected void initView() {
        setContentView(R.layout.layout_change_pw);
        BaseTitleother.setTitle(this,true,"修改登录密码","");
    }

    @Override
    void initData() {
        bnt_next = (TextView)findViewById(R.id.bnt_next);
        ed_old_pw = (EditText)findViewById(R.id.ed_old_pw);
        // The button starts disabled because the field starts empty.
        bnt_next.setEnabled(false);
        bnt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast instead of sending a request.
                if (ed_old_pw.getText().toString().isEmpty()){
                    Toast.makeText(ChangPwActivity.this,"请输入原有密码",Toast.LENGTH_SHORT).show();
                }else {
                    // The server checks the password first; its callback passes it on.
                    sendResgin(ed_old_pw.getText().toString());
                }

            }
        });
        ed_old_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the button's background and enabled state always
                // follow whether the field has text.
                if (!ed_old_pw.getText().toString().isEmpty()) {
                    bnt_next.setBackgroundResource(R.drawable.border);
                    bnt_next.setEnabled(true);
                } else {
                    bnt_next.setBackgroundResource(R.drawable.border_moren);
                    bnt_next.setEnabled(false);
                }
            }
        });
    }
    /**
     * Envelope of the latest check_old_password reply, read by ResignMethodCallBack.onResponse.
     */
    JSONObject oldBean;
    /**
     * Posts the password to check_old_password. On success, the callback forwards pw, the
     * password the server checked.
     */
    private void sendResgin(String pw){
        // Request body carrying the typed password under the password key.
        org.json.JSONObject json_password =  new org.json.JSONObject();
        try{
            json_password.put("password",pw);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // A new callback per click keeps the password that each request sent together with that
        // request's reply.
        ResignMethodCallBack<RequestInfo> callBack = new ResignMethodCallBack<RequestInfo>(RequestInfo.class);
        callBack.checkedPw = pw;
        LazyRequest.requestukAes(json_password, "https://www.service-host.example/api/setting/check_old_password", true, callBack,this);
    }

    public class ResignMethodCallBack<T> extends JsonCallback<T> {
        /**
         * The password that was sent; sendResgin sets it before the request starts.
         */
        private String checkedPw;

        public ResignMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad","asdasd");
            // oldBean is null when the last parse met an empty body or failed, so there is nothing
            // to act on.
            if (oldBean == null) {
                return;
            }
            // Only unencrypted replies are acted on; an encrypted one produces no navigation or
            // toast.
            boolean is_encrypt = oldBean.getBoolean("is_encrypt");
            try{
                if (!is_encrypt){
                    JSONObject objs = JSON.parseObject(oldBean.getString("body"));
                    boolean success = objs.getBoolean("success");

                    if (!success){
                        String error_code = objs.getString("error_code");
                        // error_code "05" goes to TuiChuUtils.sendTuchu; any other failure is
                        // reported as a wrong password, not with the server's msg.
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(ChangPwActivity.this);
                            tuiChuUtils.sendTuchu();
                        }else {
                            Toast.makeText(ChangPwActivity.this,"密码错误",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // This screen stays open underneath while FinishChangeActivity receives
                        // the checked password as old_pw.
                        Intent intent = new Intent(ChangPwActivity.this,FinishChangeActivity.class);
                        intent.putExtra("old_pw",checkedPw);
                        startActivity(intent);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first, so an empty or unreadable reply leaves oldBean null and onResponse
            // cannot reuse an earlier reply.
            oldBean = null;
            try{
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                oldBean = JSON.parseObject(result);
            }catch (Exception e){
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }
}
