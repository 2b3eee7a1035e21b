/*
 * Exercises the welfare category list and the welfare detail screen against the seeded AppServer.
 * Assertions cover labels, the intents the screens start and the server's tables. detail()
 * launches the detail screen for a given id, and the tests wait with runUntil for server data
 * before acting. Cases cover opening a detail from its category, sharing for coins and opening
 * pictures, a click before the detail loads, and an ended item.
 */
package symetia.copper.coppercity.fuli;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.FuliDetailsActivity;
import symetia.copper.coppercity.activity.FuliFenleiActivity;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.view.GridViewNoRoll;
import symetia.copper.coppercity.watchpoto.ImagePagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welfare list of a category, a detail shared for its coins, its pictures, an ended one. */
@RunWith(RobolectricTestRunner.class)
public class FuliTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private FuliDetailsActivity detail(int id) {
        return host.launch(new Intent(app, FuliDetailsActivity.class).putExtra("id", id).putExtra("name", "福利"));
    }

    @Test
    public void categoryListOpensTheDetail() {
        // cupter_id 1 with type 1 selects the category; the seed gives it three items, the last of
        // which has ended.
        FuliFenleiActivity fenlei = host.launch(new Intent(app, FuliFenleiActivity.class)
                .putExtra("title", "理财福利").putExtra("cupter_id", 1).putExtra("type", 1));
        ListView list = fenlei.findViewById(R.id.list_fuli);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("鑫盛金服", text(first, R.id.tx_com_name));
        assertEquals("马上领", text(first, R.id.tx_com_liqu));
        assertEquals("已结束", text(list.getAdapter().getView(2, null, list), R.id.tx_com_liqu));

        // The first row's action opens the detail with id 2, the item's own id rather than its
        // list position 0.
        first.findViewById(R.id.tx_com_liqu).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FuliDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", -1));
    }

    @Test
    public void sharingTheActivityPaysItsCoinsAndPicturesOpen() {
        FuliDetailsActivity d = detail(1);
        TextView button = d.findViewById(R.id.tx_com_liqu);
        // Waits for the enabled share label before clicking.
        assertTrue(host.runUntil(() -> button.isEnabled() && "分享领铜板".equals(button.getText().toString()), 5000));
        button.performClick();
        // Sharing records one fuli_shares row and credits coins. 366.00 is 10 above the 356.00 the
        // coin account shows for this seed.
        assertTrue(host.runUntil(() -> AppServer.state.table("fuli_shares").size() == 1, 5000));
        assertEquals("366.00", AppServer.state.find("users", "id", 1).getString("tongban"));

        GridViewNoRoll grid = d.findViewById(R.id.gridViewNoRoll);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 of the two pictures opens the pager at index 1, with both URLs passed along.
        grid.performItemClick(null, 1, 0);
        Intent pager = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals(2, ((ArrayList<?>) pager.getSerializableExtra("image_urls")).size());
    }

    @Test
    public void joiningWaitsForTheDetail() {
        // Points the server at port 1 on localhost, where nothing answers. The detail never loads,
        // and the click starts no activity.
        System.setProperty("coppercity.server", "http://localhost:1");
        detail(1).findViewById(R.id.tx_com_liqu).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEndedActivityCannotBeJoined() {
        // Item 4 is seeded as ended, so its button shows the ended label and stays disabled.
        FuliDetailsActivity d = detail(4);
        TextView button = d.findViewById(R.id.tx_com_liqu);
        assertTrue(host.runUntil(() -> "已结束".equals(button.getText().toString()), 5000));
        assertFalse(button.isEnabled());
    }
}
