package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * Introduction of a welfare activity's company: "com_url" (a link or HTML) under "com_name".
 */
public class FuliComIntruActivity extends BaseActivity {
    private WebView web;

    @Override
    protected void initView() {
        setContentView(R.layout.fuli_com_intru);
        BaseTitleother.setTitle(this, true, getIntent().getStringExtra("com_name"), "");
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
        // company_introduce of the detail reply: a link is loaded, anything else shown as HTML.
        String content = getIntent().getStringExtra("com_url");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.startsWith("http://") || content.startsWith("https://")) {
            web.loadUrl(content);
        } else {
            web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
