/*
 * Shows a server article in a WebView. The article_list endpoint is queried with category_id 15.
 * The callback stores the raw reply in jsonObjectBean, and onResponse loads the article's HTML
 * content when the reply is unencrypted and successful. The "content" intent extra is only logged.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ShuoMingActivity extends BaseActivity {
    private WebView web;
    /**
     * Taken from the intent and logged only; the page itself comes from the server reply.
     */
    private String content;
    @Override
    protected void initView() {
        setContentView(R.layout.shuoming);
        BaseTitleother.setTitle(this,true,"特别说明","");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas",""+content);
        web = (WebView) findViewById(R.id.web);
        // JavaScript is enabled for the loaded HTML. The WebViewClient returns true after loading
        // each clicked URL itself, so links open inside this WebView.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Called after the WebView is set up, because onResponse loads data into it.
        getXie();
    }

    private void getXie(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Category "15" selects this screen's article; SignGoodActivity sends "20" to the same
            // endpoint.
            paramsContent.put("category_id","15");
        }catch (JSONException e){
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/index/article_list",false,
                new getMethodCallBack<RequestInfo>(this, RequestInfo.class),ShuoMingActivity.this);

    }
    /**
     * Raw reply JSON written by parseNetworkResponse and read by onResponse.
     */
    JSONObject jsonObjectBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在加载...");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // fastjson's getBoolean returns null for a missing key. The guard stops the unboxing
            // on the next line from throwing when is_encrypt is absent or no reply was parsed.
            if (jsonObjectBean == null || jsonObjectBean.getBoolean("is_encrypt") == null){
                return;
            }
            boolean is_encr = jsonObjectBean.getBoolean("is_encrypt");
            // Encrypted replies are ignored and leave the WebView blank.
            if (!is_encr){
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    if (!jsonObject.getBoolean("success")){
                        Toast.makeText(ShuoMingActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        // data is a nested JSON string; its "content" field holds the HTML to
                        // display.
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt",""+jsonObject1.getString("content"));
                        // A null base URL makes relative links in the HTML resolve against
                        // about:blank.
                        web.loadDataWithBaseURL(null, jsonObject1.getString("content"), "text/html", "utf-8", null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first so a reply left over from an earlier request cannot reach onResponse.
            jsonObjectBean = null;
            try {
                String jsonStr = response.body().string();
                // An empty body returns null without calling the superclass and leaves
                // jsonObjectBean null.
                if (TextUtils.isEmpty(jsonStr)){
                    return null;
                }
                // Parse errors are logged and leave jsonObjectBean null.
                jsonObjectBean = JSON.parseObject(jsonStr);
            }catch (Exception e){
                e.printStackTrace();
            }

            return super.parseNetworkResponse(response);
        }
    }
}
