package symetia.copper.coppercity.activity;

import android.text.TextUtils;

/**
 * Introduction of a welfare activity's company: "com_url" (a link or HTML) under "com_name".
 */
public class FuliComIntruActivity extends BannerActivity {

    @Override
    protected String title() {
        return getIntent().getStringExtra("com_name");
    }

    /** company_introduce of the detail reply: a link is loaded, anything else shown as HTML. */
    @Override
    protected void load() {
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
