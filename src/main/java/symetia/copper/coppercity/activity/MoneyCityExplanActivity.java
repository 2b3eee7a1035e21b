/*
 * Fetches one article from article_list with category_id 17 and shows its HTML content in a
 * WebView. getXie sends the request through a DialogCallback subclass, which is given a loading
 * text. parseNetworkResponse keeps the raw reply in jsonObjectBean, and onResponse loads
 * data.content into the page.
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

/**
 * 说明
 */
public class MoneyCityExplanActivity extends BaseActivity {
    private String content;
    private WebView web;
    /**
     * Raw reply of the article request, set in parseNetworkResponse and read in onResponse.
     */
    JSONObject jsonObjectBean;

    @Override
    protected void initView() {
        setContentView(R.layout.money_city_explan);
        BaseTitleother.setTitle(this, true, "钱庄说明", "");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        web = (WebView) findViewById(R.id.web);
        // JavaScript is turned on for the HTML that is loaded later from the reply.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps any link the page follows inside this same
                // view.
                view.loadUrl(url);
                return true;
            }
        });
        // Called after the WebView is set up, since the reply loads content into it.
        getXie();
    }

    private void getXie() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id","17");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/index/article_list", false, new getMethodCallBack<RequestInfo>(this,RequestInfo.class),this);
    }
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> cls) {
            super(activity, cls, "正在加载...");
        }
        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // Boolean.FALSE.equals is false when is_encrypt is missing as well as when it is true,
            // so only a reply that says false is shown. A null bean shows nothing.
            if(jsonObjectBean != null && Boolean.FALSE.equals(jsonObjectBean.getBoolean("is_encrypt")))
            {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    boolean succes = jsonObject.getBoolean("success");
                    if (!succes) {
                        Toast.makeText(MoneyCityExplanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt",""+jsonObject1.getString("content"));
                        // The content field is rendered as HTML in UTF-8.
                        web.loadDataWithBaseURL(null,jsonObject1.getString("content"),"text/html", "utf-8",null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                // A read or parse failure is swallowed. jsonObjectBean then keeps any previous
                // value, and onResponse may show nothing.
                String value = response.body().string();
                if(!TextUtils.isEmpty(value))
                {
                    jsonObjectBean = JSON.parseObject(String.valueOf(value));
                }
                else
                {
                    return null;
                }
            }catch (Exception e){
            }
            return super.parseNetworkResponse(response);
        }
    }
}
