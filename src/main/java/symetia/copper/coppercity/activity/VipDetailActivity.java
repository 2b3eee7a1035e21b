/*
 * Shows the member service agreement in a WebView, following the same flow as the user agreement
 * screen with a different category. initView sets the layout and title. initData configures the
 * WebView and then calls getXie, which posts category_id "1" to article_list. The inner callback's
 * parseNetworkResponse stores the parsed reply in jsonObjectBean, and onResponse reads that shared
 * field to render the returned HTML or report the error.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class VipDetailActivity extends BaseActivity {
    private WebView web;
    private String content;
    @Override
    protected void initView() {
        // This reuses the user_xie layout, so the WebView is looked up by the same id.
        setContentView(R.layout.user_xie);
        BaseTitleother.setTitle(this,true,"示例平台会员服务协议","");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas", ""+content);
        web = (WebView)findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Returning true after loading the URL in this view keeps navigation inside the page
        // instead of opening another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The request is made only after web is bound, because its callback renders into web.
        getXie();
    }
    private void getXie(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category is sent as the string "1".
            paramsContent.put("category_id","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/index/article_list", false, new getMethodCallBack<RequestInfo>(this,RequestInfo.class),this);
    }
    /**
     * Envelope of the latest reply, written by parseNetworkResponse and read by onResponse. It
     * holds is_encrypt and a body string.
     */
    JSONObject jsonObjectBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Encrypted replies are ignored. For a plain reply, body is parsed again: if success
            // is true, data is parsed once more and its content string is loaded as HTML.
            if (!jsonObjectBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject myAssetsObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    if (myAssetsObject.getBoolean("success")){
                        JSONObject ye = JSON.parseObject(myAssetsObject.getString("data"));
                        web.loadDataWithBaseURL(null,ye.getString("content"), "text/html", "utf-8",null);
                    }else {
                        // Error code "05" is handed to TuiChuUtils.sendTuchu. Any other error
                        // toasts the server's msg.
                        if (myAssetsObject.getString("error_code").equals("05")){
                            new TuiChuUtils(VipDetailActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(VipDetailActivity.this, myAssetsObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String data=response.body().string();
                // An empty body returns null without touching jsonObjectBean. Exceptions here are
                // swallowed, so the field keeps its previous value.
                if (TextUtils.isEmpty(data))
                    return null;
                jsonObjectBean=JSON.parseObject(data);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
