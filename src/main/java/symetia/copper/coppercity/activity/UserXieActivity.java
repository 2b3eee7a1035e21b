/*
 * Shows an agreement document, fetched from the server, in a WebView. initView sets the layout and
 * title bar. initData configures the WebView and then calls getXie, which posts category_id "7" to
 * the article_list endpoint. The inner callback handles the reply in two steps:
 * parseNetworkResponse parses the raw body into the shared field jsonObjectBean, and onResponse
 * later reads that field, unwraps the nested JSON and either renders its HTML or reports the
 * error.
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

/**
 *用户协议
 */
public class UserXieActivity extends BaseActivity {
    private WebView web;
    private String content;
    @Override
    protected void initView() {
        setContentView(R.layout.user_xie);
        BaseTitleother.setTitle(this,true,"用户协议","");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas", ""+content);
        web = (WebView)findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Loading the URL in the same view and returning true keeps link taps inside this WebView
        // instead of handing them to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // getXie has to run after web is assigned, because onResponse writes the fetched HTML into
        // web.
        getXie();
    }
    private void  getXie(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category id is sent as the string "7", not as a number.
            paramsContent.put("category_id","7");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/index/article_list", false, new getMethodCallBack<RequestInfo>(this,RequestInfo.class),this);
    }
    /**
     * Holds the outer envelope of the last reply, with is_encrypt and a body string.
     * parseNetworkResponse writes it and onResponse reads it, so parsing has to happen before
     * onResponse.
     */
    JSONObject jsonObjectBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only replies with is_encrypt false are handled, and nothing happens otherwise. The
            // body is itself a JSON string. For example, if success is true and the data string is
            // {"content":"<p>Hi</p>"}, then <p>Hi</p> is loaded.
            if (!jsonObjectBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject myAssetsObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    if (myAssetsObject.getBoolean("success")){
                        JSONObject ye = JSON.parseObject(myAssetsObject.getString("data"));
                        Log.i("defrgt",""+ye.getString("content"));
                        // The HTML string is loaded directly with a null base URL, as text/html in
                        // utf-8.
                        web.loadDataWithBaseURL(null,ye.getString("content"), "text/html", "utf-8",null);
                    }else {
                        // Error code "05" goes to TuiChuUtils.sendTuchu, and any other failure
                        // shows the server's msg in a toast.
                        if (myAssetsObject.getString("error_code").equals("05")){
                            new TuiChuUtils(UserXieActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(UserXieActivity.this, myAssetsObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // An empty body returns null before any parsing and leaves jsonObjectBean as it
                // was. A parse exception is swallowed and also leaves the field unchanged.
                if (TextUtils.isEmpty(data))
                    return null;
                jsonObjectBean=JSON.parseObject(data);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
