/*
 * Robolectric tests of the hashrate screens: the market tab's current and upcoming sections, a
 * product's detail with its buyers and rules, buying with a coupon and a payment password, the
 * failures for an unchecked agreement and for too little cash, and the holdings, earnings and
 * coupon lists. Tests log in by writing a token into the app's preferences and wait on
 * AppHost.runUntil until network-filled views show the expected content. They pass each started
 * intent on to the next activity themselves through Robolectric's shadows. Purchases are checked
 * both on screen and against AppServer.state, the server's records.
 */
package symetia.copper.coppercity.hashrate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.BuyOrderSuccess;
import symetia.copper.coppercity.activity.ChooseYouHuiActivity;
import symetia.copper.coppercity.activity.EnsureOrderActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.MySuanliActivity;
import symetia.copper.coppercity.activity.MyYouhuiActivity;
import symetia.copper.coppercity.activity.PayFailActivity;
import symetia.copper.coppercity.activity.SuanliDetailsActivity;
import symetia.copper.coppercity.activity.SuanliGuizeActivity;
import symetia.copper.coppercity.activity.SuanliJiLuActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.city.ListsAfterPageTwoTest;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hashrate: the market tab, product detail and rules, order with a coupon and payment, my hashrate and earnings. */
@RunWith(RobolectricTestRunner.class)
public class HashrateTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
        login("seed-token-1");
    }

    /**
     * Both preferences are rewritten on every call, so a test that switches user still keeps
     * is_payment_pw at "1".
     */
    private static void login(String token) {
        SharedPreferences.getInstance().putString("user_token", token);
        SharedPreferences.getInstance().putString("is_payment_pw", "1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Once the pull-to-refresh list has header views, ListView.getAdapter returns an adapter whose
     * count includes them, so they are subtracted to count data rows; a list with no adapter yet
     * counts 0.
     */
    private static int rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_my_task)).getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /**
     * Opens the product detail with the given id, statue "2" and the surplus as the length extra.
     * It then waits up to 5 s until tx_shengyu shows that surplus plus "T" (for "270", the text
     * "270T"), so the product has loaded before any tap; otherwise the test fails.
     */
    private SuanliDetailsActivity detail(int id, String surplus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuanliDetailsActivity.class)
                .putExtra("id", id).putExtra("statue", "2").putExtra("length", surplus);
        SuanliDetailsActivity detail = host.launch(intent);
        assertTrue(host.runUntil(() -> text(detail, R.id.tx_shengyu).equals(surplus + "T"), 5000));
        return detail;
    }

    /** The market tab's list of sections below the current one. */
    private static ListView sections(MainActivity main) {
        // Relies on layout order: the sections list is not found by id but as the sibling right
        // after my_head_list in the same parent.
        ListView head = main.findViewById(R.id.my_head_list);
        ViewGroup box = (ViewGroup) head.getParent();
        return (ListView) box.getChildAt(box.indexOfChild(head) + 1);
    }

    private static String section(ListView sections, int i) {
        // Builds row i afresh through getView with no recycled view, so this works even for rows
        // that are not on screen.
        return ((TextView) sections.getAdapter().getView(i, null, sections).findViewById(R.id.tx_name)).getText().toString();
    }

    @Test
    public void marketTabListsSectionsWithCountdowns() {
        // currentIndex 2 opens MainActivity on the market tab.
        MainActivity main = host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentIndex", 2));
        ListView head = main.findViewById(R.id.my_head_list);
        ListView sections = sections(main);
        assertTrue(host.runUntil(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 3, 8000));
        assertEquals(1, head.getAdapter().getCount());
        View current = head.getAdapter().getView(0, null, head);
        assertEquals("第12期", ((TextView) current.findViewById(R.id.tx_name)).getText().toString());
        // The countdown keeps ticking, so only the tens digit of the minutes and everything above
        // it is fixed; any time from 2天 23:50:00 to 2天 23:59:59 passes.
        assertTrue(((TextView) current.findViewById(R.id.timerView)).getText().toString().matches("2天 23:5\\d:\\d\\d"));
        View next = sections.getAdapter().getView(0, null, sections);
        assertEquals("5天", ((TextView) next.findViewById(R.id.tx_shengyu)).getText().toString());
    }

    @Test
    public void detailShowsProductBuyersAndRules() {
        SuanliDetailsActivity detail = detail(9, "270");
        assertEquals("280.00元/T", text(detail, R.id.tx_peice));
        // After one tap on the plus, the total reads 560.00, twice the 280.00 price per T.
        detail.findViewById(R.id.img_jia).performClick();
        assertEquals("总计金额： 560.00元", text(detail, R.id.tx_total_price));
        detail.findViewById(R.id.tx_cunrent_buy_list).performClick();
        assertTrue(host.runUntil(() -> rows(detail) == 2, 5000));

        Activity rules = host.launch(new Intent(RuntimeEnvironment.getApplication(), SuanliGuizeActivity.class).putExtra("sign", "2"));
        WebView web = rules.findViewById(R.id.web);
        // String.valueOf turns a still-null URL into "null", so the check just keeps polling
        // instead of throwing before the page is set.
        assertTrue(host.runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/article/149.html"), 5000));
        assertEquals("算力规则", text(rules, R.id.tx_title));
    }

    @Test
    public void orderWithCouponIsPaidAndShowsInMyHashrate() throws Exception {
        MainActivity main = host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentIndex", 2));
        ListView sections = sections(main);
        assertTrue(host.runUntil(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 3, 8000));
        // Pulling up the scroll view loads one more page, taking the section list from 3 to 5.
        ListsAfterPageTwoTest.pullUp(main.findViewById(R.id.scoor));
        assertTrue(host.runUntil(() -> sections.getAdapter().getCount() == 5, 5000));
        SuanliDetailsActivity detail = detail(9, "270");
        detail.findViewById(R.id.img_jia).performClick();
        detail.findViewById(R.id.tx_right_buy).performClick();
        // The order screen may be started after a delay, so the test waits for a started intent
        // before following it.
        assertTrue(host.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        EnsureOrderActivity ensure = host.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals("560.00元", text(ensure, R.id.tx_total_amount));

        ensure.findViewById(R.id.ll_youhui).performClick();
        // The request intent is kept so the coupon screen's result can be delivered back to the
        // order screen by hand.
        Intent request = shadowOf(ensure).getNextStartedActivity();
        ChooseYouHuiActivity choose = host.launch(request);
        assertTrue(host.runUntil(() -> rows(choose) == 2, 5000));
        ListView coupons = ((PullToRefreshListView) choose.findViewById(R.id.pull_my_task)).getRefreshableView();
        // The click position counts the list's header views too, so position 2 is a data row
        // beyond them.
        coupons.performItemClick(null, 2, 2);
        assertTrue(host.runUntil(choose::isFinishing, 5000));
        // The two activities were launched separately, so the coupon screen's result is handed
        // back explicitly; the total then falls from 560.00 to 504.00.
        shadowOf(ensure).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("504.00元", text(ensure, R.id.tx_zhejia));

        ensure.findViewById(R.id.tx_pay).performClick();
        WriteJiaoyiPwActivity password = host.launch(shadowOf(ensure).getNextStartedActivity());
        ((TextView) password.findViewById(R.id.password)).setText("123456");
        assertTrue(host.runUntil(() -> shadowOf(password).peekNextStartedActivity() != null, 5000));
        BuyOrderSuccess success = host.launch(shadowOf(password).getNextStartedActivity());
        assertEquals("恭喜你，90天2T算力购买成功", text(success, R.id.tx_name));
        // The server has charged user 1 and marked coupon 2 as used, with status 1.
        assertEquals("776.50", AppServer.state.find("users", "id", 1).getString("cash"));
        assertEquals(1, AppServer.state.find("user_coupons", "id", 2).getIntValue("status"));
        success.findViewById(R.id.tx_finish).performClick();
        // Closing the success screen returns to the market tab. Its list reloads to 3 sections,
        // headed 第13期, instead of the 5 loaded before.
        assertTrue(host.runUntil(() -> sections.getAdapter().getCount() == 3 && section(sections, 0).equals("第13期"), 5000));

        MySuanliActivity mine = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySuanliActivity.class));
        // Four holdings now, one more than the three user 1 shows in myHashrateAndEarnings.
        assertTrue(host.runUntil(() -> rows(mine) == 4, 5000));
    }

    @Test
    public void uncheckedAgreementAndTooLittleCashStopThePayment() {
        // This test runs as the user behind seed-token-2.
        login("seed-token-2");
        SuanliDetailsActivity detail = detail(9, "270");
        detail.findViewById(R.id.img_jia).performClick();
        detail.findViewById(R.id.tx_right_buy).performClick();
        assertTrue(host.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        EnsureOrderActivity ensure = host.launch(shadowOf(detail).getNextStartedActivity());
        // One tap on the agreement box unchecks it; paying then only toasts and starts nothing.
        ensure.findViewById(R.id.img_xieyi).performClick();
        ensure.findViewById(R.id.tx_pay).performClick();
        assertEquals("请勾选已阅读协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ensure).getNextStartedActivity());

        ensure.findViewById(R.id.img_xieyi).performClick();
        ensure.findViewById(R.id.tx_pay).performClick();
        WriteJiaoyiPwActivity password = host.launch(shadowOf(ensure).getNextStartedActivity());
        ((TextView) password.findViewById(R.id.password)).setText("654321");
        assertTrue(host.runUntil(() -> shadowOf(password).peekNextStartedActivity() != null, 5000));
        // With the agreement checked again, the password entry leads to PayFailActivity instead of
        // the success screen.
        assertEquals(PayFailActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = AppServer.state.find("users", "id", 2);
        // Server records after the failure: user 2 holds 320.00 cash and product 9 shows 230 sold.
        assertEquals("320.00", user.getString("cash"));
        assertEquals(230, AppServer.state.find("hashrate_products", "id", 9).getIntValue("sold"));
    }

    @Test
    public void myHashrateAndEarnings() {
        MySuanliActivity mine = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySuanliActivity.class));
        assertTrue(host.runUntil(() -> rows(mine) == 3, 5000));
        // The earnings screen is opened from the title bar's right button, reached through
        // BaseTitleother's static other_title.
        BaseTitleother.other_title.performClick();
        SuanliJiLuActivity earnings = host.launch(shadowOf(mine).getNextStartedActivity());
        assertTrue(host.runUntil(() -> rows(earnings) == 5, 5000));

        MyYouhuiActivity coupons = host.launch(new Intent(RuntimeEnvironment.getApplication(), MyYouhuiActivity.class));
        ListView list = coupons.findViewById(R.id.list_youhui);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        // The tx_guoqi tab narrows the coupon list from 3 entries to 1.
        coupons.findViewById(R.id.tx_guoqi).performClick();
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
    }
}
