/*
 * Drives screens of the app under Robolectric against the in-process AppServer. It checks that
 * their lists page, re-sort, delete and switch tabs correctly once more than one page has loaded.
 * Each section seeds extra rows with tenMore, launches a screen through AppHost and waits with
 * runUntil for row counts. It then fires a pull-up through the private callRefreshListener, so the
 * screen's own listener asks for the next page. A sort click, a delete or a tab switch must drop
 * back to a fresh first page of ten rows, and the pull helpers are public so that TreasuryTest can
 * reuse failedPullDownStops.
 */
package symetia.copper.coppercity.city;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import server.AppServer;
import server.Reply;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChengWaiActivity;
import symetia.copper.coppercity.activity.CityMessageListActivity;
import symetia.copper.coppercity.activity.FlexibleActivity;
import symetia.copper.coppercity.activity.GonggaoActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.MoneyCityActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.city.Cities.count;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** Sorting, deleting and switching tabs after a list's second page, and paging the flexible jobs. */
@RunWith(RobolectricTestRunner.class)
public class ListsAfterPageTwoTest {
    /**
     * JUnit builds a new test instance, and so a new AppHost, for each test method.
     */
    private final AppHost host = new AppHost();

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Copies the seed row with that id into ten more rows (ids from 100), each changed by the callback. */
    private static void tenMore(String table, int id, java.util.function.BiConsumer<JSONObject, Integer> change) {
        for (int i = 0; i < 10; i++) {
            // Each pass clones the seed row, so the id and the fields that the callback sets land
            // on a new object and the seed row keeps its values.
            JSONObject copy = (JSONObject) AppServer.state.find(table, "id", id).clone();
            // The ten copies get ids 100 to 109, one per pass, in callback order: i = 0 gets id
            // 100.
            copy.put("id", 100 + i);
            change.accept(copy, i);
            // The copy is appended to the server's table, so screens launched afterwards receive
            // it in their replies.
            AppServer.state.table(table).add(copy);
        }
    }

    /** The finger's pull-up at the end of the list, through the listener that the screen set. */
    public static void pullUp(PullToRefreshBase<?> list) throws Exception {
        // Passing false selects the end-of-list path; failedPullDownStops passes true for the
        // pull-down path through the same private method.
        callRefreshListener(list, false);
    }

    private static void callRefreshListener(PullToRefreshBase<?> list, boolean fromStart) throws Exception {
        // The method is private in PullToRefreshBase, so it is looked up by its name and its
        // single boolean parameter and opened with setAccessible. If it is renamed or its
        // signature changes, every pull in these tests fails with NoSuchMethodException.
        Method call = PullToRefreshBase.class.getDeclaredMethod("callRefreshListener", boolean.class);
        call.setAccessible(true);
        call.invoke(list, fromStart);
    }

    /** The finger's pull-down while the server fails the path: true once its message shows and the indicator has stopped. */
    public static boolean failedPullDownStops(AppHost host, AppServer server, String path, PullToRefreshBase<?> list) throws Exception {
        // Every request on this path now gets a failure reply carrying the message that the toast
        // check below waits for.
        server.route(path, req -> Reply.fail("系统繁忙"));
        // The indicator is set running first, so seeing it stopped later shows that the screen's
        // failure handling ended the refresh.
        list.setRefreshing(true);
        callRefreshListener(list, true);
        // Both conditions must hold at the same poll; a toast while the indicator still runs is
        // not enough, and the method returns false if the limit passes first.
        return host.runUntil(() -> host.toast("系统繁忙") && !list.isRefreshing(), 5000);
    }

    private static String firstCity(PullToRefreshListView list) {
        // The expected values in the test carry a label prefix before the city name, so callers
        // compare against the whole label, not the bare name.
        return text(row(rows(list), 0), R.id.tx_city_name);
    }

    @Test
    public void listsAfterTheSecondPage() throws Exception {
        // The server is set up before any seeding, because tenMore writes straight into its
        // tables.
        AppHost.server();
        // Ten copies of city 3 with prosperity 1000 to 1009 give the city list more rows than one
        // page.
        tenMore("cities", 3, (c, i) -> c.fluentPut("name", "新城" + i).fluentPut("prosperity", 1000 + i));
        Cities.login(3);
        MainActivity main = host.launch(intent(MainActivity.class).putExtra("currentIndex", 1));
        PullToRefreshListView cities = main.findViewById(R.id.pull_city_list);
        // Ten rows on the first page and thirteen after the pull-up mean the second page carries
        // the remaining three.
        assertTrue(host.runUntil(() -> count(cities) == 10, 5000));
        pullUp(cities);
        assertTrue(host.runUntil(() -> count(cities) == 13, 5000));
        // The prosperity sort click must reload from page one: ten rows again, headed by a seeded
        // city rather than by one of the copies.
        main.findViewById(R.id.ll_fanrong).performClick();
        assertTrue(host.runUntil(() -> count(cities) == 10 && firstCity(cities).equals("名称：开封城"), 5000));

        ChengWaiActivity out = host.launch(intent(ChengWaiActivity.class));
        PullToRefreshListView outside = out.findViewById(R.id.pull_city_sort);
        // The outside-city list pages the same way, and sorting it by people count must restart at
        // ten rows with a copied city first.
        assertTrue(host.runUntil(() -> count(outside) == 10, 5000));
        pullUp(outside);
        assertTrue(host.runUntil(() -> count(outside) == 13, 5000));
        out.findViewById(R.id.ll_people_num).performClick();
        assertTrue(host.runUntil(() -> count(outside) == 10 && firstCity(outside).startsWith("名称：新城"), 5000));

        // Switches to user 1 before seeding messages, because both the screen's list and the count
        // below are limited to that user's group-1 messages.
        Cities.login(1);
        tenMore("messages", 2, (m, i) -> m.put("title", "城池消息" + i));
        CityMessageListActivity messages = host.launch(intent(CityMessageListActivity.class).putExtra("type", 1));
        ListView messageList = messages.findViewById(R.id.list_message);
        // The total is read from server state instead of being fixed in the test, and it must
        // exceed ten for a second page to exist.
        int all = AppServer.state.where("messages", m -> m.getIntValue("user_id") == 1 && m.getIntValue("group") == 1).size();
        assertTrue(all > 10 && host.runUntil(() -> messageList.getAdapter() != null && messageList.getAdapter().getCount() == 10, 5000));
        // This screen pages through its scroll view, so the pull-up goes to that view rather than
        // to the ListView.
        pullUp(messages.findViewById(R.id.pullToRefreshScrollView));
        assertTrue(host.runUntil(() -> messageList.getAdapter().getCount() == all, 5000));
        // Deleting the first row must reload page one, so the count falls back to ten before the
        // next pull-up brings all - 1. With all = 12 the counts run 10, 12, 10, 11.
        messageList.getAdapter().getView(0, null, messageList).findViewById(R.id.item_right).performClick();
        assertTrue(host.runUntil(() -> messageList.getAdapter().getCount() == 10, 5000));
        pullUp(messages.findViewById(R.id.pullToRefreshScrollView));
        assertTrue(host.runUntil(() -> messageList.getAdapter().getCount() == all - 1, 5000));

        MoneyCityActivity vault = host.launch(intent(MoneyCityActivity.class).putExtra("chengchi_id", 1));
        ListView vaultList = ((PullToRefreshListView) vault.findViewById(R.id.my_jinku_list)).getRefreshableView();
        // Read through shown, which forces a layout: 15.60 must be drawn in the first earnings
        // row, and after the dividend tab 9.80 in the third row.
        assertTrue(host.runUntil(() -> shown(vaultList, 0).equals("15.60"), 5000));
        vault.findViewById(R.id.tx_title_fenhong).performClick();
        assertTrue(host.runUntil(() -> shown(vaultList, 2).equals("9.80"), 5000));

        tenMore("notices", 1, (n, i) -> n.put("title", "公告" + i));
        GonggaoActivity news = host.launch(intent(GonggaoActivity.class));
        PullToRefreshListView dynamics = news.findViewById(R.id.pull_city_dongtai);
        // The dynamics list holds three rows, under one page, and the pull-up is fired without a
        // count check before switching tabs.
        assertTrue(host.runUntil(() -> count(dynamics) == 3, 5000));
        pullUp(dynamics);
        // The notices list is read after this tab click; with ten copies of notice 1 it shows ten
        // rows, then twelve, so two seeded notices are listed.
        news.findViewById(R.id.linear_lingqian).performClick();
        PullToRefreshListView notices = news.findViewById(R.id.pull_city_gonggao);
        assertTrue(host.runUntil(() -> count(notices) == 10, 5000));
        pullUp(notices);
        assertTrue(host.runUntil(() -> count(notices) == 12, 5000));

        // Ten copies of flexible activity 1 give ten rows on the first page and thirteen after the
        // pull-up.
        tenMore("flex_activities", 1, (a, i) -> a.put("title", "活动" + i));
        FlexibleActivity flex = host.launch(intent(FlexibleActivity.class));
        PullToRefreshListView flexList = flex.findViewById(R.id.pull_my_task);
        assertTrue(host.runUntil(() -> count(flexList) == 10, 5000));
        pullUp(flexList);
        assertTrue(host.runUntil(() -> count(flexList) == 13, 5000));
    }

    /** The amount that the list draws in its row (below the pull header), after a layout pass. */
    private static String shown(ListView list, int i) {
        // Exact 1080 by 1920 specs measure and lay out the list, so it creates child views for the
        // rows that fit before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are counted from the first visible position and include headers: with one
        // header, i = 2 and first visible position 0, the child index is 3.
        int child = list.getHeaderViewsCount() + i - list.getFirstVisiblePosition();
        // A row that is not laid out yields an empty string, so a runUntil comparison keeps
        // polling instead of throwing.
        return child < list.getChildCount() ? text(list.getChildAt(child), R.id.tx_num) : "";
    }
}
