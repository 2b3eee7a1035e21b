/*
 * Checks three ways the stored user gets cleared: the settings logout, a session the server no
 * longer accepts, and the logged-out popup. Each test starts a fresh server and stores user 1's
 * token and a nickname, so clearing both can be checked. The login_flag extra that reaches the
 * login screen tells the cases apart: "0" for a logout, "2" for an expired session, and "1" to
 * show the popup first.
 */
package symetia.copper.coppercity.account;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChangePnumNewActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.SetActitivy;
import symetia.copper.coppercity.activity.TuichuPopuActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.toast;
import static symetia.copper.coppercity.account.Ui.type;

/** Logging out in the settings, and an expired session on any request. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final AppHost host = new AppHost();
    /**
     * The same shared preferences the screens write to, so the test reads what they cleared.
     */
    private final SharedPreferences prefs = SharedPreferences.getInstance();

    @Before
    public void setUp() {
        AppHost.server();
        prefs.putString("user_token", "seed-token-1");
        prefs.putString("nickname", "铜城老李");
    }

    @Test
    public void settingsLogoutClearsTheUserAndOpensLogin() {
        SetActitivy settings = host.launch(intent(SetActitivy.class));
        settings.findViewById(R.id.out_login).performClick();
        // Logging out asks for confirmation in an AlertDialog, and pressing its positive button
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("0", next(host, LoginActivity.class).getStringExtra("login_flag"));
        assertEquals("", prefs.getString("user_token", ""));
        assertEquals("", prefs.getString("nickname", ""));
        // The server drops its token too, so the old token can no longer be used.
        assertEquals("", AppServer.state.find("users", "id", 1).getString("token"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLeadsToLogin() {
        // After this the stored seed-token-1 no longer matches the server's, so the next
        // authenticated request answers with an expired session.
        AppServer.state.find("users", "id", 1).put("token", "token-of-another-login");
        ChangePnumNewActivity screen = host.launch(intent(ChangePnumNewActivity.class));
        type(screen, R.id.ed_phone, "13500135000");
        screen.findViewById(R.id.bnt_out_login).performClick();
        // The phone request is just any authenticated call; the expired-session toast and the
        // login screen come from the answer, not from this screen.
        toast(host, "会话失效，请重新登录");
        assertEquals("2", next(host, LoginActivity.class).getStringExtra("login_flag"));
        assertEquals("", prefs.getString("user_token", ""));
        assertEquals("", prefs.getString("nickname", ""));
    }

    @Test
    public void theLoggedOutPopupClearsTheUserAndOpensLogin() {
        // Flag "1" makes the login screen start TuichuPopuActivity.
        host.launch(intent(LoginActivity.class).putExtra("login_flag", "1"));
        TuichuPopuActivity popup = host.launch(next(host, TuichuPopuActivity.class));
        // The popup's button closes it and opens the login screen again, with the token cleared.
        popup.findViewById(R.id.tx_know).performClick();
        assertTrue(popup.isFinishing());
        host.launch(next(host, LoginActivity.class));
        assertEquals("", SharedPreferences.getInstance().getString("user_token", ""));
    }
}
