/*
 * Walks the app's start screens against AppServer. It covers the splash with and without a token,
 * with an unreachable server and with a newer version row, the main screen's tab switching, and
 * small screens that only forward. guideSeen marks the guide as shown so the splash goes past it.
 * The first test leaves it unset to reach the guide.
 */
package symetia.copper.coppercity.start;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.Fragment.CaseFragment;
import symetia.copper.coppercity.Fragment.UserFragment;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.CeshiActivity;
import symetia.copper.coppercity.activity.ErrorActivity;
import symetia.copper.coppercity.activity.GifActivity;
import symetia.copper.coppercity.activity.GuideActivity;
import symetia.copper.coppercity.activity.LoginActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.SplashActivity;
import symetia.copper.coppercity.activity.SplashotherActivity;
import symetia.copper.coppercity.activity.WeihuActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.toast;

/** The splash and its routes, the update download, the main screen's tabs and the other start screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
    }

    /**
     * commit writes synchronously, so the flag is stored before the activity launched next reads
     * it.
     */
    private static void guideSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
    }

    @Test
    public void splashRoutesAFirstRunToTheGuideThenByTheToken() {
        // With no guide flag stored, the splash opens the guide. Its start button leads to
        // LoginActivity with login_flag "0".
        host.launch(intent(SplashActivity.class));
        GuideActivity guide = host.launch(next(host, GuideActivity.class));
        guide.findViewById(R.id.tx_start).performClick();
        assertEquals("0", next(host, LoginActivity.class).getStringExtra("login_flag"));

        // Once a token is stored, a fresh splash goes to MainActivity instead.
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        host.launch(intent(SplashActivity.class));
        next(host, MainActivity.class);
    }

    @Test
    public void anUnreachableServerKeepsTheSplashWithAMessage() {
        // Points the app at localhost port 1, which this test expects to be unreachable. The
        // splash must then toast and start no other screen.
        System.setProperty("coppercity.server", "http://localhost:1");
        host.launch(intent(SplashActivity.class));
        toast(host, "加载失败，请重新加载");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aNewerServerVersionAsksToUpdateAndDownloadsIt() throws Exception {
        guideSeen();
        // A version row named 1.0.1 is added so the splash offers an update.
        AppServer.state.insert("versions", JSONObject.parseObject("{\"type\":2,\"name\":\"1.0.1\",\"content\":\"修复问题\","
                + "\"url\":\"https://app.example/download/coppercity.apk\",\"created_at\":1717200000}"));
        host.launch(intent(SplashActivity.class));
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is hidden and the dialog cannot be cancelled, so the only way on is
        // to update.
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming downloads the file, then starts an install view for the APK MIME type.
        assertTrue(host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The stored file's body must equal what the server serves for this version, the text
        // "coppercity-1.0.1.apk".
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update.apk");
        assertEquals("coppercity-1.0.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aShorterNewerVersionNameAsksToUpdate() {
        guideSeen();
        // "1.1" has fewer dot-separated parts than "1.0.1", yet it must still count as newer and
        // raise the dialog.
        AppServer.state.insert("versions", JSONObject.parseObject("{\"type\":2,\"name\":\"1.1\",\"content\":\"修复问题\","
                + "\"url\":\"https://app.example/download/coppercity.apk\",\"created_at\":1717200000}"));
        host.launch(intent(SplashActivity.class));
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
    }

    @Test
    public void mainShowsTheTabOfTheExtraAndSwitchesOnTaps() {
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        // currentIndex 3 opens the user tab first.
        MainActivity main = host.launch(intent(MainActivity.class).putExtra("currentIndex", 3));
        assertTrue(visible(main) instanceof UserFragment);
        main.findViewById(R.id.tx_tab_city).performClick();
        // The condition is never true, so the call waits out its 200 ms for the tab switch to take
        // effect. Its result is ignored.
        host.runUntil(() -> false, 200);
        assertTrue(visible(main) instanceof CaseFragment);
        // The tapped tab's label takes the login_color colour.
        assertEquals(main.getResources().getColor(R.color.login_color), ((TextView) main.findViewById(R.id.tx_tab_city)).getCurrentTextColor());
    }

    /**
     * Returns the first visible fragment in the support manager, or null when none is visible,
     * which makes the instanceof checks fail.
     */
    private static android.support.v4.app.Fragment visible(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theOtherStartScreensGoOnAsWritten() {
        guideSeen();
        // The three permissions are granted up front, so the screens run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        host.launch(intent(SplashotherActivity.class));
        next(host, LoginActivity.class);

        // Sign "0" sends the GIF screen on to MainActivity.
        host.launch(intent(GifActivity.class).putExtra("sign", "0"));
        next(host, MainActivity.class);

        // The maintenance screen is only launched, and no start is checked for it.
        host.launch(intent(WeihuActivity.class));
        host.launch(intent(ErrorActivity.class)).findViewById(R.id.tx_know).performClick();
        next(host, LoginActivity.class);

        // The test screen's button opens MainActivity on tab 3 and stores idcard_verify "1".
        host.launch(intent(CeshiActivity.class)).findViewById(R.id.ceshi).performClick();
        assertEquals(3, next(host, MainActivity.class).getIntExtra("currentIndex", 0));
        assertEquals("1", SharedPreferences.getInstance().getString("idcard_verify", ""));
    }
}
