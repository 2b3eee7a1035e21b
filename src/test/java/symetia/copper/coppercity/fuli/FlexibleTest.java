/*
 * Checks the flexible-activity list and detail screens against the seeded AppServer. The list
 * loads four items. The detail's claim button goes from a claimable label to a claimed, disabled
 * one while the server records the claim in flex_claims. An ended activity shows a disabled ended
 * label. login reseeds the server and stores the user token before each test.
 */
package symetia.copper.coppercity.fuli;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.FlexibleActivity;
import symetia.copper.coppercity.activity.FlexibleDetailActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Flexible activities, claiming one's task, an ended one that cannot be claimed. */
@RunWith(RobolectricTestRunner.class)
public class FlexibleTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    @Test
    public void claimingTheTaskOfAnActivity() {
        FlexibleActivity flex = host.launch(new Intent(app, FlexibleActivity.class));
        // The rows live in the pull-to-refresh view's inner ListView, so the adapter and the item
        // clicks go through getRefreshableView.
        ListView list = ((PullToRefreshListView) flex.findViewById(R.id.pull_my_task)).getRefreshableView();
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
        assertEquals("看视频领铜板", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tx_flex_title)).getText().toString());

        list.performItemClick(null, 1, 0);
        FlexibleDetailActivity detail = (FlexibleDetailActivity) host.followStarted();
        TextView claim = detail.findViewById(R.id.tx_get_flexibale);
        // Waits until the label and the enabled state have arrived from the server before
        // clicking.
        assertTrue(host.runUntil(() -> "立即领取".equals(claim.getText().toString()) && claim.isEnabled(), 5000));
        claim.performClick();
        assertTrue(host.runUntil(() -> "已领取".equals(claim.getText().toString()), 5000));
        assertFalse(claim.isEnabled());
        // The claim is stored for user 1 with task 102, the task of the activity opened from
        // position 1.
        assertEquals(102, AppServer.state.find("flex_claims", "user_id", 1).getIntValue("task_id"));
    }

    @Test
    public void anEndedActivityCannotBeClaimed() {
        // Activity 3 is opened directly by flex_id, without going through the list.
        FlexibleDetailActivity detail = host.launch(new Intent(app, FlexibleDetailActivity.class).putExtra("flex_id", 3));
        TextView claim = detail.findViewById(R.id.tx_get_flexibale);
        assertTrue(host.runUntil(() -> "活动已结束".equals(claim.getText().toString()), 5000));
        assertFalse(claim.isEnabled());
    }
}
