/*
 * Checks the membership levels screen for a member and a non-member, and the path from opening a
 * membership through confirmation and password entry to the server's records. login stores a
 * user's token, cash and password flag, next pops the oldest unread activity start, and text reads
 * a TextView. A second opening attempt is checked to fail for lack of cash.
 */
package symetia.copper.coppercity.vip;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.EnsurePayVipActivity;
import symetia.copper.coppercity.activity.KaiTongVipActivity;
import symetia.copper.coppercity.activity.LeverUpadteActivity;
import symetia.copper.coppercity.activity.PayFailActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership levels and opening a membership through the payment step. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        AppHost.server();
    }

    /**
     * Unlike the payment test's login, this one does not store the mobile number.
     */
    private static void login(int id) {
        JSONObject u = AppServer.state.find("users", "id", id);
        SharedPreferences.getInstance().putString("user_token", u.getString("token"));
        SharedPreferences.getInstance().putString("cash", u.getString("cash"));
        SharedPreferences.getInstance().putString("is_payment_pw", u.getString("payment_password").isEmpty() ? "0" : "1");
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void levelsShowTheCurrentLevelAndTheOthers() {
        login(1);
        LeverUpadteActivity member = host.launch(new Intent(app, LeverUpadteActivity.class));
        // Once the titles load, the first, second and sixth levels show their names, and the
        // second list holds three rows.
        assertTrue(host.runUntil(() -> "VIP会员".equals(text(member, R.id.tx_title_02)), 5000));
        assertEquals("普通会员", text(member, R.id.tx_title_01));
        assertEquals("城主", text(member, R.id.tx_title_06));
        assertEquals(3, ((ListView) member.findViewById(R.id.my_list_02)).getAdapter().getCount());
        // User 1 already holds the level, so the open button is hidden.
        assertEquals(View.GONE, member.findViewById(R.id.tx_02).getVisibility());

        login(2);
        LeverUpadteActivity plain = host.launch(new Intent(app, LeverUpadteActivity.class));
        assertTrue(host.runUntil(() -> "VIP会员".equals(text(plain, R.id.tx_title_02)), 5000));
        // User 2 sees the open button. Tapping it passes price "199.00" and level id 2 to
        // KaiTongVipActivity.
        assertEquals("开通", text(plain, R.id.tx_02));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tx_02).getVisibility());
        plain.findViewById(R.id.tx_02).performClick();
        Intent open = next();
        assertEquals(KaiTongVipActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("199.00", open.getStringExtra("vip_money"));
        assertEquals(2, open.getIntExtra("vip_id", 0));
    }

    @Test
    public void openingAMembershipTakesThePriceAndRaisesTheLevel() {
        login(2);
        KaiTongVipActivity open = host.launch(new Intent(app, KaiTongVipActivity.class));
        // The price is shown with a currency sign and a per-year suffix.
        assertTrue(host.runUntil(() -> "￥199.00/年".equals(text(open, R.id.tx_vip_money)), 5000));
        open.findViewById(R.id.tx_vip_xieyi).performClick();
        // The agreement link starts a web screen whose content must mention the doubled sign
        // reward.
        WebView rules = host.launch(next()).findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("VIP会员享受签到奖励翻倍"));
        open.findViewById(R.id.tx_kaitong).performClick();
        EnsurePayVipActivity ensure = host.launch(next());
        assertEquals("￥199.00元", text(ensure, R.id.tx_money));
        ensure.findViewById(R.id.tx_pay_rightnow).performClick();
        WriteJiaoyiPwActivity pay = host.launch(next());
        ((EditText) pay.findViewById(R.id.password)).setText("654321");
        // Waits for both the local vip_id and the membership screen finishing, since a successful
        // payment closes the screen that began it.
        assertTrue(host.runUntil(() -> "2".equals(SharedPreferences.getInstance().getString("vip_id", "")) && open.isFinishing(), 5000));
        JSONObject user = AppServer.state.find("users", "id", 2);
        // Taking the 199.00 price leaves 121.00, and exactly one cash log of −199 is written.
        assertEquals("121.00", user.getString("cash"));
        assertEquals(2, user.getIntValue("vip_id"));
        // The validity date is stored in yyyy-MM-dd form and shown on the next visit.
        assertTrue(user.getString("vip_validdate").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(1, AppServer.state.where("cash_logs", e -> e.getIntValue("user_id") == 2 && e.getDoubleValue("amount") == -199).size());

        // Opening again with 121.00, less than 199.00, goes from "pay now" straight to
        // PayFailActivity with no password step, and cash stays unchanged.
        KaiTongVipActivity again = host.launch(new Intent(app, KaiTongVipActivity.class));
        assertTrue(host.runUntil(() -> text(again, R.id.tx_validdate).contains(user.getString("vip_validdate")), 5000));
        again.findViewById(R.id.tx_kaitong).performClick();
        host.launch(next()).findViewById(R.id.tx_pay_rightnow).performClick();
        assertEquals(PayFailActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("121.00", user.getString("cash"));
    }
}
