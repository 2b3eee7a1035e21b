/*
 * Robolectric tests of the home area: the home tab's figures, article list, banners and market
 * link, the news-flash list and its last page, the strategy tabs, and the message screen's unread
 * counts for two kinds of user. Each test starts logged in through the preferences as seed-token-1
 * with chengchi_type "城主", then waits with AppHost.runUntil for server data to reach the views.
 * The intents that screens start are checked through Robolectric's shadow activities without
 * launching them.
 */
package symetia.copper.coppercity.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.FastNewsListActivity;
import symetia.copper.coppercity.activity.GonglueActivity;
import symetia.copper.coppercity.activity.BannerActivity;
import symetia.copper.coppercity.activity.BitebiListActivity;
import symetia.copper.coppercity.activity.HomeMessageActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.NewsFlashActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the home tab, news flash, strategy articles and the message counts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        // lordSeesNoInvitationRow relies on this role value, while messagesShowUnreadCounts clears
        // it.
        SharedPreferences.getInstance().putString("chengchi_type", "城主");
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_my_task)).getRefreshableView();
    }

    /**
     * The adapter that ListView returns counts the pull-to-refresh header views, so they are
     * subtracted; no adapter yet means 0 rows.
     */
    private static int rows(Activity a) {
        ListView list = list(a);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsBannersFiguresArticlesAndMarket() {
        MainActivity main = host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView articles = main.findViewById(R.id.list_new);
        // Only the USD figure is waited on; the other figures and the article count are read right
        // after without waiting.
        assertTrue(host.runUntil(() -> text(main, R.id.tx_usdt).equals("66360.00"), 8000));
        assertEquals("0.00000810", text(main, R.id.tx_zuori));
        assertEquals("478600.00", text(main, R.id.tx_cny));
        assertEquals(3, articles.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_city_dian).getVisibility());

        // Tapping the first article starts NewsFlashActivity with that article's title in the
        // title extra and its page URL in pi.
        articles.performItemClick(null, 0, 0);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsFlashActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("铜城2.0规划发布", article.getStringExtra("title"));
        assertTrue(article.getStringExtra("pi").endsWith("/article/4.html"));
        // The banner pager is the first child of ad_view and gets its pages later, so the test
        // waits for one before tapping it.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
        assertTrue(host.runUntil(() -> banners.getChildCount() > 0, 5000));
        banners.getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("https://www.service.example/banner/1.html", banner.getStringExtra("url"));
        main.findViewById(R.id.tx_curent_time).performClick();
        assertEquals(BitebiListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsFlashListsAndOpensAnItem() {
        FastNewsListActivity news = host.launch(new Intent(RuntimeEnvironment.getApplication(), FastNewsListActivity.class).putExtra("type", "1"));
        assertTrue(host.runUntil(() -> rows(news) == 3, 5000));
        // Positions include any header views; position 1 opens the item whose fast_id is 4.
        list(news).performItemClick(null, 1, 1);
        Intent item = shadowOf(news).getNextStartedActivity();
        assertEquals("4", item.getStringExtra("fast_id"));
        assertTrue(item.getStringExtra("content").contains("城池联盟"));
        // The pull-up handler is called directly; with all three items loaded, it toasts at once
        // that there is no more, so no wait is needed.
        news.onPullUpToRefresh(news.findViewById(R.id.pull_my_task));
        assertEquals("已经没有啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strategyTabsLoadTheirOwnCategory() {
        GonglueActivity strategy = host.launch(new Intent(RuntimeEnvironment.getApplication(), GonglueActivity.class));
        assertTrue(host.runUntil(() -> rows(strategy) == 10, 5000));
        // tx_03 switches category, and the list reloads from 10 rows to the 2 in that category.
        strategy.findViewById(R.id.tx_03).performClick();
        assertTrue(host.runUntil(() -> rows(strategy) == 2, 5000));
        list(strategy).performItemClick(null, 1, 1);
        Intent item = shadowOf(strategy).getNextStartedActivity();
        assertEquals("提升城池繁荣度", item.getStringExtra("title"));
        assertTrue(item.getStringExtra("pi").endsWith("/strategy/16.html"));
    }

    @Test
    public void messagesShowUnreadCounts() {
        // User 3 with no role sees both counts and the latest-message hint on the invitation row.
        SharedPreferences.getInstance().putString("user_token", "seed-token-3");
        SharedPreferences.getInstance().putString("chengchi_type", "");
        HomeMessageActivity messages = host.launch(new Intent(RuntimeEnvironment.getApplication(), HomeMessageActivity.class));
        assertTrue(host.runUntil(() -> text(messages, R.id.tx_xitong).equals("1"), 5000));
        assertEquals("1", text(messages, R.id.tx_yaoqing));
        assertEquals("最新消息", text(messages, R.id.tx_yaoqing_tishi));
    }

    @Test
    public void lordSeesNoInvitationRow() {
        // With the 城主 role from setUp, the invitation row is hidden and its hint reads 暂无消息.
        HomeMessageActivity messages = host.launch(new Intent(RuntimeEnvironment.getApplication(), HomeMessageActivity.class));
        assertTrue(host.runUntil(() -> text(messages, R.id.tx_xitong).equals("1"), 5000));
        assertEquals("暂无消息", text(messages, R.id.tx_yaoqing_tishi));
        assertEquals(View.GONE, messages.findViewById(R.id.ll_yaoqing).getVisibility());
    }
}
