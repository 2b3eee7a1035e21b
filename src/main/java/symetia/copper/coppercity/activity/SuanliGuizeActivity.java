/*
 * Shows one server article in a WebView, under a title, and both the title and the article id
 * depend on the "sign" intent extra. initView sets the title. initData configures the WebView and
 * then requests the article. The callback's parseNetworkResponse keeps the raw reply JSON in
 * cardBean, and onResponse reads it afterwards. When the reply is not encrypted and reports
 * success, the WebView loads the url found in its data object.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 算力规则
 */
public class SuanliGuizeActivity extends BaseActivity {

    /**
     * Filled with a page only from onResponse, once the article's url has arrived.
     */
    private WebView web;

    /**
     * Raw outer reply JSON, written by parseNetworkResponse and read by onResponse; it carries the
     * is_encrypt flag and a body string.
     */
    private JSONObject cardBean;
    
    @Override
    protected void initView() {
        setContentView(R.layout.layout_suanli_guize);
        // The intent must carry a "sign" string; "2", "1", "4", "5" and "6" pick specific titles,
        // and any other value falls through to the coupon-agreement title.
        if (getIntent().getStringExtra("sign").equals("2")) {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "算力规则", "");
        } else if (getIntent().getStringExtra("sign").equals("1")) {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "算力购买协议", "");
        } else if (getIntent().getStringExtra("sign").equals("4")) {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "城池规则", "");
        } else if (getIntent().getStringExtra("sign").equals("5")) {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "城主收益", "");
        } else if (getIntent().getStringExtra("sign").equals("6")) {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "魅力值说明", "");
        } else {
            BaseTitleother.setTitle(SuanliGuizeActivity.this, true, "优惠券协议", "");
        }
    }
    
    @Override
    void initData() {
        web = (WebView) findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http resources; the setting exists only from API 21 on,
            // hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //支持使用JavaScript代码
        settings.setJavaScriptEnabled(true);
        // Returning true after loading the url keeps link clicks inside this WebView instead of
        // handing them to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            //重写shouldOverrideUrlLoading，当点击页面内的链接时还是打开当前的WebView
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }
        });
        // Uses the same sign order as initView so the title and content match, e.g. sign "4" gives
        // the city-rules title and article 182, and an unknown sign gives article 148.
        if (getIntent().getStringExtra("sign").equals("2")) {
            getArtical("149");
        } else if (getIntent().getStringExtra("sign").equals("1")) {
            getArtical("150");
        } else if (getIntent().getStringExtra("sign").equals("4")) {
            getArtical("182");
        } else if (getIntent().getStringExtra("sign").equals("5")) {
            getArtical("183");
        } else if (getIntent().getStringExtra("sign").equals("6")) {
            getArtical("213");
        } else {
            getArtical("148");
        }

    }

    /**
     * 获取文章
     *
     * @param id 文章编号
     */
    private void getArtical(String id) {
        // The request body is just {"id": id}, posted through LazyRequest.requestukAes with a
        // callback that shows a loading dialog.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/home/article_info", false, new getMethodCallBack<>(SuanliGuizeActivity.this, RequestInfo.class), this);
    }

    public class getMethodCallBack<T> extends DialogCallback<T> {

            public getMethodCallBack(Activity activity, Class<T> clazz) {
                super(activity, clazz, "正在加载....");
            }

            @Override
            public void onResponse(boolean isFromCache, T formJson, Request request, @Nullable Response response) {
                // Depends on parseNetworkResponse having already stored cardBean for this same
                // request.
                boolean is_encrypt = cardBean.getBoolean("is_encrypt");

                // Only plain replies are handled; when is_encrypt is true, nothing is loaded and
                // no message is shown.
                if (!is_encrypt) {
                    try {
                        // The body is itself a JSON string, so it is parsed again, and data is
                        // parsed a third time to reach url; any parse failure is printed and the
                        // page stays blank.
                        JSONObject jsonObject = JSON.parseObject(cardBean.getString("body"));
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                            web.loadUrl(jsonObject1.getString("url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                Toast.makeText(SuanliGuizeActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
            }

            @Override
            public T parseNetworkResponse(Response response) {
                try {
                    // Reads the whole body text so the outer JSON can be kept in cardBean; an
                    // empty body returns null at once.
                    String body = response.body().string();
                    if (TextUtils.isEmpty(body)) {
                        return null;
                    }
                    cardBean = JSON.parseObject(body);
                } catch (Exception e) {
                }
                // The base class still produces the typed result that is passed to onResponse.
                return super.parseNetworkResponse(response);
            }
        }
}
