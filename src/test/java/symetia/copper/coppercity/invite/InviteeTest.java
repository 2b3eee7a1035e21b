/*
 * Robolectric tests of registering with an invite code: a valid code puts the new user into the
 * inviter's list and detail, and an unknown code is refused. register fills in the second sign-up
 * step for a phone number and submits it. The tests then wait with AppHost.runUntil and check the
 * screens and AppServer.state.
 */
package symetia.copper.coppercity.invite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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
import symetia.copper.coppercity.activity.JionPeopleDetailActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MyJionActivity;
import symetia.copper.coppercity.activity.ResignNextActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user registered with my invite code shows among my invitees; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class InviteeTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Launches the second sign-up step with the phone number and the code AppServer.sendSms
     * returns for it, fills in matching passwords and the invite code, and taps register. It
     * returns at once, so callers must wait for the outcome themselves.
     */
    private ResignNextActivity register(String mobile, String inviteCode) {
        ResignNextActivity step = host.launch(new Intent(app, ResignNextActivity.class)
                .putExtra("phoneNum", mobile).putExtra("code", AppServer.sendSms(mobile)));
        ((EditText) step.findViewById(R.id.ed_password)).setText("abc123");
        ((EditText) step.findViewById(R.id.ed_repassword)).setText("abc123");
        ((EditText) step.findViewById(R.id.ed_invite_code)).setText(inviteCode);
        step.findViewById(R.id.bnt_resign).performClick();
        return step;
    }

    @Test
    public void registeredInviteeShowsInMyInvitees() {
        ResignNextActivity step = register("13500135000", "CC1001");
        // A successful registration finishes this step and starts LoginActivity.
        assertTrue(host.runUntil(step::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MyJionActivity mine = host.launch(new Intent(app, MyJionActivity.class));
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_my_task)).getRefreshableView();
        // The adapter count of 4 is compared with 3 invitees in the count text, because ListView's
        // adapter also counts any header views; getView(1) is the newly registered user 用户5000.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
        assertEquals("已邀请3人，", text(mine, R.id.tx_count));
        assertEquals("用户5000", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nickname)).getText().toString());

        // Clicking position 1 opens JionPeopleDetailActivity for that same user, followed through
        // AppHost.followStarted.
        list.performItemClick(null, 1, 0);
        JionPeopleDetailActivity person = (JionPeopleDetailActivity) host.followStarted();
        assertEquals("用户5000", text(person, R.id.tx_name));
        // The detail screen masks the middle four digits of the phone number.
        assertEquals("135****5000", text(person, R.id.tx_zhanghao));
    }

    @Test
    public void anUnknownInviteCodeIsRefused() {
        register("13500135000", "CC9999");
        assertTrue(host.runUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // With the code refused, the users linked to user 1 through invite_id stay at two; the
        // failed sign-up added none.
        assertEquals(2, AppServer.state.where("users", u -> u.getIntValue("invite_id") == 1).size());
    }
}
