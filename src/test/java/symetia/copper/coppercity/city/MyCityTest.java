/*
 * Checks the my-cities list and the switch of default city for user 1 against the in-process
 * AppServer, with login done before each test. The test reads two rows from MyCityActivity, picks
 * the second city in ChangeCityActivity and checks the switch in three places: the server's user
 * row, the stored preferences and a broadcast. It ends with the close control of the switch popup
 * and an empty server reply to the city list.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChangeCityActivity;
import symetia.copper.coppercity.activity.MyCityActivity;
import symetia.copper.coppercity.activity.QieHuanCityActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** My cities, and switching the default city. */
@RunWith(RobolectricTestRunner.class)
public class MyCityTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        Cities.login(1);
    }

    /**
     * The adapter null check comes first, so rows is never called before the screen has set an
     * adapter; the wait gives false if the count never matches within the limit.
     */
    private boolean rowsLoaded(ListView list, int n) {
        return host.runUntil(() -> list.getAdapter() != null && rows(list).getCount() == n, 5000);
    }

    @Test
    public void myCitiesThenSwitchTheDefaultCity() {
        MyCityActivity my = host.launch(new Intent(app, MyCityActivity.class));
        ListView mine = my.findViewById(R.id.mylist);
        // User 1 belongs to two cities, and the first row also shows its contribution reward text.
        assertTrue(rowsLoaded(mine, 2));
        assertEquals("长安城", text(row(rows(mine), 0), R.id.tx_city_name));
        assertEquals("贡献奖励37.80铜板", text(row(rows(mine), 0), R.id.tx_get_jiangli));
        assertEquals("洛阳城", text(row(rows(mine), 1), R.id.tx_city_name));

        ChangeCityActivity change = host.launch(new Intent(app, ChangeCityActivity.class));
        ListView list = change.findViewById(R.id.list_city);
        assertTrue(rowsLoaded(list, 2));
        Adapter rows = rows(list);
        // The current default city is the first row, marked by its visible choose image.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.choose_img).getVisibility());
        // Picking the second row must close the screen once the switch is stored.
        row(rows, 1).findViewById(R.id.ll_item).performClick();
        assertTrue(host.runUntil(change::isFinishing, 5000));
        assertEquals("2", AppServer.state.find("users", "id", 1).getString("chengchi_id"));
        assertEquals("洛阳城", AppServer.state.find("users", "id", 1).getString("chengchi_name"));
        // The stored id is a string, so it is compared with "2", not with 2.
        assertEquals("2", SharedPreferences.getInstance().getString("chengchi_id", ""));
        // Robolectric records the broadcasts that the application sends, so the switch must have
        // sent one with this action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.qiehuan.city".equals(i.getAction())));

        QieHuanCityActivity popup = host.launch(new Intent(app, QieHuanCityActivity.class));
        popup.findViewById(R.id.relat_dele).performClick();
        // The close control finishes the popup at once, with no wait.
        assertTrue(popup.isFinishing());

        // An empty body from the city-list path must leave the list with no adapter at all.
        AppHost.server().route("/api/chengchi/list", req -> new byte[0]);
        assertNull(host.launch(new Intent(app, MyCityActivity.class)).<ListView>findViewById(R.id.mylist).getAdapter());
    }
}
