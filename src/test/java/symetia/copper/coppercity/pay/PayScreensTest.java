/*
 * Tests the screens around the payment step. login(n) and next() from PayStepTest sign in as a
 * seeded user and pop started intents. The forgotten-password flow reads the SMS code the server
 * recorded for user 3's phone, rejects a wrong code, and then opens the set-password screen.
 * VipPopuActivity's flag decides which screen its confirm button opens, and recharge checks the
 * amount before updating the balance locally and on the server. The second test takes user 4
 * through ID-card verification and then a face check fed with a fake camera result.
 */
package symetia.copper.coppercity.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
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
import symetia.copper.coppercity.activity.ChoosePayPwActivity;
import symetia.copper.coppercity.activity.ForgetJiaoyiPWActivity;
import symetia.copper.coppercity.activity.LoadingActivity1;
import symetia.copper.coppercity.activity.PayNumActivity;
import symetia.copper.coppercity.activity.PayPopuActivity;
import symetia.copper.coppercity.activity.SetJiaoyiPwActivity;
import symetia.copper.coppercity.activity.VipPopuActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.activity.YanZhenActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.pay.PayStepTest.login;
import static symetia.copper.coppercity.pay.PayStepTest.next;

/** The screens around the payment step (forgotten password, set-up and recharge popups, real-name checks). */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the server is prepared here; each test signs in as the user it needs.
     */
    @Before
    public void server() {
        AppHost.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void forgottenPasswordAndThePopupsLeadToTheirScreens() {
        login(3);
        WriteJiaoyiPwActivity pay = host.launch(new Intent(app, WriteJiaoyiPwActivity.class).putExtra("flag", "1").putExtra("money", "199.00"));
        pay.findViewById(R.id.tx_forget_pw).performClick();
        ForgetJiaoyiPWActivity forget = host.launch(next());
        forget.findViewById(R.id.tx_send).performClick();
        // Sending must both record an SMS for that number and disable the send button.
        assertTrue(host.runUntil(() -> AppServer.lastSms("13700137000") != null && !forget.findViewById(R.id.tx_send).isEnabled(), 5000));
        ((EditText) forget.findViewById(R.id.ed_code)).setText("000000".equals(AppServer.lastSms("13700137000")) ? "111111" : "000000");
        // The wrong code is built to differ from the one sent: "111111" if the real code is
        // "000000", otherwise "000000".
        forget.findViewById(R.id.bnt_next).performClick();
        assertTrue(host.runUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) forget.findViewById(R.id.ed_code)).setText(AppServer.lastSms("13700137000"));
        forget.findViewById(R.id.bnt_next).performClick();
        assertTrue(host.runUntil(forget::isFinishing, 5000));
        assertEquals(SetJiaoyiPwActivity.class.getName(), next().getComponent().getClassName());

        // With flag "2", the popup shows the given title and its confirm button opens the screen
        // titled for setting a payment password.
        VipPopuActivity noPassword = host.launch(new Intent(app, VipPopuActivity.class).putExtra("title", "当前未设置交易密码，请设置交易密码").putExtra("flag", "2"));
        assertEquals("当前未设置交易密码，请设置交易密码", text(noPassword, R.id.tx_content));
        noPassword.findViewById(R.id.tx_ensure).performClick();
        Intent setUp = next();
        assertEquals(ChoosePayPwActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals("设置支付密码", text(host.launch(setUp), R.id.tx_title));

        // With flag "1", confirm opens the recharge screen, where user 3's seeded balance is
        // 560.00.
        VipPopuActivity poor = host.launch(new Intent(app, VipPopuActivity.class).putExtra("title", "余额不足").putExtra("flag", "1"));
        poor.findViewById(R.id.tx_ensure).performClick();
        PayNumActivity recharge = host.launch(next());
        assertEquals("可用余额：560.00元", text(recharge, R.id.tx_balance));
        ((EditText) recharge.findViewById(R.id.ed_money)).setText("0");
        // Zero is refused at once with a toast. The too-large amount is awaited, since its toast
        // may come later.
        recharge.findViewById(R.id.tx_pay).performClick();
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.ed_money)).setText("60000");
        recharge.findViewById(R.id.tx_pay).performClick();
        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("单笔充值不超过"), 5000));
        ((EditText) recharge.findViewById(R.id.ed_money)).setText("240.5");
        recharge.findViewById(R.id.tx_pay).performClick();
        // 560.00 plus 240.5 gives 800.50, which must appear in local preferences and on the server
        // row.
        assertTrue(host.runUntil(() -> recharge.isFinishing() && "800.50".equals(SharedPreferences.getInstance().getString("cash", "")), 5000));
        assertEquals("800.50", AppServer.state.find("users", "id", 3).getString("cash"));
    }

    @Test
    public void realNameThenFaceCheckFromThePopup() {
        // User 4 gets a server token before the test signs in as that user.
        AppServer.state.find("users", "id", 4).put("token", "token-4");
        login(4);
        host.launch(new Intent(app, PayPopuActivity.class)).findViewById(R.id.tx_ensure).performClick();
        LoadingActivity1 idcard = host.launch(next());
        ((EditText) idcard.findViewById(R.id.ed_realname)).setText("赵四");
        ((EditText) idcard.findViewById(R.id.ed_idcard)).setText("61010219900101");
        idcard.findViewById(R.id.bnt_submit).performClick();
        // A 14-character ID is refused before any request.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) idcard.findViewById(R.id.ed_idcard)).setText("110101198801011234");
        idcard.findViewById(R.id.bnt_submit).performClick();
        // This 18-character number is already verified on another account, so the server refuses
        // it.
        assertTrue(host.runUntil(() -> "该身份证号已被认证".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) idcard.findViewById(R.id.ed_idcard)).setText("61010219900101123x");
        idcard.findViewById(R.id.bnt_submit).performClick();
        assertTrue(host.runUntil(() -> idcard.isFinishing() && "1".equals(SharedPreferences.getInstance().getString("idcard_verify", "")), 5000));
        // The lowercase final x is accepted and stored in uppercase.
        assertEquals("61010219900101123X", AppServer.state.find("users", "id", 4).getString("idcard"));

        // Drains every pending start, so the next() after the second popup returns the face-check
        // intent.
        while (next() != null) { }
        host.launch(new Intent(app, PayPopuActivity.class)).findViewById(R.id.tx_ensure).performClick();
        Intent faceIntent = next();
        assertEquals("0", faceIntent.getStringExtra("shibie_flag"));
        YanZhenActivity face = host.launch(faceIntent);
        face.findViewById(R.id.tx_start).performClick();
        Intent camera = next();
        // The captured camera intent is answered with RESULT_OK and a bitmap under "data", the
        // extra that the platform image-capture action uses for its thumbnail.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(host.runUntil(() -> "1".equals(AppServer.state.find("users", "id", 4).getString("avatar_verify")), 5000));
        assertTrue(host.runUntil(face::isFinishing, 5000));
    }
}
