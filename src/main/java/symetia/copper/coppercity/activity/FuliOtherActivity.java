package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Page a welfare activity is joined through (its look_url), handed in the "url" extra.
 */
public class FuliOtherActivity extends BaseActivity {
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.fuli_other);
        BaseTitleother.setTitle(this, true, "福利活动", "");
    }

    @Override
    void initData() {
        web = (WebView) findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }
}
