/*
 * Fetches an HTML article from the article_list endpoint and renders it in a WebView. initData
 * reads the "content" intent extra only to log it, enables JavaScript, keeps link taps inside the
 * same WebView, then calls getXie to request category "14". As in the feedback screen,
 * parseNetworkResponse stores the parsed reply in jsonObjectBean and onResponse reads it back. On
 * success the reply's data object supplies a content string that is loaded as HTML. On error code
 * "05" TuiChuUtils takes over; on any other error the server's msg is toasted.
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
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ZhizhaoActivity extends BaseActivity {
   private WebView web;
    private String content;
    @Override
    protected void initView() {
        setContentView(R.layout.zhizhao);
        BaseTitleother.setTitle(this,true,"经营证照","");

    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        // Concatenating with "" logs the text "null" when the extra is missing, instead of passing
        // a null message.
        Log.i("dasdas",content+"");
        web = (WebView)findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation in this WebView
                // rather than handing it to another app.
                view.loadUrl(url);                         //在当前的webview中跳转到新的url
                return true;
            }
        });

        getXie();

    }
    JSONObject jsonObjectBean;
    private void getXie(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id","14");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends category_id as the only parameter; the reply arrives through getMethodCallBack.
        LazyRequest.requestukAes(paramsContent, "https://www.app-backend.example/api/index/article_list", false, new ZhizhaoActivity.getMethodCallBack<RequestInfo>(this, RequestInfo.class),this);
    }
    public class getMethodCallBack<T> extends DialogCallback<T> {

        /**
         * 构造函数传入对应参数
         */
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isEncrypt, T data,
                               Request request, @Nullable Response response) {
            JSONObject body;
            if (jsonObjectBean != null && !jsonObjectBean.getBoolean("is_encrypt")) { // 获取请求成功的数据
                try {
                    // The body field is a JSON string and is parsed again. Its data field is
                    // another JSON string, parsed once more on the next step, and that object's
                    // content holds the HTML markup.
                    body = JSON.parseObject(jsonObjectBean.getString("body"));
                    if (body.getBoolean("success")) {
                        JSONObject body1 = JSON.parseObject(body.getString("data"));
                        Log.i("defrgt",body1.getString("content")+"");
                        // With a null base URL, relative links and resources in the markup have no
                        // page address to resolve against. The text is declared as UTF-8 HTML.
                        web.loadDataWithBaseURL(null, body1.getString("content"), "text/html",  "utf-8", null);

                    } else {
                        if (body.getString("error_code").equals("05")){
                            new TuiChuUtils(
                                    ZhizhaoActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(ZhizhaoActivity.this,body.getString("msg"),Toast.LENGTH_SHORT).show();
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

                // An empty body returns null and keeps any earlier jsonObjectBean. Errors are
                // swallowed, and the parent's parseNetworkResponse still produces the typed
                // result.
                String dataResponse = response.body().string();
                if (TextUtils.isEmpty(dataResponse)) {
                    return null;
                } else {
                    jsonObjectBean = JSON.parseObject(dataResponse);
                }
            } catch (Exception err) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
