/*
 * Shows the city agreement text in a WebView. initView sets the layout and title, and initData
 * configures the WebView to run JavaScript and to open followed links inside itself, then calls
 * getXie to request the article list for category "5". The callback's parseNetworkResponse stores
 * the reply envelope in jsonObjectBean, and onResponse reads it to show an error or load the
 * returned "content" HTML. The "content" intent extra is only logged.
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

public class CityXieyiActivity extends BaseActivity {
    private String content;
    private WebView web;
    /**
     * Reply envelope written by getMethodCallBack.parseNetworkResponse and read by its onResponse.
     */
    JSONObject jsonObjectBean;
    @Override
    protected void initView() {
        setContentView(R.layout.user_xie);
        BaseTitleother.setTitle(this, true, "城池协议", "");
    }
    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas",""+content);
        web = (WebView) findViewById(R.id.web);

        web.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps followed links in this WebView rather than handing
        // them to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The request is sent only after web is configured, because the reply writes into it.
        getXie();
    }






private void getXie() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
                paramsContent.put("category_id", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback takes this activity and a loading message for DialogCallback.
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/index/article_list", false, new getMethodCallBack(this,RequestInfo.class), this);
        }

public class getMethodCallBack<T> extends DialogCallback<T> {
    public getMethodCallBack(Activity activity,Class<T> clazz) {
        super(activity,clazz,"正在加载...");
    }
    @Override
    public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
        try {
            // A null envelope makes this line throw inside the try, so the catch below logs it and
            // the page stays empty.
            boolean isencrypt = jsonObjectBean.getBoolean("is_encrypt");
            if (isencrypt == false) {
                com.alibaba.fastjson.JSONObject RequestInfoBean= com.alibaba.fastjson.JSON.parseObject(jsonObjectBean.getString("body"));
                Boolean result=RequestInfoBean.getBoolean("success");
                if(!result){
                    String error_code=RequestInfoBean.getString("error_code");
                    // Error code "05" goes to TuiChuUtils.sendTuchu; any other failure shows the
                    // server's msg as a toast.
                    if(error_code.equals("05")){
                      new TuiChuUtils(CityXieyiActivity.this).sendTuchu();
                    }else{
                        Toast.makeText(CityXieyiActivity.this, RequestInfoBean.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    com.alibaba.fastjson.JSONObject  RequestInfoBean1= com.alibaba.fastjson.JSON.parseObject(RequestInfoBean.getString("data"));
                    Log.i("defrgt",""+RequestInfoBean1.getString("content"));
                    // The "content" field is HTML, loaded as a string with no base URL.
                    web.loadDataWithBaseURL(null, RequestInfoBean1.getString("content"), "text/html", "utf-8", null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public T parseNetworkResponse(Response response) {
        try {
            String responseData = response.body().string();
            // An empty body returns null and leaves jsonObjectBean as it was.
            if (TextUtils.isEmpty(responseData)) {
                return null;
            }
            jsonObjectBean = JSON.parseObject(responseData);
        } catch (Exception e) {
            // A failed parse clears the envelope, so onResponse cannot use a stale reply.
            jsonObjectBean = null;
            e.printStackTrace();
        }
        return super.parseNetworkResponse(response);
    }

}

}
