/*
 * User 1 browses the city alliance and help screens. The alliance list shows three cities with
 * their reward text, and an item click opens CityDetailActivity with a chengchi_id extra, here
 * city 2, which loads its own data and hides the apply button. The level help loads HTML into a
 * WebView, and the members screen lists city 1's two members.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChengyuanActivity;
import symetia.copper.coppercity.activity.CityDetailActivity;
import symetia.copper.coppercity.activity.CityLianmengActivity;
import symetia.copper.coppercity.activity.DengjiShuoMingActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.count;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** The city alliance and its city detail, the level help and the members. */
@RunWith(RobolectricTestRunner.class)
public class CityUnionTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        Cities.login(1);
    }

    @Test
    public void allianceListsCitiesAndOpensOne() {
        CityLianmengActivity union = host.launch(new Intent(app, CityLianmengActivity.class));
        PullToRefreshListView list = union.findViewById(R.id.pull_my_task);
        assertTrue(host.runUntil(() -> count(list) == 3, 5000));
        assertEquals("长安城", text(row(rows(list), 0), R.id.tx_city_name));
        // The reward amount is shown with two decimals and the 铜板 suffix, e.g. 5230.00.
        assertEquals("贡献奖励5230.00铜板", text(row(rows(list), 0), R.id.tx_get_jiangli));

        // performItemClick takes a ListView position, which counts any header views that rows()
        // strips; the test expects position 2 to open city 2.
        list.getRefreshableView().performItemClick(null, 2, 0);
        CityDetailActivity detail = (CityDetailActivity) host.followStarted();
        // The detail screen takes the city from the int extra chengchi_id; -1 is only this check's
        // default.
        assertEquals(2, detail.getIntent().getIntExtra("chengchi_id", -1));
        assertTrue(host.runUntil(() -> text(detail.getWindow().getDecorView(), R.id.tx_city_name).equals("洛阳城"), 5000));
        assertEquals("10002", text(detail.getWindow().getDecorView(), R.id.tx_fan));
        // tx_apply is GONE for user 1 on this detail.
        assertEquals(View.GONE, detail.findViewById(R.id.tx_apply).getVisibility());
    }

    @Test
    public void levelHelpAndMembers() {
        DengjiShuoMingActivity help = host.launch(new Intent(app, DengjiShuoMingActivity.class));
        WebView web = help.findViewById(R.id.web);
        // The help page comes through loadDataWithBaseURL, so the check waits until a call has
        // been made and its data has the 会员等级 text.
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("会员等级"), 5000));

        ChengyuanActivity members = host.launch(new Intent(app, ChengyuanActivity.class));
        PullToRefreshListView list = members.findViewById(R.id.pull_chengyuan);
        assertTrue(host.runUntil(() -> count(list) == 2, 5000));
    }
}
