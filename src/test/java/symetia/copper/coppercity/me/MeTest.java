/*
 * Drives the personal ("me") screens under Robolectric against an in-process server, checking each
 * action by reading rows back through AppServer.state. Before each test the server is prepared and
 * a user token is written to SharedPreferences, so screens act as seeded user 1 unless a test
 * writes another token before launching. Tests launch activities through one AppHost and wait for
 * asynchronous results with runUntil. They follow new screens either with host.followStarted or by
 * popping the next started intent. The last test binds LocationService directly and reads the fix
 * it reports through a registered callback.
 */
package symetia.copper.coppercity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.AboutActivity;
import symetia.copper.coppercity.activity.InfoActivity;
import symetia.copper.coppercity.activity.LablePopuActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.SafeActivity;
import symetia.copper.coppercity.activity.SetActitivy;
import symetia.copper.coppercity.activity.YijianActivity;
import symetia.copper.coppercity.service.ILocationService;
import symetia.copper.coppercity.service.ILocationServiceCallback;
import symetia.copper.coppercity.service.LocationResult;
import symetia.copper.coppercity.service.LocationService;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, personal info and tags, settings, about and help, the location service. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * JUnit creates a fresh test instance for every test method, so each test gets its own AppHost
     * and the activities it launched.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before each test. Tests that need another user overwrite this token before their first
     * launch, as aFullCharmRateFillsTheBar does with seed-token-2.
     */
    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    /**
     * Builds an explicit intent on the Robolectric application context, so the started component
     * names the given activity class.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The caller must pass the id of a TextView or a subclass such as EditText. A wrong type fails
     * with ClassCastException, and an id missing from the layout fails with NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks user 1 up again on every call, so conditions polled by runUntil re-read the row on
     * each check.
     */
    private static JSONObject user1() {
        return AppServer.state.find("users", "id", 1);
    }

    /**
     * Each call consumes one recorded start, so two calls inspect two different starts.
     */
    private static Class<?> nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started and Intent.class when the intent has no component.
        // Otherwise it returns the target activity class, which lets assertEquals compare classes
        // directly.
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the component's class name back into a Class. A name that cannot be loaded is
            // rethrown unchecked as IllegalStateException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void meTabShowsTheProfileCustomServiceAndBindsWeixin() {
        // Seeding the binding flag as "0" makes the tab start in the unbound state that is
        // asserted further down.
        SharedPreferences.getInstance().putString("is_weixin", "0");
        // currentIndex 3 opens MainActivity on the tab under test.
        MainActivity main = host.launch(intent(MainActivity.class).putExtra("currentIndex", 3));
        // The profile arrives asynchronously, so the name is awaited first. The verification and
        // binding labels are then checked straight away, on the assumption that the same load
        // filled them.
        assertTrue(host.runUntil(() -> "铜城老李".equals(text(main, R.id.tx_ce_name)), 5000));
        assertEquals("已认证", text(main, R.id.tx_is_renzheng));
        assertEquals("未绑定", text(main, R.id.tx_weixin_is_bangding));
        main.findViewById(R.id.linear_my_shiming).performClick();
        Activity realName = host.followStarted();
        // The real-name screen shows the stored name and ID number only in masked form.
        assertEquals("李 *", text(realName, R.id.tx_zhenshi_name));
        assertEquals("110***********1234", text(realName, R.id.tx_zhenshi_card));

        main.findViewById(R.id.linear_my_kefu).performClick();
        // Customer service opens a popup window rather than an activity, so the test waits for
        // Robolectric to record one.
        assertTrue(host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000));

        // No WeChat package is installed yet, so the first click must only produce the
        // install-prompt toast.
        main.findViewById(R.id.ll_weixin).performClick();
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Registering a package named com.tencent.mm with the shadow package manager makes the app
        // see WeChat as installed, so the second click goes on to the binding step.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        main.findViewById(R.id.ll_weixin).performClick();
        assertTrue(host.runUntil(() -> "已绑定".equals(text(main, R.id.tx_weixin_is_bangding)), 5000));
        // Binding stores an openid on user 1 whose prefix is fixed by the test server.
        assertTrue(user1().getString("wx_openid").startsWith("openid-weixin"));
    }

    @Test
    public void aFullCharmRateFillsTheBar() {
        // User 2's rate is changed on the server before that user's token is used. A rate of
        // "1.00" should render as 100 out of 100 on the progress label.
        AppServer.state.find("users", "id", 2).put("meilizhi_rate", "1.00");
        SharedPreferences.getInstance().putString("user_token", "seed-token-2");
        MainActivity main = host.launch(intent(MainActivity.class).putExtra("currentIndex", 3));
        assertTrue(host.runUntil(() -> "100/100".equals(text(main, R.id.tx_progess)), 5000));
    }

    @Test
    public void personalInfoAndTags() {
        SharedPreferences.getInstance().putString("nickname", "铜城老李");
        InfoActivity info = host.launch(intent(InfoActivity.class));
        ((EditText) info.findViewById(R.id.ed_nickname)).setText(" ");
        // A single space in the nickname must count as empty and be refused with the
        // enter-nickname toast.
        info.findViewById(R.id.other_title).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // The area picker may not open until its data has loaded, so the click is repeated inside
        // the wait condition until an alert dialog exists.
        assertTrue(host.runUntil(() -> {
            info.findViewById(R.id.tx_area).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 5000));
        // Each click chooses in the newest dialog, first item 0, then 1, then 0. The three picks
        // give the province, city and district shown in the asserted area text.
        for (int item : new int[]{0, 1, 0}) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        assertEquals("陕西省 宝鸡市 渭滨区", text(info, R.id.tx_area));
        ((EditText) info.findViewById(R.id.ed_nickname)).setText("长安老李");
        info.findViewById(R.id.other_title).performClick();
        // Saving is complete once the server holds the new nickname and the screen is finishing.
        // Only then are the stored city, the local area preference and result code 10 checked.
        assertTrue(host.runUntil(() -> "长安老李".equals(user1().getString("nickname")) && info.isFinishing(), 5000));
        assertEquals("宝鸡市", user1().getString("city_name"));
        assertEquals("渭滨区", SharedPreferences.getInstance().getString("area", ""));
        assertEquals(10, shadowOf(info).getResultCode());

        LablePopuActivity tags = host.launch(intent(LablePopuActivity.class));
        RecyclerView grid = tags.findViewById(R.id.tag_rv);
        tags.findViewById(R.id.tx_choose_suc).performClick();
        // Confirming with nothing selected is refused with a toast before any request is made.
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        // Waits until the adapter is attached and position 3 has a bound view holder, so both
        // clicks below find their rows.
        assertTrue(host.runUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(3) != null, 5000));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_tag).performClick();
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_tag).performClick();
        // The counter shows how many tags are currently selected, two after the clicks on
        // positions 1 and 3.
        assertEquals("2", text(tags, R.id.tx_choose_num));
        tags.findViewById(R.id.tx_choose_suc).performClick();
        // With the seed data, positions 1 and 3 are stored on the server as tag ids 2 and 4.
        assertTrue(host.runUntil(() -> "[2,4]".equals(user1().getString("tag_ids")), 5000));
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void settingsPrivacyAutoJoinSafetyAndLogout() {
        // These stored values are "1", yet both switches are asserted unchecked. A click then
        // writes "0", so the switches start in the unchecked state.
        SharedPreferences.getInstance().putString("open_privacy", "1");
        SharedPreferences.getInstance().putString("chengchi_type", "城主");
        SharedPreferences.getInstance().putString("chengchi_audit_status", "1");
        SetActitivy set = host.launch(intent(SetActitivy.class));
        CompoundButton privacy = set.findViewById(R.id.sb_text_state);
        CompoundButton autoJoin = set.findViewById(R.id.sb_text_check);
        assertTrue(!privacy.isChecked() && !autoJoin.isChecked());
        privacy.performClick();
        // The privacy toggle is awaited in local preferences and then checked on the server row as
        // well.
        assertTrue(host.runUntil(() -> "0".equals(SharedPreferences.getInstance().getString("open_privacy", "")), 5000));
        assertEquals("0", user1().getString("open_privacy"));
        autoJoin.performClick();
        // The auto-join switch stores its value as user 1's audit status on the server.
        assertTrue(host.runUntil(() -> "0".equals(user1().getString("chengchi_audit_status")), 5000));

        set.findViewById(R.id.linear_clear).performClick();
        assertTrue(host.runUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        set.findViewById(R.id.linear_safe).performClick();
        // Only the intent that was started is checked; SafeActivity itself is never launched.
        assertEquals(SafeActivity.class, nextStarted());

        set.findViewById(R.id.out_login).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout asks for confirmation, and only the positive button continues.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server token is empty and the settings screen is finishing. Then it
        // checks that the local token is cleared and that the login screen was started.
        assertTrue(host.runUntil(() -> "".equals(user1().getString("token")) && set.isFinishing(), 5000));
        assertEquals("", SharedPreferences.getInstance().getString("user_token", ""));
        assertEquals(LoginActivity.class, nextStarted());
    }

    @Test
    public void aboutVersionFeedbackAndAgreement() {
        // The service phone number is read from local preferences, not from the server.
        SharedPreferences.getInstance().putString("service_tel", "400-800-1234");
        AboutActivity about = host.launch(intent(AboutActivity.class));
        assertEquals("400-800-1234", text(about, R.id.tx_phone));
        about.findViewById(R.id.tx_banben).performClick();
        // With no version rows on the server, the check settles without opening a dialog.
        host.settle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A type 2 row named 1.0.1 makes the second check find an update and open a dialog.
        AppServer.state.table("versions").add(new JSONObject().fluentPut("type", 2).fluentPut("name", "1.0.1")
                .fluentPut("url", "https://app.example/download/coppercity.apk").fluentPut("created_at", 1800000000L));
        about.findViewById(R.id.tx_banben).performClick();
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));

        about.findViewById(R.id.tx_yijian).performClick();
        YijianActivity feedback = (YijianActivity) host.followStarted();
        feedback.findViewById(R.id.other_title).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.ed_yijian)).setText("好用");
        feedback.findViewById(R.id.other_title).performClick();
        // "好用" has two characters, below the five-character minimum.
        assertEquals("最少五个字", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.ed_yijian)).setText("签到 页面 很好用");
        // The text is nine characters including two spaces. The counter shows 7 of 99, so spaces
        // are not counted, and the stored content at the next check has them removed.
        assertEquals("7/99", text(feedback, R.id.number));
        feedback.findViewById(R.id.other_title).performClick();
        assertTrue(host.runUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("签到页面很好用", AppServer.state.table("feedbacks").getJSONObject(0).getString("content"));

        about.findViewById(R.id.tx_zhizhao).performClick();
        // The licence page loads its HTML through loadDataWithBaseURL, so the shadow's recorded
        // data is where the expected text is searched.
        WebView web = host.followStarted().findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("统一社会信用代码"));
    }

    @Test
    public void boundLocationServiceReportsTheFix() throws Exception {
        // The test expects the reported fix to equal these two system properties exactly.
        System.setProperty("coppercity.location.lat", "34.2583");
        System.setProperty("coppercity.location.lng", "108.9286");
        // The service is created through Robolectric, and onBind is called directly instead of
        // binding through a context.
        IBinder binder = Robolectric.buildService(LocationService.class).create().get().onBind(new Intent());
        // For an in-process binder, the standard AIDL asInterface returns the local
        // implementation, so calls below run without IPC.
        ILocationService service = ILocationService.Stub.asInterface(binder);
        // A one-element array lets the anonymous callback hand its result back to the test.
        LocationResult[] result = new LocationResult[1];
        service.registerCallback("coppercity", new ILocationServiceCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                result[0] = locationResult;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        // Uses the same key the callback was registered under.
        service.requireLocation("coppercity");
        assertTrue(host.runUntil(() -> result[0] != null, 5000));
        assertTrue(result[0].isSuccess());
        assertNotNull(result[0].getLocation());
        // The 1e-9 tolerance allows for tiny rounding in the doubles and nothing more.
        assertEquals(34.2583, result[0].getLocation().getLatitude(), 1e-9);
        assertEquals(108.9286, result[0].getLocation().getLongitude(), 1e-9);
    }
}
