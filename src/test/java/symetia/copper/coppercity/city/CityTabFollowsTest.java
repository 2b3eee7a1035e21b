/*
 * The cities tab in MainActivity (currentIndex 1) must follow changes made from other screens. In
 * the first test a member leaves through a paid exit and the tab falls back to the city list;
 * after the state is reseeded the lord switches cities and the tab shows the new one without the
 * lord-only image. The second test answers the only invitation and checks that sorting the list
 * still works. Each change happens in another activity while the tab stays alive, so every check
 * polls the tab's views.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChangeCityActivity;
import symetia.copper.coppercity.activity.CityJionMessageActivity;
import symetia.copper.coppercity.activity.CreatPayChooseActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.city.Cities.next;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** The cities tab follows a member who leaves the city, a user who switches cities and an answered invitation. */
@RunWith(RobolectricTestRunner.class)
public class CityTabFollowsTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity citiesTab() {
        // Each call launches a new MainActivity on the cities tab, so the first test ends up with
        // two live tabs.
        return host.launch(new Intent(app, MainActivity.class).putExtra("currentIndex", 1));
    }

    private static String cityShown(MainActivity main) {
        // Reads the title inside the joined-city panel; it only means something while that panel
        // is shown.
        return text(main.findViewById(R.id.Linear_jion_city), R.id.tx_title);
    }

    @Test
    public void tabFollowsLeavingAndSwitching() {
        AppHost.server();
        JSONObject member = AppServer.state.find("users", "id", 3);
        // The user fields and the city's members array are both edited so the state agrees on user
        // 3 being a member of city 1 before login copies it.
        member.fluentPut("chengchi_id", "1").fluentPut("chengchi_name", "长安城").fluentPut("chengchi_type", "城民");
        AppServer.state.find("cities", "id", 1).getJSONArray("members").add(3);
        Cities.login(3);
        MainActivity main = citiesTab();
        assertTrue(host.runUntil(() -> cityShown(main).equals("长安城"), 5000));
        CreatPayChooseActivity choose = host.launch(new Intent(app, CreatPayChooseActivity.class).putExtra("sign", "2").putExtra("come", "2"));
        choose.findViewById(R.id.img_lingqian).performClick();
        choose.findViewById(R.id.tx_pay).performClick();
        // 111111 is user 3's payment password; the exit payment runs once the text is set.
        WriteJiaoyiPwActivity pay = host.launch(next());
        ((EditText) pay.findViewById(R.id.password)).setText("111111");
        // The tab must swap panels and load the full three-city list, all without being
        // relaunched.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.Linear_no_jion_city).getVisibility() == View.VISIBLE
                && Cities.count(main.findViewById(R.id.pull_city_list)) == 3, 5000));
        assertEquals(View.GONE, main.findViewById(R.id.Linear_jion_city).getVisibility());

        // AppHost.server() is called again mid-test to reseed the state, undoing the exit above.
        AppHost.server();
        Cities.login(1);
        MainActivity lord = citiesTab();
        assertTrue(host.runUntil(() -> cityShown(lord).equals("长安城"), 5000));
        assertEquals(View.VISIBLE, lord.findViewById(R.id.img_changge_gonggao).getVisibility());
        ChangeCityActivity change = host.launch(new Intent(app, ChangeCityActivity.class));
        // Polls the ListView's own count, which the test expects to be 2 once the lord's city
        // choices have loaded.
        assertTrue(host.runUntil(() -> change.<android.widget.ListView>findViewById(R.id.list_city).getCount() == 2, 5000));
        // rows() strips any header, so index 1 is the second city in the adapter.
        row(rows(change.<android.widget.ListView>findViewById(R.id.list_city)), 1).findViewById(R.id.ll_item).performClick();
        assertTrue(host.runUntil(() -> cityShown(lord).equals("洛阳城"), 5000));
        // The lord-only image becomes INVISIBLE, not GONE, after the switch to 洛阳城.
        assertEquals(View.INVISIBLE, lord.findViewById(R.id.img_changge_gonggao).getVisibility());
    }

    @Test
    public void listStillSortsAfterAnAnsweredInvitation() {
        AppHost.server();
        Cities.login(3);
        MainActivity main = citiesTab();
        PullToRefreshListView list = main.findViewById(R.id.pull_city_list);
        assertTrue(host.runUntil(() -> Cities.count(list) == 3, 5000));
        CityJionMessageActivity invitations = host.launch(new Intent(app, CityJionMessageActivity.class));
        PullToRefreshListView answers = invitations.findViewById(R.id.pull_city_apply);
        assertTrue(host.runUntil(() -> Cities.count(answers) == 1, 5000));
        row(rows(answers), 0).findViewById(R.id.tx_jujue).performClick();
        // settle lets the refusal's request and callbacks finish before the sort is clicked.
        host.settle();
        main.findViewById(R.id.ll_fanrong).performClick();
        // With the ll_fanrong sort 开封城 comes first, as in CityTabTest.
        assertTrue(host.runUntil(() -> Cities.count(list) == 3 && text(row(rows(list), 0), R.id.tx_city_name).equals("名称：开封城"), 5000));
    }
}
