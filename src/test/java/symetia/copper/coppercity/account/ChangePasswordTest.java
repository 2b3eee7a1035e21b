/*
 * Drives the two password-change screens against a freshly started server replacement, with user
 * 1's token already stored. newPassword passes the old-password check screen and fills in the
 * new-password screen. The test tries a wrong old password, then a new password that is too short,
 * then a valid one. It then checks the server's user row and the locally stored token.
 */
package symetia.copper.coppercity.account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChangPwActivity;
import symetia.copper.coppercity.activity.ChangePwActivity;
import symetia.copper.coppercity.activity.FinishChangeActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.toast;
import static symetia.copper.coppercity.account.Ui.type;

/** Changing the login password, then logging in again. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own host and its own
     * empty list of reached screens.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Restarting the server gives each test the seed state and ends any request an earlier
        // test left running.
        AppHost.server();
        // With this token stored, the screens act as the logged-in user 1; the test later expects
        // the token to be cleared.
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    /**
     * Returns once the finish button is clicked, without waiting for the server's answer, so
     * callers wait with toast or next; next also asserts that the check screen opened
     * FinishChangeActivity.
     */
    private FinishChangeActivity newPassword(String old, String password) {
        ChangPwActivity check = host.launch(intent(ChangPwActivity.class));
        type(check, R.id.ed_old_pw, old);
        check.findViewById(R.id.bnt_next).performClick();
        FinishChangeActivity finish = host.launch(next(host, FinishChangeActivity.class));
        type(finish, R.id.ed_new_pw, password);
        type(finish, R.id.ed_new_ensure_pw, password);
        finish.findViewById(R.id.bnt_finish_ensure).performClick();
        return finish;
    }

    @Test
    public void theNewPasswordIsSetAndTheUserLoggedOut() {
        ChangPwActivity wrong = host.launch(intent(ChangPwActivity.class));
        type(wrong, R.id.ed_old_pw, "abc124");
        wrong.findViewById(R.id.bnt_next).performClick();
        toast(host, "密码错误");
        // A wrong old password must start no screen; getNextStartedActivity also takes any queued
        // intent off the queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // "12345" has five characters, below the six the toast asks for, so the old password
        // passes but the new one is refused.
        newPassword("abc123", "12345");
        toast(host, "请输入6至16位的密码");
        // Six characters are accepted; after the change the app starts the login screen.
        newPassword("abc123", "newpw1");
        host.launch(next(host, LoginActivity.class));
        assertEquals("newpw1", AppServer.state.find("users", "id", 1).getString("password"));
        // Both the server's token and the stored one are empty, so the change also logs the user
        // out.
        assertEquals("", AppServer.state.find("users", "id", 1).getString("token"));
        assertEquals("", SharedPreferences.getInstance().getString("user_token", ""));
    }

    @Test
    public void thePlainChangeScreenOpensLogin() {
        // This screen's confirm button leads straight to login, with no request checked here.
        ChangePwActivity screen = host.launch(intent(ChangePwActivity.class));
        screen.findViewById(R.id.bnt_ensure).performClick();
        host.launch(next(host, LoginActivity.class));
    }
}
