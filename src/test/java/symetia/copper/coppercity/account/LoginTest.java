/*
 * Logs in through the login screen against a freshly started server replacement. The helper opens
 * the screen with flag "0", fills both fields and clicks. The tests cover a wrong password, a good
 * one and a user's first login, and check that empty fields are refused locally.
 */
package symetia.copper.coppercity.account;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.HowToUseActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.toast;
import static symetia.copper.coppercity.account.Ui.type;

/** Logging in with mobile and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
    }

    /**
     * Returns right after the click without waiting; callers wait with toast or next.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity login = host.launch(intent(LoginActivity.class).putExtra("login_flag", "0"));
        type(login, R.id.ed_user, mobile);
        type(login, R.id.ed_ps, password);
        login.findViewById(R.id.bnt_out_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserSetsThePushAliasAndOpensMain() {
        // A wrong password shows an error toast and stores no token.
        login("13800138000", "abc124");
        toast(host, "账号或密码错误");
        assertEquals("", SharedPreferences.getInstance().getString("user_token", ""));

        LoginActivity login = login("13800138000", "abc123");
        next(host, MainActivity.class);
        // The login screen finishes once the main screen is started.
        assertTrue(login.isFinishing());
        JSONObject user = AppServer.state.find("users", "id", 1);
        assertEquals(user.getString("token"), SharedPreferences.getInstance().getString("user_token", ""));
        // The server recorded the push alias "1" for user 1, so the login also reports the alias.
        assertEquals("1", user.getString("push_alias"));
        assertEquals("长安城", SharedPreferences.getInstance().getString("chengchi_name", ""));
        assertEquals("城主", SharedPreferences.getInstance().getString("chengchi_type", ""));
    }

    @Test
    public void aFirstLoginOpensTheGestureSetup() {
        // This seeded user's first login leads to the gesture setup screen, with show_title "2"
        // instead of the main screen.
        login("13600136000", "abc123");
        assertEquals("2", next(host, HowToUseActivity.class).getStringExtra("show_title"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // Both empty fields, then only the password empty, each give their own toast before any
        // request is made.
        login("", "");
        toast(host, "请输入账号密码");
        login("13800138000", "");
        toast(host, "请输入密码");
    }
}
