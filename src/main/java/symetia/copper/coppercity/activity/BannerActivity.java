package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Page of a tapped banner: loads the "url" extra under the "title" extra.
 */
public class BannerActivity extends BaseActivity {
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.banner);
        BaseTitleother.setTitle(this, true, getIntent().getStringExtra("title"), "");
    }

    @Override
    void initData() {
        web = (WebView) findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links open inside this WebView.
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
