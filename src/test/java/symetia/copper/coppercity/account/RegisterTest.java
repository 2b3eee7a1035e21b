/*
 * Covers registering with an SMS code and resetting a forgotten password, each against a freshly
 * started server replacement, ending with a login. lastSms returns the code the server recorded
 * for a number, so the test can type it, or a changed copy of it. The login helper launches the
 * login intent started by the account screens, which already carry the mobile number, and types
 * only the password.
 */
package symetia.copper.coppercity.account;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ForgetGetodeActivity;
import symetia.copper.coppercity.activity.ForgetNextActivity;
import symetia.copper.coppercity.activity.HowToUseActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.ResignActivity;
import symetia.copper.coppercity.activity.ResignNextActivity;
import symetia.copper.coppercity.activity.SendFastActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.text;
import static symetia.copper.coppercity.account.Ui.toast;
import static symetia.copper.coppercity.account.Ui.type;

/** Registering with an SMS code, and setting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
    }

    /** Logs in on the login screen as it opens after the account screens, and returns the next screen's intent. */
    private Intent login(Intent loginIntent, String password, Class<?> next) {
        LoginActivity login = host.launch(loginIntent);
        type(login, R.id.ed_ps, password);
        login.findViewById(R.id.bnt_out_login).performClick();
        return next == null ? null : next(host, next);
    }

    @Test
    public void registerWithTheCaptchaAndTheSmsCodeThenLogIn() {
        ResignActivity resign = host.launch(intent(ResignActivity.class));
        // The number is refused as soon as it is typed, without a click; eleven digits alone do
        // not pass the check.
        type(resign, R.id.ed_phone, "12345678901");
        toast(host, "请输入正确的手机号");
        type(resign, R.id.ed_phone, "13500135000");
        // This button asks the server to send the code, which the toast confirms.
        resign.findViewById(R.id.ll_btn_type).performClick();
        toast(host, "验证码已发送");
        String code = AppServer.lastSms("13500135000");
        // Only the first character changes: 9 becomes 0 and anything else becomes 9, so "4821"
        // becomes "9821" and the typed code always differs from the real one.
        type(resign, R.id.ed_yanzhengma, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        resign.findViewById(R.id.bnt_out_login).performClick();
        toast(host, "验证码错误或已失效");
        type(resign, R.id.ed_yanzhengma, code);
        resign.findViewById(R.id.bnt_out_login).performClick();

        ResignNextActivity password = host.launch(next(host, ResignNextActivity.class));
        type(password, R.id.ed_password, "pass12");
        type(password, R.id.ed_repassword, "pass12");
        password.findViewById(R.id.bnt_resign).performClick();
        Intent loginIntent = next(host, LoginActivity.class);
        // The server created the account for the new mobile with the chosen password.
        assertEquals("pass12", AppServer.state.find("users", "mobile", "13500135000").getString("password"));

        login(loginIntent, "pass12", HowToUseActivity.class);
        // The launched screens are the register screen (0), the password screen (1) and the login
        // screen (2), so index 2 is the login screen; its user field was prefilled with the
        // registered number.
        assertEquals("13500135000", text(host.reached.get(2), R.id.ed_user));
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheSmsCheck() {
        ForgetGetodeActivity forget = host.launch(intent(ForgetGetodeActivity.class));
        type(forget, R.id.ed_phone, "13500135000");
        forget.findViewById(R.id.tx_send).performClick();
        // In the fresh state this number has no account, so the app starts SendFastActivity with a
        // message instead of sending a code.
        assertEquals("该手机号未注册", next(host, SendFastActivity.class).getStringExtra("msg"));

        type(forget, R.id.ed_phone, "13900139000");
        forget.findViewById(R.id.tx_send).performClick();
        // The send answer comes back asynchronously, so the test waits until the server has
        // recorded a code before reading it.
        host.runUntil(() -> AppServer.lastSms("13900139000") != null, 5000);
        type(forget, R.id.ed_yanzhengma, AppServer.lastSms("13900139000"));
        forget.findViewById(R.id.bnt_out_login).performClick();

        ForgetNextActivity reset = host.launch(next(host, ForgetNextActivity.class));
        type(reset, R.id.ed_password, "newpw1");
        type(reset, R.id.ed_repassword, "newpw1");
        reset.findViewById(R.id.bnt_ensure).performClick();
        Intent loginIntent = next(host, LoginActivity.class);

        // The old password is refused after the reset.
        login(loginIntent, "abc123", null);
        toast(host, "账号或密码错误");
        // The same intent is launched again as a new login screen; the new password passes and
        // opens the main screen.
        assertNotNull(login(loginIntent, "newpw1", MainActivity.class));
    }
}
