/*
 * Fetches the article list for category "28" and renders the content field of the returned data
 * object as HTML in a WebView. parseNetworkResponse keeps the raw envelope in jsonObjectBean, and
 * onResponse later reads it, unwraps the nested body and either toasts the server message or loads
 * the HTML.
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

public class DengjiShuoMingActivity extends BaseActivity {
    private WebView web;
    private String content;

    @Override
    protected void initView() {
        setContentView(R.layout.dengji_shuoming);
        BaseTitleother.setTitle(DengjiShuoMingActivity.this, true, "等级说明", "");

    }

    @Override
    void initData() {
        // The content extra is only logged and is not otherwise used.
        content = getIntent().getStringExtra("content");
        Log.i("dasdas", content + "");
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps followed links inside this WebView.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The request starts only after the WebView is set up, because the callback writes
        // straight into it.
        getXie();
    }

    private void getXie() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category is sent as the string "28", not as a number.
            paramsContent.put("category_id", "28");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/index/article_list", false, new getMethodCallBack(DengjiShuoMingActivity.this, RequestInfo.class), DengjiShuoMingActivity.this);

    }

    JSONObject jsonObjectBean;

    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The envelope must already hold is_encrypt; only plain replies reach the HTML
            // rendering.
            boolean booleanValue = jsonObjectBean.getBoolean("is_encrypt");
            try {
                if (!booleanValue) {
                    JSONObject jsonObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(DengjiShuoMingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Here data is a single object whose content field holds the HTML markup.
                        JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt", jsonObjectData.getString("content") + "");
                        // With no base URL, relative links in the HTML have nothing to resolve
                        // against; the markup is decoded as UTF-8.
                        web.loadDataWithBaseURL(null, jsonObjectData.getString("content"), "text/html", "utf-8", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                // An empty body returns null without replacing jsonObjectBean.
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                jsonObjectBean = JSON.parseObject(string);
            } catch (Exception ex) {

            }
            return super.parseNetworkResponse(response);
        }

    }
}
