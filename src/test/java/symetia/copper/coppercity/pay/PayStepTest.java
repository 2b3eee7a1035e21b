/*
 * Drives the payment-password screens and the payment screen against AppServer, then checks both
 * the server's user rows and the local SharedPreferences. login copies a user's token, mobile,
 * cash and password flag into the preferences the screens read. next pops Robolectric's queue of
 * started activities, so each test reads the screens it opened in the order they were started.
 * Setting a password passes through two screens: the first hands its entry to the second as an
 * extra. A payment is triggered only by typing into the password field.
 */
package symetia.copper.coppercity.pay;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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
import symetia.copper.coppercity.activity.ChangePhoneYanTypeActivity;
import symetia.copper.coppercity.activity.PayFailActivity;
import symetia.copper.coppercity.activity.ReSetJiaoyiPwActivity;
import symetia.copper.coppercity.activity.SetJiaoyiPwActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting the payment password and the payment step (membership payments). */
@RunWith(RobolectricTestRunner.class)
public class PayStepTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The tests here expect user 3 to start with 560.00 cash, so this call must leave the state as
     * it was before any test paid from it.
     */
    @Before
    public void server() {
        AppHost.server();
    }

    /** Stores the token and the login fields the payment screens read, as LoginActivity does. */
    static void login(int id) {
        JSONObject u = AppServer.state.find("users", "id", id);
        SharedPreferences.getInstance().putString("user_token", u.getString("token"));
        SharedPreferences.getInstance().putString("mobile", u.getString("mobile"));
        SharedPreferences.getInstance().putString("cash", u.getString("cash"));
        // The flag is "1" only when the row's payment_password is non-empty. User 4 starts at "0",
        // and the first test expects "1" once the password is saved.
        SharedPreferences.getInstance().putString("is_payment_pw", u.getString("payment_password").isEmpty() ? "0" : "1");
    }

    /**
     * Returns and removes the oldest activity start not yet read, or null once every start has
     * been read.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingThePaymentPasswordNeedsTwoEqualEntries() {
        // Gives user 4's row the token "token-4" so that login(4) has a token to store.
        AppServer.state.find("users", "id", 4).put("token", "token-4");
        login(4);
        SetJiaoyiPwActivity set = host.launch(new Intent(app, SetJiaoyiPwActivity.class));
        ((EditText) set.findViewById(R.id.password)).setText("24681");
        // Five digits fail the length check with a toast and start nothing. The six-digit entry
        // set next passes.
        set.findViewById(R.id.tx_finish).performClick();
        assertEquals("密码长度必须6位", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.password)).setText("246810");
        set.findViewById(R.id.tx_finish).performClick();
        // The first screen starts the confirm screen itself, carrying the entry in extra jiayi_pw.
        // The test then launches that same intent.
        Intent again = next();
        assertEquals("246810", again.getStringExtra("jiayi_pw"));

        ReSetJiaoyiPwActivity reset = host.launch(again);
        ((EditText) reset.findViewById(R.id.repassword)).setText("246811");
        reset.findViewById(R.id.tx_finish).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.repassword)).setText("246810");
        reset.findViewById(R.id.tx_finish).performClick();
        // Finishing is awaited because the save is a server round trip. Afterwards the row holds
        // the password and the local flag has turned to "1".
        assertTrue(host.runUntil(reset::isFinishing, 5000));
        assertEquals("246810", AppServer.state.find("users", "id", 4).getString("payment_password"));
        assertEquals("1", SharedPreferences.getInstance().getString("is_payment_pw", ""));
    }

    @Test
    public void payingChecksThePasswordThenTheBalance() {
        login(3);
        // Flag "1" with money "199.00" is the membership payment, and this one intent is launched
        // four times below.
        Intent vip = new Intent(app, WriteJiaoyiPwActivity.class).putExtra("flag", "1").putExtra("money", "199.00");
        WriteJiaoyiPwActivity wrong = host.launch(vip);
        ((EditText) wrong.findViewById(R.id.password)).setText("000000");
        assertTrue(host.runUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A wrong password keeps the screen open, clears the field and leaves the balance at
        // 560.00.
        assertFalse(wrong.isFinishing());
        assertEquals("", ((EditText) wrong.findViewById(R.id.password)).getText().toString());
        assertEquals("560.00", AppServer.state.find("users", "id", 3).getString("cash"));

        // Each run pays 199.00: 560.00 − 199.00 = 361.00, then 361.00 − 199.00 = 162.00. Each
        // payment ends with the screen finishing.
        for (String left : new String[]{"361.00", "162.00"}) {
            WriteJiaoyiPwActivity pay = host.launch(vip);
            ((EditText) pay.findViewById(R.id.password)).setText("111111");
            assertTrue(host.runUntil(pay::isFinishing, 5000));
            assertEquals(left, AppServer.state.find("users", "id", 3).getString("cash"));
        }
        // After the payments the row's vip_id is 2. The local cash preference reaches 162.00 only
        // later, hence the wait, and an action.vip1 broadcast has been sent.
        assertEquals(2, AppServer.state.find("users", "id", 3).getIntValue("vip_id"));
        assertTrue(host.runUntil(() -> "162.00".equals(SharedPreferences.getInstance().getString("cash", "")), 5000));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.vip1".equals(i.getAction())));

        // Drains earlier starts so that the next() calls below see only what the third payment
        // opens.
        while (next() != null) { }
        // With 162.00 left, the 199.00 price cannot be covered. The screen finishes, starts
        // PayFailActivity and nothing else, and cash stays unchanged.
        WriteJiaoyiPwActivity poor = host.launch(vip);
        ((EditText) poor.findViewById(R.id.password)).setText("111111");
        assertTrue(host.runUntil(poor::isFinishing, 5000));
        assertEquals(PayFailActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        assertEquals("162.00", AppServer.state.find("users", "id", 3).getString("cash"));
    }

    @Test
    public void thePhoneChangeFeeIsPaidThenTheChangeOpens() {
        login(3);
        // Flag "5" with type "0" is the phone-change fee.
        WriteJiaoyiPwActivity pay = host.launch(new Intent(app, WriteJiaoyiPwActivity.class).putExtra("flag", "5").putExtra("type", "0"));
        ((EditText) pay.findViewById(R.id.password)).setText("111111");
        // Each poll takes one start off the queue and stops at the phone-change screen, so any
        // earlier starts are discarded.
        assertTrue(host.runUntil(() -> {
            Intent started = next();
            return started != null && ChangePhoneYanTypeActivity.class.getName().equals(started.getComponent().getClassName());
        }, 5000));
        // 560.00 falls to 550.00, which is a fee of 10.00.
        assertEquals("550.00", AppServer.state.find("users", "id", 3).getString("cash"));
    }
}
