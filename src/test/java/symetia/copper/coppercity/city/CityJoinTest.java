/*
 * Joining a city, from the search list and from the city detail, plus the refusal for a user who
 * is sent to the upgrade popup. The search test calls the same apply view twice: the first click
 * creates one pending application for city 3 and a message to user 2, and the second only toasts,
 * leaving the count at one. The detail test walks through ApplyActivity, where the remark is
 * required and spaces are removed before storing. applications counts status-1 rows, so only
 * pending applications are counted.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ApplyActivity;
import symetia.copper.coppercity.activity.ApplyPopuActivity;
import symetia.copper.coppercity.activity.CityDetailActivity;
import symetia.copper.coppercity.activity.SearchCityActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.count;
import static symetia.copper.coppercity.city.Cities.next;
import static symetia.copper.coppercity.city.Cities.row;
import static symetia.copper.coppercity.city.Cities.rows;
import static symetia.copper.coppercity.city.Cities.text;

/** Search a city and apply from its row, or from its detail through ApplyActivity; the lord sees the application. */
@RunWith(RobolectricTestRunner.class)
public class CityJoinTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        AppHost.server();
    }

    private static int applications(int user, int city) {
        // Counts status-1 application rows for this user and city in the server state, which is
        // reset by AppHost.server() before each test.
        return AppServer.state.where("applications", a -> a.getIntValue("user_id") == user
                && a.getIntValue("chengchi_id") == city && a.getIntValue("status") == 1).size();
    }

    @Test
    public void searchThenApplyFromTheRowOnlyOnce() {
        Cities.login(1);
        SearchCityActivity search = host.launch(new Intent(app, SearchCityActivity.class).putExtra("is_jion_city", "0"));
        EditText ed = search.findViewById(R.id.ed_searche);
        shadowOf(search).setCurrentFocus(ed);
        // With an empty field the search action must only toast and leave the list unloaded.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.toast("请输入搜索条件"));

        ed.setText("开封");
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PullToRefreshListView list = search.findViewById(R.id.pull_city_sort);
        // count() gives -1 until the adapter is set, so this waits for the search to return
        // exactly one city.
        assertTrue(host.runUntil(() -> count(list) == 1, 5000));
        View apply = row(rows(list), 0).findViewById(R.id.img_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        assertTrue(host.toast("申请成功，等待城主审核！"));
        assertEquals(1, applications(1, 3));
        // The lord of city 3 is user 2, who receives a message naming user 1 as sender.
        assertEquals(1, AppServer.state.where("messages", m -> m.getIntValue("user_id") == 2
                && m.getIntValue("chengchi_id") == 3 && m.getIntValue("from_user_id") == 1).size());

        apply.performClick();
        assertTrue(host.toast("您已申请过该城池，请等待城主审核"));
        assertEquals(1, applications(1, 3));
    }

    @Test
    public void applyFromTheDetailNeedsARemark() {
        Cities.login(1);
        CityDetailActivity detail = host.launch(new Intent(app, CityDetailActivity.class).putExtra("chengchi_id", 3));
        assertTrue(host.runUntil(() -> text(detail.getWindow().getDecorView(), R.id.tx_city_name).equals("开封城"), 5000));
        assertEquals("小周", text(detail.getWindow().getDecorView(), R.id.tx_chengzhu));
        detail.findViewById(R.id.tx_apply).performClick();
        // followStarted gives the activity the detail asked to start, here the application form.
        ApplyActivity apply = (ApplyActivity) host.followStarted();
        apply.findViewById(R.id.other_title).performClick();
        assertTrue(host.toast("请填写申请内容"));

        ((EditText) apply.findViewById(R.id.ed_yijian)).setText("想 加入");
        // The counter counts raw characters including the space: "想 加入" is 3 of 99, while the
        // stored remark below, "想加入", has the space removed.
        assertEquals("3/99", ((TextView) apply.findViewById(R.id.number)).getText().toString());
        apply.findViewById(R.id.other_title).performClick();
        assertTrue(host.toast("提交申请成功，请等待城主审核！"));
        // A successful submit both toasts and finishes the form.
        assertTrue(apply.isFinishing());
        assertEquals("想加入", AppServer.state.where("applications", a -> a.getIntValue("user_id") == 1
                && a.getIntValue("chengchi_id") == 3).get(0).getString("remark"));
    }

    @Test
    public void aBasicMemberIsSentToTheUpgradePopup() {
        Cities.login(3);
        // User 3 applies to city 1 from its detail page; the test expects the upgrade popup
        // instead of ApplyActivity and no application row.
        CityDetailActivity detail = host.launch(new Intent(app, CityDetailActivity.class).putExtra("chengchi_id", 1));
        detail.findViewById(R.id.tx_apply).performClick();
        assertEquals(ApplyPopuActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, applications(3, 1));
    }
}
