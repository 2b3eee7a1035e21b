package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Page of a tapped banner: loads the "url" extra under the "title" extra. The app's other web
 * pages extend it with their own title and content.
 */
public class BannerActivity extends BaseActivity {
    protected WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.banner);
        BaseTitleother.setTitle(this, true, title(), "");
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
        load();
    }

    protected String title() {
        return getIntent().getStringExtra("title");
    }

    /** Loads the "url" extra. */
    protected void load() {
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }
}
