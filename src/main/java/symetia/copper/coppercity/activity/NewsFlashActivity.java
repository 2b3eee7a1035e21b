package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * One article or news item: an article's page ("title", "pi" = its url) or a bulletin's text
 * ("content", with "type" "1" for 快报 and anything else for 城池公告, as FastNewsListActivity titles them).
 */
public class NewsFlashActivity extends BaseActivity {
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.news_flash);
        Intent intent = getIntent();
        String title;
        if (intent.hasExtra("pi")) {
            title = intent.getStringExtra("title");
        } else {
            title = "1".equals(intent.getStringExtra("type")) ? "快报" : "城池公告";
        }
        BaseTitleother.setTitle(this, true, title, "");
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
        Intent intent = getIntent();
        String url = intent.getStringExtra("pi");
        String content = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        } else if (content != null) {
            web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
