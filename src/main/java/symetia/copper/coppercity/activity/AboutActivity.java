/*
 * Shows an about screen with the installed version name and a stored service phone number, plus
 * entries that open YijianActivity, ZhizhaoActivity and ShuoMingActivity, dial the number, or
 * check for an update. Tapping tx_banben posts an empty request through LazyRequest. The
 * callback's parseNetworkResponse keeps the raw reply in the updateBean field, and onResponse
 * reads that field, unwraps its body string and compares the server's version name with the
 * installed one. A failed reply with error code "05" is handed to TuiChuUtils; any other failure
 * shows the server's msg as a toast.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.update.UpdateManege;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_banben;
    //意见反馈
    private TextView tx_yijian;
    //版本号
    private TextView tx_banbenhao;
    //执照
    private TextView tx_zhizhao;
    //说明
    private TextView tx_shuoming;
    private LinearLayout ll_tel;
    /**
     * Shows the number kept under the "service_tel" preference key, which is also the number
     * ll_tel dials; an absent key leaves it blank.
     */
    private TextView tx_phone;
    @Override
    protected void initView() {
        setContentView(R.layout.about);
        BaseTitleother.setTitle(AboutActivity.this, true, "关于我们", "");
    }

    @Override
    void initData() {
        tx_yijian=(TextView)findViewById(R.id.tx_yijian);
        tx_yijian.setOnClickListener(this);
        tx_zhizhao=(TextView)findViewById(R.id.tx_zhizhao);
        tx_banben=(TextView)findViewById(R.id.tx_banben);
        tx_phone=(TextView)findViewById(R.id.tx_phone);
        tx_banben.setOnClickListener(this);
        tx_zhizhao.setOnClickListener(this);
        tx_shuoming=(TextView)findViewById(R.id.tx_shuoming);
        tx_shuoming.setOnClickListener(this);
        ll_tel=(LinearLayout) findViewById(R.id.ll_tel);
        ll_tel.setOnClickListener(this);
        tx_banbenhao=(TextView)findViewById(R.id.tx_banbenhao);
        // The version name gets a V prefix, so 2.1.0 shows as V2.1.0.
        tx_banbenhao.setText("V"+MyApplication.getInstance().getAppVersionName(this));
        tx_phone.setText(SharedPreferences.getInstance().getString("service_tel",""));
    }

    @Override
    public void onClick(View v) {
        // Each view given this listener in initData maps to one case; tx_phone and tx_banbenhao
        // have no listener and never reach here.
        switch (v.getId()) {
            case R.id.tx_yijian:
                Intent intent = new Intent(AboutActivity.this,YijianActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_tel:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // The number is read again at tap time, so an empty preference opens the dialer
                // with nothing entered.
                Intent intent2 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+SharedPreferences.getInstance().getString("service_tel","")));
                startActivity(intent2);
                break;
            case R.id.tx_zhizhao:
                Intent intent1 = new Intent(AboutActivity.this,ZhizhaoActivity.class);
                startActivity(intent1);
                break;
            case R.id.tx_shuoming:
                Intent intent3 = new Intent(AboutActivity.this,ShuoMingActivity.class);
                startActivity(intent3);
                break;
            case R.id.tx_banben:
                getLable();
                break;
        }
    }
    /**
     * Raw reply envelope of the version request; parseNetworkResponse writes it and onResponse
     * reads it.
     */
    JSONObject updateBean;
    //获取版本信息
    private void getLable() {
        org.json.JSONObject params = new org.json.JSONObject();
        // The request carries no parameters, and RequestInfo.class is passed to JsonCallback's
        // constructor as its parse target.
        LazyRequest.requestukAes(params,"https://www.app-server.example/api/version/index",false,new MethodCallBack(RequestInfo.class),this);

    }
    //更新接口
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        /**
         * The envelope's body field holds JSON as a string, so it is parsed a second time before
         * success, data, error_code and msg are read. Any exception from a missing field or bad
         * JSON is printed, and the tap then has no visible effect.
         */
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            //判断是否加密
            if(updateBean.getBoolean("is_encrypt")){
            }else{
                try {
                    com.alibaba.fastjson.JSONObject data =com.alibaba.fastjson.JSON.parseObject(updateBean.getString("body"));
                    boolean success = data.getBoolean("success");
                    //是否成功
                    if(success){
                        com.alibaba.fastjson.JSONObject objectData= com.alibaba.fastjson.JSON.parseObject(data.getString("data"));
                        String url = objectData.getString("url");
                        String vercode = objectData.getString("name");
                        UpdateManege manege = new UpdateManege(AboutActivity.this,url);
                        // Compared part by part as numbers, e.g. "1.2.10" < "1.3.0"; a name with
                        // other non-digits throws and lands in the catch below.
                        if(MyApplication.compareVersionNames(MyApplication.getInstance().getAppVersionName(AboutActivity.this),vercode)<0){
                            // When the installed version is equal or newer, this call is skipped
                            // and the tap shows nothing.
                            manege.checkUpdateInfo(AboutActivity.this,"0",-1);
                        }
                        return;
                    }else{
                        // error_code is read only when success is false. "05" goes to TuiChuUtils
                        // instead of a toast.
                        if(data.getString("error_code").equals("05")){
                            TuiChuUtils tui = new TuiChuUtils(AboutActivity.this);
                            tui.sendTuchu();
                        }else{
                            Toast.makeText(AboutActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        /**
         * Stores the parsed envelope in updateBean for onResponse. An empty body returns null
         * without touching the field, and a parse error is swallowed, so updateBean keeps its
         * previous value.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String bodyString = response.body().string();
                if (TextUtils.isEmpty(bodyString))
                    return null;
                updateBean = com.alibaba.fastjson.JSON.parseObject(bodyString);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
