/*
 * The lord of city 1 (user 1) opens the candidate list, invites its first row and checks the
 * server side. A user with an empty chengchi_id is inserted before launch, so the list loads with
 * two rows. The invite click must both toast success and drop that row, leaving the inserted user
 * alone in the list. One status-1 message in city 1, group 4, for user 4 must then exist in the
 * server state.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
import symetia.copper.coppercity.activity.JionCityPeopleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** The lord invites people into the city one by one; the invited user gets a city message. */
@RunWith(RobolectricTestRunner.class)
public class CityInviteTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        Cities.login(1);
    }

    @Test
    public void inviteOneUser() {
        // Inserted before the activity starts, so the first load already contains it; the
        // assertions expect it as the second row, with its sign_rate shown behind the 签到率 prefix.
        AppServer.state.insert("users", new JSONObject().fluentPut("nickname", "新人小刘").fluentPut("chengchi_id", "")
                .fluentPut("vip", "1").fluentPut("sign_rate", "60%"));
        JionCityPeopleActivity people = host.launch(new Intent(app, JionCityPeopleActivity.class).putExtra("is_free_city", 0));
        ListView list = people.findViewById(R.id.list);
        // This reads the ListView's own adapter rather than rows(), so it waits on whatever
        // adapter the list holds, wrapped or not; the 5000 bound turns a list that never loads
        // into a failed assertion.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertEquals(View.VISIBLE, people.findViewById(R.id.ll_yijian_yaojin).getVisibility());
        assertEquals("新用户6000", text(row(rows(list), 0), R.id.tx_name));
        assertEquals("签到率60%", text(row(rows(list), 1), R.id.tx_curent_type));

        // The click goes to a freshly built view of row 0, and it is the adapter's handler that
        // sends the invitation for that row's user.
        row(rows(list), 0).findViewById(R.id.tx_is_finish).performClick();
        // Both conditions are polled together because the toast can show before the reloaded list
        // has shrunk from two rows to one.
        assertTrue(host.runUntil(() -> "邀请成功！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1, 5000));
        assertEquals("新人小刘", text(row(rows(list), 0), R.id.tx_name));
        assertEquals(1, AppServer.state.where("messages", m -> m.getIntValue("user_id") == 4 && m.getIntValue("group") == 4
                && m.getIntValue("chengchi_id") == 1 && m.getIntValue("status") == 1).size());
    }
}
