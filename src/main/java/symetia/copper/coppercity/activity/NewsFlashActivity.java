package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.text.TextUtils;

/**
 * One article or news item: an article's page ("title", "pi" = its url) or a bulletin's text
 * ("content", with "type" "1" for 快报 and anything else for 城池公告, as FastNewsListActivity titles them).
 */
public class NewsFlashActivity extends BannerActivity {

    @Override
    protected String title() {
        Intent intent = getIntent();
        if (intent.hasExtra("pi")) {
            return intent.getStringExtra("title");
        }
        return "1".equals(intent.getStringExtra("type")) ? "快报" : "城池公告";
    }

    @Override
    protected void load() {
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
