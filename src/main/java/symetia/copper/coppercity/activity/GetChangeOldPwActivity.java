/*
 * Verifies the current phone number by SMS code before the user moves on to a new number. A
 * one-second Handler tick counts the send button down from 60 and then re-enables it for
 * resending. Tapping send posts the stored number to the SMS endpoint and restarts the tick.
 * Confirm posts the number and typed code to the check endpoint. Each callback stores the parsed
 * raw reply in an outer field during parseNetworkResponse, and onResponse then reads it, so that
 * order is required.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class GetChangeOldPwActivity extends BaseActivity implements View.OnClickListener  {
    private EditText ed_yanzhengma;
    private TextView bnt_finish_resign,tx_send;
    private String phoneNum;
    private Intent intetGet;
    /**
     * Seconds left on the send button; delayRun1 counts it down, and it is put back to 60 whenever
     * the countdown resets.
     */
    private int recLen = 60;
    /**
     * Created with the activity on the main thread, so runnables it posts run there and may touch
     * views.
     */
    private Handler mhandler=new Handler();
    @Override
    protected void initView() {
        setContentView(R.layout.get_change_old_pw);
        //添加Activity到自己的Activity集合
        LittleActivityManage.add(this);

        // Kept so that initData can read the phone number extra passed in by the caller.
        intetGet=getIntent();
        BaseTitleother.setTitle(GetChangeOldPwActivity.this,true,"修改手机号","");
    }

    @Override
    void initData() {

        //开始计时处理
        mhandler.postDelayed(delayRun1, 1000); //每隔1s执行

        // The countdown posted just above first runs a second later on this same thread, so
        // tx_send is assigned below before delayRun1 reads it.
        phoneNum=intetGet.getStringExtra("phoneNum");
        tx_send=(TextView)findViewById(R.id.tx_send);

        ed_yanzhengma=(EditText)findViewById(R.id.ed_yanzhengma);
        bnt_finish_resign=(TextView) findViewById(R.id.bnt_finish_resign);

        tx_send.setOnClickListener(this);
        bnt_finish_resign.setOnClickListener(this);

    }
    /*---------------------------验证码倒计时---------------------------------*/
    private Runnable delayRun1 = new Runnable() {
        // Each tick shows recLen and then decrements it, from 60s at the first tick to 0s at the
        // 61st. The next tick sees -1, restores 60 and shows the resend label, and it posts
        // nothing further, which ends the chain.
        @Override
        public void run() {
            //要做的事情
            if(recLen==-1){
                recLen=60;
                tx_send.setFocusable(true);
                tx_send.setClickable(true);
                tx_send.setText("重新发送");
                mhandler.removeCallbacks(delayRun1);
            }else {
                // While counting, the button takes no clicks, so a new code can only be requested
                // after the countdown ends or is reset.
                tx_send.setFocusable(false);
                tx_send.setClickable(false);
                tx_send.setText(recLen--+"s");
                tx_send.setTextColor(getResources().getColor(R.color.login_color));
                mhandler.postDelayed(delayRun1, 1000);
            }
        }
    };
    /*---------------------------验证码请求部分---------------------------------*/
    private void getCode(String num) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile",num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //开始计时
        tx_send.setClickable(false);
        // Dropping any pending tick before posting keeps a single countdown chain running, so the
        // label is not decremented twice a second.
        mhandler.removeCallbacks(delayRun1);
        mhandler.postDelayed(delayRun1, 1000); //每隔1s执行
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/mobile/sendsms", true,new MethodCallBack<>(RequestInfo.class), GetChangeOldPwActivity.this);
    }
    /**
     * Raw reply of the SMS request, written by MethodCallBack.parseNetworkResponse and read by its
     * onResponse; null when reading or parsing the body threw.
     */
    JSONObject bankBean;
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> type) {
            super(type);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad","asdasd");

            // Only an unencrypted reply is handled. Its body field holds a JSON string with
            // success and msg, and only a failure is shown to the user.
            if(bankBean!=null && !bankBean.getBoolean("is_encrypt")){
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(bankBean.getString("body"));
                    if(jsonObject.getBoolean("success")){
                    }else {
                        Toast.makeText(GetChangeOldPwActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();
                // An empty body returns null at once and leaves bankBean holding whatever an
                // earlier reply stored.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                } else {
                    bankBean = JSON.parseObject(responseData);
                }
            } catch (Exception e) {
                bankBean = null;
            }
            // The shared field is set before this returns so onResponse can read it; the typed
            // result comes from the base class.
            return super.parseNetworkResponse(response);
        }
    }
    /*---------------------------验证手机号（验证码）---------------------------------*/
    private void changePhone(String mobile,String code) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("mobile",mobile);
            paramsContent.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/mobile/checkmobile", true,new ResignMethodCallBack<>(RequestInfo.class), GetChangeOldPwActivity.this);
    }
    /**
     * Raw reply of the code check, shared between ResignMethodCallBack's two methods in the same
     * way as bankBean.
     */
    JSONObject resignBean;
    public class ResignMethodCallBack<T> extends JsonCallback<T> {

        public ResignMethodCallBack(Class<T> type) {
            super(type);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad","asdasd");

            if(resignBean!=null && !resignBean.getBoolean("is_encrypt")){
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(resignBean.getString("body"));
                    // A rejected code shows the server message and returns the send button to its
                    // resend state at once, so a new code can be requested without waiting out the
                    // countdown.
                    if(!jsonObject.getBoolean("success")){
                        Toast.makeText(GetChangeOldPwActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();

                        //如果出错，重新刷新计时部分
                        recLen=60;
                        tx_send.setFocusable(true);
                        tx_send.setClickable(true);
                        tx_send.setText("重新发送");
                        mhandler.removeCallbacks(delayRun1);

                    }else {
                        // On success the next screen is started while this activity stays on the
                        // back stack.
                        Intent intent=new Intent(GetChangeOldPwActivity.this,ChangePnumNewActivity.class);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                } else {
                    resignBean = JSON.parseObject(responseData);
                }
            } catch (Exception e) {
                resignBean = null;
            }
            return super.parseNetworkResponse(response);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tx_send:
                //获取验证码
                getCode(phoneNum);
                break;
            // Confirm only sends a request once a code has been typed; an empty field just shows a
            // prompt.
            case R.id.bnt_finish_resign:
                //跳转到下一个界面的条件
                if(ed_yanzhengma.getText().toString().isEmpty()){
                    Toast.makeText(GetChangeOldPwActivity.this,"输入验证码",Toast.LENGTH_SHORT).show();
                }else{
                    //验证手机号（验证码）
                    changePhone(phoneNum,ed_yanzhengma.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no pending tick updates views after the activity is gone.
        mhandler.removeCallbacks(delayRun1);
        super.onDestroy();
    }
}
