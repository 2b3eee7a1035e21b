/*
 * Shows an explanatory article in a WebView by requesting the article list for category "16"
 * during setup and rendering the HTML the server returns. The callback's parseNetworkResponse
 * stores the raw JSON envelope in jsonObjectBean, and onResponse then reads that field, so it
 * relies on parsing having run for the same response. Only envelopes whose is_encrypt is false are
 * unpacked. If the body's success flag is false, its msg is shown as a toast instead of any page
 * content.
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

public class JinkuExplanActivity extends BaseActivity {
    /**
     * Filled from the "content" intent extra but only logged here; the page text always comes from
     * the network request.
     */
    private String content;
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.jinku_explan);
        BaseTitleother.setTitle(this, true, "说明", "");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas", content + "");
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设置要在内部浏览器打开
                view.loadUrl(url);
                return true;
            }
        });
        // Called after the WebView is configured, because the response handler writes straight
        // into web.
        getXie();
    }



    private void getXie() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();// 封装的json参数传递
        try {
            // The category id is sent as the string "16", not as a number.
            paramsContent.put("category_id", "16");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is given RequestInfo.class so its superclass can build the typed result,
        // and the activity is passed as the last argument.
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/index/article_list", false,  new getMethodCallBack<>(this, RequestInfo.class),this);
    }

    /**
     * Raw envelope of the latest response; it is null until the first response parses and keeps
     * its old value if a later parse fails.
     */
    JSONObject jsonObjectBean;

    public class getMethodCallBack<T> extends DialogCallback<T> {


        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Envelopes with is_encrypt true fall through this method with no change to the page.
            Boolean booleanYES = jsonObjectBean.getBoolean("is_encrypt");
            if (!booleanYES) {
                try {
                    // The body field is itself a JSON string, so it is parsed a second time; its
                    // data field is a third nested JSON string whose content holds the HTML.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonObjectBean.getString("body"));
                    Boolean booleanLogin = jsonObject.getBoolean("success");
                    if (!booleanLogin) {
                        Toast.makeText(JinkuExplanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        com.alibaba.fastjson.JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt", jsonObject1.getString("content") + "");
                        // With a null base URL and null history URL, the HTML is rendered as
                        // standalone utf-8 text/html.
                        web.loadDataWithBaseURL(null, jsonObject1.getString("content"), "text/html", "utf-8", null);
                    }
                } catch (Exception e) {
                    // Any parse error is only printed, leaving the WebView empty.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read into a string here, and an empty body returns null before the
                // superclass parser runs.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Parse errors are swallowed, so jsonObjectBean can still hold the previous
                // response's envelope.
                jsonObjectBean = JSON.parseObject(result);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


    }

}
