/*
 * Shows the invitation rules as server-supplied HTML in a WebView. initData enables JavaScript,
 * keeps link navigation inside the view and requests articles of category "22". fastMethodCallBack
 * stores the raw response in guizheBean from parseNetworkResponse. In onResponse, it loads the
 * content field of the data object into the WebView.
 */
package symetia.copper.coppercity.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

//邀请入城的规则
public class JionDetailActivity extends BaseActivity {
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.jion_detail);
        BaseTitleother.setTitle(this, true, "邀请规则", "");
    }

    @Override
    void initData() {
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every followed link inside this WebView instead of
        // handing it to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        getFastArticle("22");
    }


    /**
     * Asks for up to 10 articles starting at offset 0 of the given category. All values are sent
     * as strings.
     */
    private void getFastArticle(String type) {
        //需加密的请求
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id", type);
            paramsContent.put("limit", "10");
            paramsContent.put("offset", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://app-server.example/api/index/article_list", false, new fastMethodCallBack<>(RequestInfo.class), this);
    }

    public class fastMethodCallBack<T> extends JsonCallback<T> {
        public fastMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean cache, T t, Request request, @Nullable Response response) {
            // Boolean.FALSE.equals skips the response when is_encrypt is true or absent, since a
            // missing key yields null rather than false.
            if (guizheBean != null && Boolean.FALSE.equals(guizheBean.getBoolean("is_encrypt"))) {
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(guizheBean.getString("body"));
                    if (!json.getBoolean("success")) {
                        Toast.makeText(JionDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The data field is parsed as a single object, and only its content string
                        // is shown.
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json.getString("data"));
                        // With a null base URL the HTML loads as a standalone document, decoded as
                        // UTF-8.
                        web.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html", "utf-8", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonStr = response.body().string();
                if (TextUtils.isEmpty(jsonStr)) return null;
                guizheBean = JSON.parseObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Set by parseNetworkResponse and read by onResponse of the callback.
     */
    com.alibaba.fastjson.JSONObject guizheBean;
}
