/*
 * Robolectric tests of inviting: the invite screen's code, counts, QR image and share; the rules
 * page filled from an article; the invite event for a user who has invited someone and for one
 * without a city; and the daily share reward. Tests log in through the stored token and wait with
 * AppHost.runUntil for server data. They follow started screens through AppHost.followStarted or
 * the shadow application and compare results with AppServer.state.
 */
package symetia.copper.coppercity.invite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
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
import symetia.copper.coppercity.activity.JionDetailActivity;
import symetia.copper.coppercity.activity.JionFriendActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.NewHuoDongActivity;
import symetia.copper.coppercity.activity.NewJionActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My invite code with its QR code and share, the rules, the invite event and the share reward. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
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

    @Test
    public void inviteShowsCodeQrAndShares() {
        JionFriendActivity invite = host.launch(new Intent(app, JionFriendActivity.class));
        assertTrue(host.runUntil(() -> text(invite, R.id.tx_jion_ma).equals("CC1001"), 5000));
        assertEquals("2", text(invite, R.id.tx_02));
        assertEquals("20", text(invite, R.id.tx_01));
        // A drawable must have been set on img_shouw for the QR code.
        assertNotNull(((ImageView) invite.findViewById(R.id.img_shouw)).getDrawable());
        invite.findViewById(R.id.tx_jion_now).performClick();
        // The share result arrives as a toast, so the latest toast text is polled instead of read
        // once.
        assertTrue(host.runUntil(() -> "WEIXIN 分享成功啦".equals(ShadowToast.getTextOfLatestToast()), 5000));

        invite.findViewById(R.id.re_imge).performClick();
        JionDetailActivity rules = (JionDetailActivity) host.followStarted();
        WebView web = rules.findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        // The rules page is loaded as HTML data, not as a URL, and that data must equal the
        // content of the server article with category_id 22.
        assertEquals(AppServer.state.find("articles", "category_id", 22).getString("content"),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void inviteEventShowsInviteesSinceItsStart() {
        NewHuoDongActivity event = host.launch(new Intent(app, NewHuoDongActivity.class));
        assertTrue(host.runUntil(() -> text(event, R.id.tx_get).equals("去邀请"), 5000));
        assertEquals("累计成功邀请：1人", text(event, R.id.tx_people));
        assertEquals("累计获取：3天1T算力", text(event, R.id.tx_suanli));
        assertEquals(1, ((ListView) event.findViewById(R.id.mylist)).getAdapter().getCount());
    }

    @Test
    public void inviteEventSendsAUserWithoutCityToQualify() {
        SharedPreferences.getInstance().putString("user_token", "seed-token-3");
        NewHuoDongActivity event = host.launch(new Intent(app, NewHuoDongActivity.class));
        // The user behind seed-token-3 gets 获取资格 instead of 去邀请, and tapping it sends them to
        // MainActivity on tab 1.
        assertTrue(host.runUntil(() -> text(event, R.id.tx_get).equals("获取资格"), 5000));
        event.findViewById(R.id.tx_get).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("currentIndex", -1));
    }

    @Test
    public void inviteFriendsSharePaysOncePerDay() {
        NewJionActivity jion = host.launch(new Intent(app, NewJionActivity.class));
        assertTrue(host.runUntil(() -> text(jion, R.id.tx_jion_ma).equals("CC1001"), 5000));
        assertEquals("2", text(jion, R.id.tx_jion_num));
        assertEquals("4.00", text(jion, R.id.tx_get_price));
        // The first share claim is paid into user 1's tongban, which the test waits to see reach
        // 361.00 on the server.
        jion.findViewById(R.id.tx_right_buy).performClick();
        assertTrue(host.runUntil(() -> "361.00".equals(AppServer.state.find("users", "id", 1).getString("tongban")), 5000));
        // A second claim on the same day is refused with a toast and adds no share_tasks row, so
        // only one remains.
        jion.findViewById(R.id.tx_right_buy).performClick();
        assertTrue(host.runUntil(() -> "今日分享奖励已领取".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, AppServer.state.table("share_tasks").size());
    }
}
