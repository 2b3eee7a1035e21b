/*
 * Exercises the challenge, auction, treasury, vault and income screens against the in-process
 * AppServer, as the lord of city 1 and, through as, as other users. It reuses CityManageTest's
 * helpers and ListsAfterPageTwoTest's failedPullDownStops, and reads help pages through webText.
 * Each test launches a screen, waits for text or rows filled from a reply, acts, and checks the
 * screen and the server state. One test routes empty or failing replies to check that screens stay
 * open and stop refreshing.
 */
package symetia.copper.coppercity.citymanage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChallegeActivity;
import symetia.copper.coppercity.activity.ChallegeGuiActivity;
import symetia.copper.coppercity.activity.ChallegeHistoryActivity;
import symetia.copper.coppercity.activity.CityChallegeActivity;
import symetia.copper.coppercity.activity.CityDetailActivity;
import symetia.copper.coppercity.activity.FenhongActivity;
import symetia.copper.coppercity.activity.FenhongDetailActivity;
import symetia.copper.coppercity.activity.HistoryShouyiActivity;
import symetia.copper.coppercity.activity.JinKuActivity;
import symetia.copper.coppercity.activity.JinKuMingxiActivity;
import symetia.copper.coppercity.activity.JinKuMinxiDetailActivity;
import symetia.copper.coppercity.activity.JinkuExplanActivity;
import symetia.copper.coppercity.activity.JinpaiJiluActivity;
import symetia.copper.coppercity.activity.MoneyCityActivity;
import symetia.copper.coppercity.activity.MoneyCityExplanActivity;
import symetia.copper.coppercity.activity.QianZhuangActivity;
import symetia.copper.coppercity.activity.ShouyiDetailActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.ListsAfterPageTwoTest.failedPullDownStops;
import static symetia.copper.coppercity.citymanage.CityManageTest.as;
import static symetia.copper.coppercity.citymanage.CityManageTest.intent;
import static symetia.copper.coppercity.citymanage.CityManageTest.pull;
import static symetia.copper.coppercity.citymanage.CityManageTest.row;
import static symetia.copper.coppercity.citymanage.CityManageTest.rows;
import static symetia.copper.coppercity.citymanage.CityManageTest.text;
import static symetia.copper.coppercity.citymanage.CityManageTest.toast;

/** Castle challenge, auction, the treasuries, the vault and the city income. */
@RunWith(RobolectricTestRunner.class)
public class TreasuryTest {
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        AppHost.server();
        as("seed-token-1", "城主");
        SharedPreferences.getInstance().putString("chengchi_id", "1");
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the page's WebView, as Robolectric
     * records it, or null if nothing was loaded that way; a load by URL would not show here.
     */
    static String webText(Activity a) {
        WebView web = a.findViewById(R.id.web);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void memberJoinsTheChallengeOfACityTheLordCannot() {
        // City 2 is not the lord's own city, so joining its challenge is allowed.
        ChallegeActivity challenge = host.launch(intent(ChallegeActivity.class).putExtra("chengchi_id", 2));
        ListView list = challenge.findViewById(R.id.my_listview);
        assertTrue(host.runUntil(() -> "小周".equals(text(challenge, R.id.tx_nickname_max)), 20000));
        // Before joining, the rank field shows the not-ranked label.
        assertEquals("未上榜", text(challenge, R.id.tx_paiming));
        challenge.findViewById(R.id.tx_jion_city).performClick();
        // After the join the user ranks 1, the list holds one entry and the join panel is hidden.
        assertTrue(host.runUntil(() -> toast("参与挑战成功") && "1".equals(text(challenge, R.id.tx_paiming)), 20000));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, challenge.findViewById(R.id.relat_jion).getVisibility());

        // The title-bar control opens past challenges, which hold one month row.
        challenge.findViewById(R.id.other_title).performClick();
        ChallegeHistoryActivity history = (ChallegeHistoryActivity) host.followStarted();
        ListView past = pull(history, R.id.pull_my_task);
        assertTrue(host.runUntil(() -> rows(past) == 1, 20000));
        assertEquals("五月", text(row(past, 0), R.id.tx_curent_time));
        // The rules icon opens a page whose HTML comes from a reply and must contain the expected
        // word.
        challenge.findViewById(R.id.img_guize).performClick();
        Activity rules = host.followStarted();
        assertTrue(rules instanceof ChallegeGuiActivity);
        assertTrue(host.runUntil(() -> webText(rules) != null && webText(rules).contains("挑战"), 20000));

        // On city 1, the lord's own city, joining is refused by toast.
        ChallegeActivity own = host.launch(intent(ChallegeActivity.class).putExtra("chengchi_id", 1));
        assertTrue(host.runUntil(() -> "小周".equals(text(own, R.id.tx_nickname_max)), 20000));
        own.findViewById(R.id.tx_jion_city).performClick();
        assertTrue(host.runUntil(() -> toast("城主无需参与挑战"), 20000));
        // The city challenge screen must at least inflate a layout that holds the join control.
        assertNotNull(host.launch(intent(CityChallegeActivity.class)).findViewById(R.id.tx_jion_city));
    }

    @Test
    public void bidIsPaidAndRaisesThePrice() {
        // Bids as user 2, a plain member.
        as("seed-token-2", "城民");
        JinpaiJiluActivity before = host.launch(intent(JinpaiJiluActivity.class).putExtra("auction_id", 1));
        // The auction starts at 500.00, led by the lord.
        assertTrue(host.runUntil(() -> "￥500.00".equals(text(before, R.id.tx_curent_price)), 20000));
        assertEquals("铜城老李", text(before, R.id.tx_curent_name));

        // The extras bind the payment to auction 1 with an amount of 50, and the same intent is
        // launched twice below.
        Intent pay = intent(WriteJiaoyiPwActivity.class).putExtra("flag", "6").putExtra("type", "0")
                .putExtra("amount", "50").putExtra("auction_id", 1);
        // Setting the password text alone submits it, with no click; a wrong password gives a
        // toast.
        WriteJiaoyiPwActivity wrong = host.launch(pay);
        ((EditText) wrong.findViewById(R.id.password)).setText("111111");
        assertTrue(host.runUntil(() -> toast("支付密码错误"), 20000));
        // The right password finishes the screen and leaves user 2 with 270.00 cash.
        WriteJiaoyiPwActivity right = host.launch(pay);
        ((EditText) right.findViewById(R.id.password)).setText("654321");
        assertTrue(host.runUntil(right::isFinishing, 20000));
        assertEquals("270.00", AppServer.state.find("users", "id", 2).getString("cash"));

        JinpaiJiluActivity after = host.launch(intent(JinpaiJiluActivity.class).putExtra("auction_id", 1));
        // The price rises by the bid, 500 + 50 = 550.00, and user 2 now leads.
        assertTrue(host.runUntil(() -> "￥550.00".equals(text(after, R.id.tx_curent_price)), 20000));
        assertEquals("小周", text(after, R.id.tx_curent_name));
        assertEquals("领先", text(after, R.id.tx_curent_dangxuian));
    }

    @Test
    public void treasuryShowsCitiesEarningsAndTheDividendChart() {
        // The treasury lists three cities, with a total of 250.00 and a share of 52.08%.
        JinKuActivity treasury = host.launch(intent(JinKuActivity.class));
        ListView cities = treasury.findViewById(R.id.my_jinku_list);
        assertTrue(host.runUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3, 20000));
        assertEquals("250.00", text(treasury, R.id.tx_total_count));
        assertEquals("52.08%", text(treasury, R.id.tx_per));
        // This list has no pull header, so position 0 is the first city; the click must start
        // CityDetailActivity with chengchi_id 1 as an int extra.
        cities.performItemClick(null, 0, 0);
        Intent detail = shadowOf(treasury).getNextStartedActivity();
        assertEquals(CityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("chengchi_id", -1));

        treasury.findViewById(R.id.other_title).performClick();
        JinKuMingxiActivity details = (JinKuMingxiActivity) host.followStarted();
        // The earnings list has four rows, and clicking the first row after the header opens a
        // detail page showing the same 15.60.
        ListView earnings = pull(details, R.id.my_jinku_list);
        assertTrue(host.runUntil(() -> rows(earnings) == 4, 20000));
        assertEquals("+15.60", text(row(earnings, 0), R.id.tx_num));
        earnings.performItemClick(null, earnings.getHeaderViewsCount(), 0);
        JinKuMinxiDetailActivity one = (JinKuMinxiDetailActivity) host.followStarted();
        assertEquals("15.60个", text(one, R.id.tx_01));
        // The dividend tab shows a total of 42.00.
        details.findViewById(R.id.tx_title_fenhong).performClick();
        assertTrue(host.runUntil(() -> "42.00".equals(text(details, R.id.tx_fenhong)), 20000));

        // The explanation page loads HTML that must contain the expected word.
        details.findViewById(R.id.other_title).performClick();
        Activity explain = host.followStarted();
        assertTrue(explain instanceof JinkuExplanActivity);
        assertTrue(host.runUntil(() -> webText(explain) != null && webText(explain).contains("金库"), 20000));
    }

    @Test
    public void vaultShowsEarningsThenDividendsAndIncomeHasTwoTabs() {
        MoneyCityActivity vault = host.launch(intent(MoneyCityActivity.class).putExtra("chengchi_id", 1));
        ListView list = pull(vault, R.id.my_jinku_list);
        // Earnings load first: three rows and 71.43%, with 15.60 on row 0.
        assertTrue(host.runUntil(() -> rows(list) == 3 && "71.43%".equals(text(vault, R.id.tx_per)), 20000));
        assertEquals("15.60", text(row(list, 0), R.id.tx_num));
        // The dividend tab keeps three rows, with 9.80 on row 2.
        vault.findViewById(R.id.tx_title_fenhong).performClick();
        assertTrue(host.runUntil(() -> rows(list) == 3 && "9.80".equals(text(row(list, 2), R.id.tx_num)), 20000));
        vault.findViewById(R.id.other_title).performClick();
        Activity explain = host.followStarted();
        assertTrue(explain instanceof MoneyCityExplanActivity);
        assertTrue(host.runUntil(() -> webText(explain) != null && webText(explain).contains("钱庄"), 20000));
        // City 9 gets a not-found toast.
        host.launch(intent(MoneyCityActivity.class).putExtra("chengchi_id", 9));
        assertTrue(host.runUntil(() -> toast("城池不存在"), 20000));

        QianZhuangActivity income = host.launch(intent(QianZhuangActivity.class));
        // Income opens on the bought tab: two rows, with totals of 75 and 2.
        ListView bought = pull(income, R.id.pull_shouyi_01);
        assertTrue(host.runUntil(() -> rows(bought) == 2, 20000));
        assertEquals("75", text(income, R.id.tx_tongban));
        assertEquals("2", text(income, R.id.tx_people));
        // The not-bought tab holds one row naming the lord.
        income.findViewById(R.id.tx_no_buy).performClick();
        ListView idle = pull(income, R.id.pull_shouyi_02);
        assertTrue(host.runUntil(() -> rows(idle) == 1, 20000));
        assertEquals("铜城老李", text(row(idle, 0), R.id.tx_to_01));

        // User 3, with no role and an empty stored city, is refused by toast.
        as("seed-token-3", "");
        SharedPreferences.getInstance().putString("chengchi_id", "");
        host.launch(intent(QianZhuangActivity.class));
        assertTrue(host.runUntil(() -> toast("您不是该城池成员"), 20000));
    }

    @Test
    public void emptyAndFailedRepliesLeaveTheScreensOpenAndEndTheirRefresh() throws Exception {
        // Keeps the server handle so that routes can be swapped during the test.
        AppServer server = AppHost.server();
        // An empty body for the join request must leave the join panel visible.
        server.route("/api/chengchi/chatelain_pk", req -> new byte[0]);
        ChallegeActivity challenge = host.launch(intent(ChallegeActivity.class).putExtra("chengchi_id", 2));
        assertTrue(host.runUntil(() -> "小周".equals(text(challenge, R.id.tx_nickname_max)), 20000));
        challenge.findViewById(R.id.tx_jion_city).performClick();
        // settle lets the empty reply be handled before the panel is checked, since no screen
        // change is there to wait for.
        host.settle();
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.relat_jion).getVisibility());
        // A failed pull-down on the challenge list must show the failure toast and stop the
        // indicator.
        assertTrue(failedPullDownStops(host, server, "/api/chengchi/chatelain_pk_list", challenge.findViewById(R.id.pullToRefreshScrollView)));
        server.route("/api/chengchi/chatelain_pk_list", req -> new byte[0]);
        // An empty body for the list must not make the screen finish.
        assertFalse(host.launch(intent(ChallegeActivity.class).putExtra("chengchi_id", 2)).isFinishing());

        JinKuActivity treasury = host.launch(intent(JinKuActivity.class));
        // The treasury info path gets the same failure check.
        assertTrue(failedPullDownStops(host, server, "/api/coffers/get_info", treasury.findViewById(R.id.pullToRefreshScrollView)));

        server.route("/api/index/article_list", req -> new byte[0]);
        // An empty article reply leaves the explanation page's WebView with no loaded HTML.
        assertNull(webText(host.launch(intent(MoneyCityExplanActivity.class))));
    }

    @Test
    public void screensWithoutRequestsOpen() {
        // These screens send no requests and only set their titles.
        assertEquals("分红记录", text(host.launch(intent(FenhongActivity.class)), R.id.tx_title));
        assertEquals("分红明细", text(host.launch(intent(FenhongDetailActivity.class)), R.id.tx_title));
        assertEquals("收益明细", text(host.launch(intent(ShouyiDetailActivity.class)), R.id.tx_title));
        assertNotNull(host.launch(intent(HistoryShouyiActivity.class)));
    }
}
