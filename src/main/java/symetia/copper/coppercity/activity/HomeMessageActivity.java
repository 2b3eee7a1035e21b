package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Request;
import okhttp3.Response;

public class HomeMessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_xitong,ll_yaoqing;
    private TextView tx_xitong,tx_yaoqing;
    private TextView tx_yaoqing_tishi,tx_xitong_tishi;
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.homemessage")){
                getMessageWeidu();
            }
            if(action.equals("action.appyjioncity")){
                getMessageWeidu();

            }
        }
    };
    @Override
    protected void initView () {
        setContentView(R.layout.layout_home_message);
        BaseTitleother.setTitle(this, true, "消息", "");
    }


    // 未读消息数量请求的回调
    private JSONObject addBean;
    public class addMethodCallBack<T> extends JsonCallback<T> {

        public addMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {
            // 只处理未加密的返回数据
            if (addBean.getBoolean("is_encrypt") == false) {
                try {
                    JSONObject jsonObject = JSON.parseObject(addBean.getString("body"));
                    if (jsonObject.getBoolean("success") == false) {
                        Toast.makeText(HomeMessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        if(data.getInteger("chengchi_msg_count")==0){
                            tx_yaoqing.setVisibility(View.GONE);
                            tx_yaoqing_tishi.setText("暂无消息");
                        }else if(data.getInteger("chengchi_msg_count")<100) {
                            tx_yaoqing.setVisibility(View.VISIBLE);
                            tx_yaoqing.setText(data.getInteger("chengchi_msg_count")+"");
                            tx_yaoqing_tishi.setText("最新消息");
                        }else{
                            tx_yaoqing_tishi.setText("最新消息");
                            tx_yaoqing.setVisibility(View.VISIBLE);
                            tx_yaoqing.setText("99+");
                        }
                        if(data.getInteger("system_msg_count")==0){
                            tx_xitong.setVisibility(View.GONE);
                            tx_xitong_tishi.setText("暂无消息");
                        }else if(data.getInteger("system_msg_count")<100){
                            tx_xitong_tishi.setText("最新消息");
                            tx_xitong.setVisibility(View.VISIBLE);
                            tx_xitong.setText(data.getInteger("system_msg_count")+"");
                        }else{
                            tx_xitong.setVisibility(View.VISIBLE);
                            tx_xitong_tishi.setText("最新消息");
                            tx_xitong.setText("99+");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            String responseData;
            try {
                responseData = response.body().string();
                if (TextUtils.isEmpty(responseData))
                    return null;
                addBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    @Override
    void initData () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.homemessage");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        ll_xitong=findViewById(R.id.ll_xitong);
        ll_yaoqing=findViewById(R.id.ll_yaoqing);
        tx_xitong=findViewById(R.id.tx_xitong);
        tx_yaoqing=findViewById(R.id.tx_yaoqing);
        tx_yaoqing_tishi=findViewById(R.id.tx_yaoqing_tishi);
        tx_xitong_tishi=findViewById(R.id.tx_xitong_tishi);
        ll_xitong.setOnClickListener(this);
        ll_yaoqing.setOnClickListener(this);
        getMessageWeidu( );
        IsChengzhu();
    }
    private void IsChengzhu() {
        if(SharedPreferences.getInstance().getString("chengchi_type","").equals("城主")){
            ll_yaoqing.setVisibility(View.GONE);
        }else{
            ll_yaoqing.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()) {
            case R.id.ll_xitong:
                intent=new Intent(HomeMessageActivity.this,CityMessageListActivity.class);
                intent.putExtra("title_flag","消息");
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.ll_yaoqing:
                intent=new Intent(HomeMessageActivity.this,CityJionMessageActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void getMessageWeidu(){
        org.json.JSONObject paramsContent = new org.json.JSONObject( );
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/message/message_count", false, new addMethodCallBack<>(RequestInfo.class), HomeMessageActivity.this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);

    }
}
