/*
 * Shows a bitcoin wallet screen with its available and frozen balances, and links to the borrow,
 * withdraw, bind-account and convert screens. initData binds the views, registers a broadcast
 * receiver and calls getBite, which posts an empty request whose getMethodCallBack fills the two
 * balance views. The callback's parseNetworkResponse stores the raw reply in the shared cardBean
 * field, and onResponse reads that field. A broadcast with action "action.tbc" reruns getBite to
 * refresh the balances. The receiver stays registered until onDestroy removes it.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BitebiQianBaoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView img_bangding, img_jiejin;

    private TextView img_tixian_lingqian, tx_dongjie, tx_weidongjie;
    private ImageView img_zhuanhuan;
    private LinearLayout ll_dongjie_btc;
    /**
     * Raw JSON reply of the last balance request; it has an "is_encrypt" flag and a "body" string
     * that holds its own JSON.
     */
    private JSONObject cardBean;
    @Override
    protected void initView() {
        setContentView(R.layout.bitebi_qianbao);
        BaseTitleother.setTitle(this,true,"比特钱包","");
    }

    @Override
    void initData() {
        IntentFilter intentFilter = new IntentFilter();
        // Other screens can send this action to make this screen reload its balances; onDestroy
        // must unregister the receiver.
        intentFilter.addAction("action.tbc");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        img_bangding = (ImageView) findViewById(R.id.img_bangding);
        img_jiejin = (ImageView) findViewById(R.id.img_jiejin);
        img_tixian_lingqian = (TextView) findViewById(R.id.img_tixian_lingqian);
        img_zhuanhuan = (ImageView) findViewById(R.id.img_zhuanhuan);
        tx_dongjie = (TextView) findViewById(R.id.tx_dongjie);
        tx_weidongjie = (TextView) findViewById(R.id.tx_weidongjie);
        ll_dongjie_btc = (LinearLayout) findViewById(R.id.ll_dongjie_btc);
        img_bangding.setOnClickListener(this);
        img_jiejin.setOnClickListener(this);
        img_tixian_lingqian.setOnClickListener(this);
        img_zhuanhuan.setOnClickListener(this);
        // Called last because the callback writes into the views found above.
        getBite();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Goes back to MainActivity with currentIndex 1 and closes this wallet screen, unlike
            // the other buttons, which leave it on the stack.
            case R.id.img_jiejin://借进
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("currentIndex",1);
                startActivity(intent);
                finish();
                break;
            case R.id.img_tixian_lingqian://提现领钱
                Intent intent1 = new Intent(this,BiteLingqianActivity.class);
                startActivity(intent1);
                break;
            case R.id.img_bangding://绑定比特币账户
                Intent intent2 = new Intent(this,BangdingBtActivity.class);
                startActivity(intent2);
                break;
            case R.id.img_zhuanhuan://转换
                Intent intent3 = new Intent(this,ChangeBiteActivity.class);
                startActivity(intent3);
                break;
        }
    }
    //获取比特币钱包余额
    private void getBite() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The parameter object is empty; the loading text passed to the callback is shown while
        // the request runs.
        LazyRequest.requestukAes(paramsContent, "https://www.shop-service.example/api/btc/bank", false ,new getMethodCallBack<RequestInfo>
                (BitebiQianBaoActivity.this, RequestInfo.class), this);
    }

    /**
     * Inner class so it can write the activity's views and cardBean; the type T is only forwarded
     * to DialogCallback.
     */
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override

        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Only a reply marked not encrypted is handled; when "is_encrypt" is true nothing is
            // shown, and any parse error is only printed.
            if (!cardBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSONObject.parseObject(cardBean.getString("body"));
                    if (object.getBoolean("success")) {
                        JSONObject object1 = JSONObject.parseObject(object.getString("data"));
                        tx_weidongjie.setText(object1.getString("btc"));
                        tx_dongjie.setText(object1.getString("btc_freeze"));
                        // This is a string match, so "0.000000" hides the frozen row while "0.5"
                        // or even "0" shows it.
                        if(object1.getString("btc_freeze").equals("0.000000")){
                            ll_dongjie_btc.setVisibility(View.GONE);
                        }else{
                            ll_dongjie_btc.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Error code "05" goes to TuiChuUtils.sendTuchu; any other failure shows
                        // the server's "msg" as a toast.
                        if (object.getString("error_code").equals("05")) {
                            new TuiChuUtils(BitebiQianBaoActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(BitebiQianBaoActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(BitebiQianBaoActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // The body is read here to fill cardBean; an empty body returns null without calling
            // the superclass, and a parse error is ignored.
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    cardBean = JSONObject.parseObject(string);
                }
            } catch (Exception ignored) {
            }

            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Reloads the balances whenever an "action.tbc" broadcast arrives while this screen exists.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action.tbc")) {
                getBite();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
