/*
 * City payments driven the way the city screens start them: CreatPayChooseActivity, given "sign"
 * and "come" extras, shows the amount and, on pay, starts the password screen with a "flag" extra.
 * Flags seen: sign 1/come 1 gives "10", sign 2/come 1 gives "11", sign 2/come 2 gives "12".
 * Entering the password text alone makes WriteJiaoyiPwActivity submit, so pay() does no click.
 * Cash checks depend on the seed: user 1's 280.50 after paying 1000 and 1270.50 after paying 10
 * both fit a starting balance of 1280.50.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.CreatPayChooseActivity;
import symetia.copper.coppercity.activity.PayFailActivity;
import symetia.copper.coppercity.activity.PaySucActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.next;
import static symetia.copper.coppercity.city.Cities.text;

/** The city payments as the city screens open them: one-key fill, one-key invite, leaving a city. */
@RunWith(RobolectricTestRunner.class)
public class CityPayTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        AppHost.server();
    }

    /** Opens the payment choice as its caller does, picks 零钱 when asked and returns the password screen's intent. */
    private Intent choose(String sign, String come, boolean change, String shows) {
        // Both extras go straight into the intent, as the city screens would set them.
        CreatPayChooseActivity choose = host.launch(new Intent(app, CreatPayChooseActivity.class).putExtra("sign", sign).putExtra("come", come));
        if (change) {
            // Without this click the screen shows the coin price (for example "100000个") instead
            // of the cash price.
            choose.findViewById(R.id.img_lingqian).performClick();
        }
        assertEquals(shows, text(choose.getWindow().getDecorView(), R.id.tx_need_money));
        choose.findViewById(R.id.tx_pay).performClick();
        // The pay click only queues the next activity, so the password screen's intent is taken
        // from the queue rather than launched here.
        return next();
    }

    private WriteJiaoyiPwActivity pay(Intent intent, String password) {
        WriteJiaoyiPwActivity pay = host.launch(intent);
        ((EditText) pay.findViewById(R.id.password)).setText(password);
        return pay;
    }

    private static boolean member(int city, int user) {
        // Reads the city's members array, so it reflects what the fake server has recorded, not
        // what the screen shows.
        return AppServer.state.find("cities", "id", city).getJSONArray("members").contains(user);
    }

    @Test
    public void oneKeyFillNeedsTheBalance() {
        Cities.login(1);
        Intent coins = choose("1", "1", false, "100000个");
        assertEquals("10", coins.getStringExtra("flag"));
        pay(coins, "123456");
        // next() is called on each poll and drops every intent it pops, so anything started before
        // PayFailActivity is discarded until the failure screen appears.
        assertTrue(host.runUntil(() -> { Intent i = next(); return i != null && i.getComponent().getClassName().equals(PayFailActivity.class.getName()); }, 5000));
        assertFalse(member(1, 3));

        // Paying 1000元 from cash fills city 1 with users 3 and 4 and sets user 3's chengchi_id to
        // "1".
        pay(choose("1", "1", true, "1000元"), "123456");
        assertTrue(host.runUntil(() -> member(1, 3) && member(1, 4), 5000));
        assertEquals("280.50", AppServer.state.find("users", "id", 1).getString("cash"));
        assertEquals("1", AppServer.state.find("users", "id", 3).getString("chengchi_id"));
    }

    @Test
    public void oneKeyInviteChecksThePassword() {
        Cities.login(1);
        Intent invite = choose("2", "1", true, "10元");
        assertEquals("11", invite.getStringExtra("flag"));
        // A wrong password must toast and close the password screen without charging.
        WriteJiaoyiPwActivity wrong = pay(invite, "000000");
        assertTrue(host.runUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()) && wrong.isFinishing(), 5000));

        // The same intent is launched again; each launch builds a new password screen.
        pay(invite, "123456");
        assertTrue(host.runUntil(() -> { Intent i = next(); return i != null && i.getComponent().getClassName().equals(PaySucActivity.class.getName()); }, 5000));
        assertEquals("1270.50", AppServer.state.find("users", "id", 1).getString("cash"));
        // The invitation sends one group-4 message to user 4.
        assertEquals(1, AppServer.state.where("messages", m -> m.getIntValue("user_id") == 4 && m.getIntValue("group") == 4).size());
    }

    @Test
    public void leavingACityIsPaidAndRefusedToItsLord() {
        // User 2 is a plain member of city 1 with payment password 654321.
        Cities.login(2);
        Intent exit = choose("2", "2", true, "10元");
        assertEquals("12", exit.getStringExtra("flag"));
        pay(exit, "654321");
        assertTrue(host.runUntil(() -> !member(1, 2), 5000));
        // After leaving city 1 user 2's chengchi_id reads "2", and 10 less cash leaves "310.00".
        assertEquals("2", AppServer.state.find("users", "id", 2).getString("chengchi_id"));
        assertEquals("310.00", AppServer.state.find("users", "id", 2).getString("cash"));
        // The leave is also announced by an action.outcity broadcast, which other screens can
        // listen for.
        assertTrue(host.runUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.outcity".equals(i.getAction())), 5000));

        // Logging in as the lord and replaying the same leave intent must be refused, and user 1
        // stays in city 1.
        Cities.login(1);
        pay(exit, "123456");
        assertTrue(host.runUntil(() -> "城主不能退出城池".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(member(1, 1));
    }
}
