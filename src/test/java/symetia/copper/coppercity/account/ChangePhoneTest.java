/*
 * Walks the phone-number change against a freshly started server replacement, with user 1's token
 * stored. The flow goes from the verification-type screen to the old number and its SMS code, then
 * to the new number and its SMS code. lastSms reads each code the server recorded, so the test
 * types real codes. A second test checks that UpdateInfo copies the server's profile into local
 * storage, and that an empty answer leaves the screen open.
 */
package symetia.copper.coppercity.account;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChangePhoneYanTypeActivity;
import symetia.copper.coppercity.activity.ChangePnumNewActivity;
import symetia.copper.coppercity.activity.ChangePoneOldActivity;
import symetia.copper.coppercity.activity.GetChangeOldPwActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.NewYanzhenMaActivity;
import symetia.copper.coppercity.activity.SafeActivity;
import symetia.copper.coppercity.activity.SendFastActivity;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.UpdateInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.text;
import static symetia.copper.coppercity.account.Ui.toast;
import static symetia.copper.coppercity.account.Ui.type;

/** Changing the phone number after SMS checks of the old and the new one; refreshing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    @Test
    public void thePhoneChangesAndTheNewNumberLogsIn() {
        // Clicking ll_yan_phone on the type screen opens the old-number screen.
        Activity type = host.launch(intent(ChangePhoneYanTypeActivity.class));
        type.findViewById(R.id.ll_yan_phone).performClick();
        ChangePoneOldActivity old = host.launch(next(host, ChangePoneOldActivity.class));
        // A number other than the bound one makes the app start SendFastActivity with a message;
        // next consumes that intent without launching it.
        type(old, R.id.ed_phone, "13900139000");
        old.findViewById(R.id.bnt_out_login).performClick();
        assertEquals("请输入当前绑定的手机号", next(host, SendFastActivity.class).getStringExtra("msg"));
        // The number user 1 is bound to passes, and the server sends it a code.
        type(old, R.id.ed_phone, "13800138000");
        old.findViewById(R.id.bnt_out_login).performClick();

        GetChangeOldPwActivity oldCode = host.launch(next(host, GetChangeOldPwActivity.class));
        type(oldCode, R.id.ed_yanzhengma, AppServer.lastSms("13800138000"));
        oldCode.findViewById(R.id.bnt_finish_resign).performClick();

        ChangePnumNewActivity number = host.launch(next(host, ChangePnumNewActivity.class));
        type(number, R.id.ed_phone, "13900139000");
        number.findViewById(R.id.bnt_out_login).performClick();
        // 13900139000 already belongs to another account, so the server refuses it as the new
        // number.
        toast(host, "该手机号已被绑定");
        type(number, R.id.ed_phone, "13500135000");
        number.findViewById(R.id.bnt_out_login).performClick();

        NewYanzhenMaActivity newCode = host.launch(next(host, NewYanzhenMaActivity.class));
        type(newCode, R.id.ed_code, AppServer.lastSms("13500135000"));
        newCode.findViewById(R.id.bnt_ensure).performClick();
        toast(host, "手机号修改成功");
        // On success the code screen, the type screen and the old-number screen all finish, so the
        // user leaves the whole flow.
        assertTrue(newCode.isFinishing() && type.isFinishing() && old.isFinishing());
        assertEquals("13500135000", AppServer.state.find("users", "id", 1).getString("mobile"));

        // Flag "0" opens the plain login; its user field comes prefilled with the new number, and
        // the unchanged password logs in.
        LoginActivity login = host.launch(intent(LoginActivity.class).putExtra("login_flag", "0"));
        assertEquals("13500135000", text(login, R.id.ed_user));
        type(login, R.id.ed_ps, "abc123");
        login.findViewById(R.id.bnt_out_login).performClick();
        next(host, MainActivity.class);
    }

    @Test
    public void updateInfoStoresTheServersProfile() {
        // The nickname is changed on the server first, so the stored value can only have come from
        // the request.
        AppServer.state.find("users", "id", 1).put("nickname", "老李");
        SafeActivity screen = host.launch(intent(SafeActivity.class));
        new UpdateInfo(screen, "20").getInfo();
        // getInfo stores the profile and then finishes the screen, which is what the wait watches
        // for.
        assertTrue(host.runUntil(screen::isFinishing, 5000));
        assertEquals("老李", SharedPreferences.getInstance().getString("nickname", ""));
        assertEquals("1280.50", SharedPreferences.getInstance().getString("cash", ""));
        // server() starts fresh state and cancels running calls; the profile route then answers
        // with an empty body, and the screen must stay open.
        AppHost.server().route("/api/user/get_info", req -> new byte[0]);
        SafeActivity again = host.launch(intent(SafeActivity.class));
        new UpdateInfo(again, "20").getInfo();
        host.settle();
        assertFalse(again.isFinishing());
    }
}
