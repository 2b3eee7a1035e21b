/*
 * The cities tab and the outside-cities screen, checked against the seeded three cities. For user
 * 3, who has no city, the tab lists all three, reorders them with the ll_fanrong sort and narrows
 * them with a star popup; a star level with no city shows tx_zanwu. For lord user 1 the tab shows
 * the joined-city panel instead. ChengWaiActivity lists the same cities with an apply button
 * hidden for the lord, a member-count sort and the same star filter.
 */
package symetia.copper.coppercity.city;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChengWaiActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.count;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** The cities tab (list with sort and level filter, or the joined city) and the outside-cities screen. */
@RunWith(RobolectricTestRunner.class)
public class CityTabTest {
    private final AppHost host = new AppHost();
    /**
     * One intent is shared by every launch in this class; MainActivity reads currentIndex 1 to
     * open on the cities tab.
     */
    private final Intent citiesTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentIndex", 1);

    @Before
    public void server() {
        AppHost.server();
    }

    private static String first(PullToRefreshListView list) {
        // The rows show the name with the 名称： prefix, so comparisons include it.
        return text(row(rows(list), 0), R.id.tx_city_name);
    }

    private void starFilter(View anchor, int star) {
        anchor.performClick();
        // The star choices live in a popup window opened by the anchor click, so the click must
        // come before looking up the popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(star).performClick();
    }

    @Test
    public void tabListsSortsAndFiltersCitiesForUserWithoutCity() {
        Cities.login(3);
        MainActivity main = host.launch(citiesTab);
        PullToRefreshListView list = main.findViewById(R.id.pull_city_list);
        assertTrue(host.runUntil(() -> count(list) == 3, 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Linear_no_jion_city).getVisibility());
        // Before any sort the seeded order puts 长安城 first.
        assertEquals("名称：长安城", first(list));

        main.findViewById(R.id.ll_fanrong).performClick();
        assertTrue(host.runUntil(() -> count(list) == 3 && first(list).equals("名称：开封城"), 5000));

        starFilter(main.findViewById(R.id.ll_xingji), R.id.tx_star_02);
        // Star level 02 keeps only 洛阳城.
        assertTrue(host.runUntil(() -> count(list) == 1 && first(list).equals("名称：洛阳城"), 5000));
        starFilter(main.findViewById(R.id.ll_xingji), R.id.tx_star_05);
        // Star level 05 matches no city, so the empty-list view shows; the count is not checked
        // here.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.tx_zanwu).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void tabShowsTheJoinedCity() {
        Cities.login(1);
        MainActivity main = host.launch(citiesTab);
        assertTrue(host.runUntil(() -> text(main.findViewById(R.id.Linear_jion_city), R.id.tx_title).equals("长安城"), 5000));
        assertEquals(View.GONE, main.findViewById(R.id.Linear_no_jion_city).getVisibility());
        assertEquals("城主：铜城老李", text(main.getWindow().getDecorView(), R.id.tx_chengzhu));
        // tx_num_01 shows 2 for city 1, which has users 1 and 2 as members.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.tx_num_01));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());
    }

    @Test
    public void outsideCitiesSortByMembersAndFilterByLevel() {
        Cities.login(1);
        ChengWaiActivity out = host.launch(new Intent(RuntimeEnvironment.getApplication(), ChengWaiActivity.class));
        PullToRefreshListView list = out.findViewById(R.id.pull_city_sort);
        assertTrue(host.runUntil(() -> count(list) == 3, 5000));
        Adapter rows = rows(list);
        // Row 0 is built after the load; for lord user 1 its apply button is GONE.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.img_apply).getVisibility());
        // tx_people_num shows members over capacity, here 2 of 50.
        assertEquals("2/50", text(row(rows, 0), R.id.tx_people_num));

        out.findViewById(R.id.ll_people_num).performClick();
        assertTrue(host.runUntil(() -> count(list) == 3 && first(list).equals("名称：开封城"), 5000));
        starFilter(out.findViewById(R.id.ll_xingji), R.id.tx_star_03);
        // Star level 03 keeps only 长安城.
        assertTrue(host.runUntil(() -> count(list) == 1 && first(list).equals("名称：长安城"), 5000));
    }
}
