/*
 * Shows the challenge rules screen: initData sets up a JavaScript-enabled WebView and calls
 * getXie, which requests an article list with category_id "5". The reply envelope is stored by
 * parseNetworkResponse and then read in onResponse, which either reports the server error or
 * renders the returned data.content HTML in the WebView.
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

public class ChallegeGuiActivity extends BaseActivity {

    private WebView web;
    JSONObject jsonObjectBean;
    private String content;

    @Override
    protected void initView() {
        setContentView(R.layout.challeg_gui);
        BaseTitleother.setTitle(ChallegeGuiActivity.this, true, "挑战规则", "");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        // The content extra is only logged; the page text comes from the server request below.
        Log.i("dasdas", "" + content);
        web = (WebView) findViewById(R.id.web);

        web.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the URL keeps every tapped link inside this WebView instead
        // of handing it to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击链接时,希望覆盖而不是打开新窗口
                // 加载新的url
                view.loadUrl(url);
                return true; // 返回true,代表事件已处理,事件流到此终止
            }
        });

        getXie();
    }

    private void getXie() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category id is sent as the string "5", not as a number.
            paramsContent.put("category_id", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/index/article_list",
                false,
                new getMethodCallBack<RequestInfo>(ChallegeGuiActivity.this, RequestInfo.class),
                this);

    }

    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            // The loading text is passed to DialogCallback together with the activity.
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // A missing envelope or is_encrypt field throws here, outside the try block below.
            boolean aBoolean = jsonObjectBean.getBoolean("is_encrypt");
            if(!aBoolean){
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonObjectBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        String error_code = jsonObject.getString("error_code");
                        // Error code "05" goes to TuiChuUtils.sendTuchu; any other failure shows
                        // the server msg.
                        if (error_code.equals("05")) {
                            new TuiChuUtils(ChallegeGuiActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(ChallegeGuiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt", "" + data.getString("content"));

                        // A null base URL means relative links in the HTML are not resolved
                        // against any server address.
                        web.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);


                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                // Keeps the parsed envelope for onResponse; a parse failure is swallowed and
                // leaves the earlier value.
                jsonObjectBean = JSON.parseObject(string);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
