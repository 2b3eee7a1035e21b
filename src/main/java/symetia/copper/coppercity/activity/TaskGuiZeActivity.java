package symetia.copper.coppercity.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class TaskGuiZeActivity extends BaseActivity {

    private WebView web;
    JSONObject guizheBean;

    @Override
    protected void initView() {
        setContentView(R.layout.task_guize);
        BaseTitleother.setTitle(this, true, "奖励规则", "");
    }

    @Override
    void initData() {
        web = (WebView) findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                view.loadUrl(url);
                // Returning true after loadUrl keeps every link inside this WebView instead of
                // handing it to a browser.
                return true;
            }
        });
        // "19" is sent as category_id. Only the content field of the returned data object is
        // shown.
        getFastArticle("19");
    }

    /**
     * 获取文章内容
     */
    private void getFastArticle(String category_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id", category_id);
            // limit and offset go as strings here, while TaskActivity sends them as numbers.
            paramsContent.put("limit", "10");
            paramsContent.put("offset", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/index/article_list", false,
                new TaskGuiZeActivity.fastMethodCallBack<>(RequestInfo.class), this);
    }


    /**
     * 获取文章内容回调
     *
     * @param <T>
     */
    public class fastMethodCallBack<T> extends JsonCallback<T> {

        public fastMethodCallBack(Class<T> clazz) {
            super(clazz);
        }


        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // guizheBean is set in parseNetworkResponse, and an empty body leaves it at its
            // previous value. When is_encrypt is true the response is ignored and the page stays
            // blank.
            if (guizheBean == null) {
                return;
            }
            boolean is_encrypt = guizheBean.getBoolean("is_encrypt");
            if (!is_encrypt) {
                try {
                    JSONObject data1 = JSON.parseObject(guizheBean.getString("body"));
                    if (!data1.getBoolean("success")) {

                        String eorror_code = data1.getString("error_code");

                        // Error code "05" is passed to TuiChuUtils.sendTuchu() instead of a toast.
                        if (eorror_code.equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(TaskGuiZeActivity.this);
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(TaskGuiZeActivity.this, data1.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        JSONObject object = JSON.parseObject(data1.getString("data"));
                        // A null base URL gives the page about:blank as its base, so relative
                        // links and images in content have no host to resolve against.
                        web.loadDataWithBaseURL(null, object.getString("content"), "text/html", "utf-8", null);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {

            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                guizheBean = JSON.parseObject(json);
            } catch (Exception e) {
                guizheBean = null;
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }

}
