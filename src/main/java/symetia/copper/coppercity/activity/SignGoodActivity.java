/*
 * Shows the sign-in rules article in a WebView. The article_list endpoint is requested with
 * category_id 20, and the raw reply is kept in jsonObjectBean. onResponse either loads the HTML
 * content, calls TuiChuUtils.sendTuchu for error_code "05", or shows the server message as a
 * toast. The "content" intent extra is only logged.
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

public class SignGoodActivity extends BaseActivity {
    private WebView web;
    /**
     * Read from the intent and logged only; the displayed page comes from the server.
     */
    private String content;
    @Override
    protected void initView() {

        setContentView(R.layout.sing_good);
        BaseTitleother.setTitle(this,true,"签到规则","");
    }

    @Override
    void initData() {
        content = getIntent().getStringExtra("content");
        Log.i("dasdas",""+content);
        web = (WebView) findViewById(R.id.web);
        // JavaScript is enabled. Clicked links are loaded in this same WebView because
        // shouldOverrideUrlLoading returns true.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Runs after the WebView exists, since onResponse loads the article into it.
        getXie();
    }
    private void getXie(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // "20" picks the sign-in rules article; ShuoMingActivity asks the same endpoint for
            // "15".
            paramsContent.put("category_id","20");
        }catch (JSONException e){
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/index/article_list",false,
                new getMethodCallBack<RequestInfo>(this, RequestInfo.class),SignGoodActivity.this);

    }
    /**
     * Shared between the callback's two methods: set by parseNetworkResponse and read by
     * onResponse.
     */
    JSONObject jsonObjectBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在加载...");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // No parsed reply means nothing to show, so the screen stays blank.
            if (jsonObjectBean == null) {
                return;
            }
            // A missing or null is_encrypt counts as false here, so such replies are handled as
            // unencrypted.
            boolean is_encr = Boolean.TRUE.equals(jsonObjectBean.getBoolean("is_encrypt"));
            if (!is_encr){
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonObjectBean.getString("body"));
                    // If "success" is missing, unboxing throws; the catch below prints the
                    // exception and nothing is shown.
                    if (!jsonObject.getBoolean("success")){
                        // error_code "05" goes to TuiChuUtils.sendTuchu() instead of a toast. A
                        // failure reply without error_code shows its msg as a toast.
                        if ("05".equals(jsonObject.getString("error_code"))) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(SignGoodActivity.this);
                            tuiChuUtils.sendTuchu();
                        }else {
                        Toast.makeText(SignGoodActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // data is parsed again from its string form; its "content" HTML is
                        // rendered with a null base URL, i.e. about:blank.
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        Log.i("defrgt",""+jsonObject1.getString("content"));
                        web.loadDataWithBaseURL(null, jsonObject1.getString("content"), "text/html", "utf-8", null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonStr = response.body().string();
                // An empty body returns null before the superclass runs. jsonObjectBean is not
                // cleared here, so it keeps its previous value.
                if (TextUtils.isEmpty(jsonStr)){
                    return null;
                }
                // Parse errors clear jsonObjectBean.
                jsonObjectBean = JSON.parseObject(jsonStr);
            }catch (Exception e){
                jsonObjectBean = null;
                e.printStackTrace();
            }

            // The typed result comes from DialogCallback's own parsing of the response.
            return super.parseNetworkResponse(response);
        }
    }
}
