/*
 * Hosts a web page for buying coins and bridges it to native screens. initData sets up the WebView
 * with a JavaScript bridge named "android" and asks the server for a page address, using the price
 * extra as amount. It also listens for the "action.zhifubao" broadcast. The page calls payment to
 * store an address in Shop_url and open PayNumActivity; when the broadcast later arrives, that
 * stored address is loaded in the WebView. The receiver registered in initData is removed in
 * onDestroy.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.LazyRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 买币界面
 */

public class BitebiActivity extends BaseActivity{

    private WebView web_01;
    /**
     * Raw reply envelope stored by parseNetworkResponse for onResponse to read.
     */
    JSONObject payPage;

    @Override
    protected void initView() {
        setContentView(R.layout.bitebi_layout);
    }

    @Override
    void initData() {
        web_01=(WebView)findViewById(R.id.web_01);
        web_01.getSettings().setJavaScriptEnabled(true); //启用js
        web_01.addJavascriptInterface(new AndroidJS(), "android");//H5 调用本地方法
        web_01.addJavascriptInterface(new AndroidJS(), "android");
        // Returning true after loadUrl keeps every link the page opens inside this WebView rather
        // than an outside browser.
        web_01.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        getPay();

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("action.zhifubao");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

    }

    private void getPay(){
        //联网
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The price extra is sent as amount; a missing extra leaves amount out of the request,
            // since org.json drops a null value.
            String amount = getIntent().getStringExtra("price");
            paramsContent.put("amount",amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/media/list", false, new MethodCallBack<>( RequestInfo.class), this);

    }

    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Nothing happens when the reply could not be parsed or is marked encrypted.
            if (payPage == null) return;
            boolean encrypt = payPage.getBoolean("is_encrypt");
            if (!encrypt) {
                try {
                    String body = payPage.getString("body");
                    JSONObject body1 = JSON.parseObject(body);
                    boolean success = body1.getBoolean("success");
                    if (success) {
                        String data = body1.getString("data");
                        JSONObject data1=JSON.parseObject(data);
                        String token_url=data1.getString("token_url");
                        // token_url arrives URL-encoded; for example %3A and %2F decode back to :
                        // and / before loading.
                        web_01.loadUrl(URLDecoder.decode(token_url,"UTF-8"));
                    } else {
                        Toast.makeText(BitebiActivity.this, body1.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if(TextUtils.isEmpty(string)) return null;
                else payPage = JSON.parseObject(string);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Address handed over by the page in payment and loaded later by the broadcast receiver; it is
     * written on the WebView's JavaScript thread.
     */
    String Shop_url;


    //创建AndroidJS 类
    class AndroidJS {
        @JavascriptInterface
        public void payment(String url) {
            //WebView 调原生 Android 方法
            Shop_url=url;
            // Only the address is kept here; the payment screen is opened without extras.
            Intent intent=new Intent(BitebiActivity.this,PayNumActivity.class);
            startActivity(intent);

        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }


    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.zhifubao")) {
                Log.i("degta", Shop_url + "");
                if (Shop_url.isEmpty()) {
                    return;
                } else {
                    try {

                        web_01.loadUrl(URLDecoder.decode("https://" + Shop_url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and only leaves the screen when there is no earlier
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_01.canGoBack()) {
            web_01.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver does not outlive the activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
