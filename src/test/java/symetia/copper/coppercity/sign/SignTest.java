/*
 * Exercises the sign calendar for users 1 and 2, reached through their seed tokens. It checks the
 * counts shown, the server's signs rows and coin balance, and the screens the calendar starts.
 * text reads a TextView's string, and signsToday counts today's rows for one user. Counts are
 * awaited with host.runUntil because the screen fills them from server responses.
 */
package symetia.copper.coppercity.sign;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.SignGoodActivity;
import symetia.copper.coppercity.activity.SignPopuActivity;
import symetia.copper.coppercity.activity.SignSuccessWithRewardActivity;
import symetia.copper.coppercity.activity.SignedActivity;
import symetia.copper.coppercity.activity.TaskActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with its streak reward, the refused second sign, the rules and the task popup. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test acts as user 1 unless it stores another token, as the second test does for user
     * 2.
     */
    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares sign_date with LocalDate.now() in its ISO yyyy-MM-dd form.
     */
    private static int signsToday(int user) {
        return AppServer.state.where("signs", s -> s.getIntValue("user_id") == user
                && LocalDate.now().toString().equals(s.getString("sign_date"))).size();
    }

    @Test
    public void signingCountsTheStreakAndShowsItsReward() {
        SignedActivity signed = host.launch(new Intent(app, SignedActivity.class));
        assertTrue(host.runUntil(() -> text(signed, R.id.total_sign_count).equals("累计签到2天"), 5000));
        GridView month = (GridView) ((ViewGroup) ((ViewGroup) signed.findViewById(R.id.calendar_view)).getChildAt(0)).getChildAt(0);
        // Position 41 is the last of 42 cells, six weeks of seven days, so reaching it shows the
        // month grid is fully laid out.
        assertTrue(host.runUntil(() -> month.getLastVisiblePosition() == 41, 5000));
        // The drawable is kept from before the click. getCurrent follows its level, so comparing
        // colours before and after shows the swap.
        Drawable button = signed.findViewById(R.id.btn_sign).getBackground();
        int unsigned = ((ColorDrawable) button.getCurrent()).getColor();
        signed.findViewById(R.id.btn_sign).performClick();
        // The sign raises the total from 2 to 3 with a streak of 3, and moves the button
        // background to level 1.
        assertTrue(host.runUntil(() -> text(signed, R.id.total_sign_count).equals("累计签到3天"), 5000));
        assertEquals("连续签到3天", text(signed, R.id.continuity_sign_count));
        assertEquals(1, signed.findViewById(R.id.btn_sign).getBackground().getLevel());
        assertNotEquals(unsigned, ((ColorDrawable) button.getCurrent()).getColor());
        // 366.00 includes the 10 coins announced on the reward screen.
        assertEquals("366.00", AppServer.state.find("users", "id", 1).getString("tongban"));

        // The sign itself starts the reward screen, which shows the streak and the coin reward.
        SignSuccessWithRewardActivity reward = (SignSuccessWithRewardActivity) host.followStarted();
        assertEquals("已连续签到3天", text(reward, R.id.reward_task_tip));
        assertEquals("获得10铜板", text(reward, R.id.reward_tongban_tip));
    }

    @Test
    public void aSecondSignTheSameDayIsRefused() {
        SharedPreferences.getInstance().putString("user_token", "seed-token-2");
        SignedActivity signed;
        // Holding the lock on AppServer.state across the launch and the click makes any server
        // code that synchronizes on that same object wait until the click is made.
        synchronized (AppServer.state) {
            // tapped before the calendar has answered
            signed = host.launch(new Intent(app, SignedActivity.class));
            signed.findViewById(R.id.btn_sign).performClick();
        }
        // User 2 already has a sign today, so a refusal toast appears and the total stays 2.
        // Exactly one row for today remains, so the refused tap wrote none.
        assertTrue(host.runUntil(() -> "不能重复签到".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.runUntil(() -> text(signed, R.id.total_sign_count).equals("累计签到2天"), 5000));
        assertEquals(1, signsToday(2));
    }

    @Test
    public void rulesShowTheSignArticle() {
        SignedActivity signed = host.launch(new Intent(app, SignedActivity.class));
        signed.findViewById(R.id.re_imge).performClick();
        SignGoodActivity rules = (SignGoodActivity) host.followStarted();
        WebView web = rules.findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        // The rules page must show the category-20 article unchanged, compared against the data
        // handed to the WebView.
        String article = AppServer.state.find("articles", "category_id", 20).getString("content");
        assertEquals(article, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void signTaskBroadcastOpensThePopupThenTheTasks() {
        SignedActivity signed = host.launch(new Intent(app, SignedActivity.class));
        // The extra holds two comma-separated task names, and the popup lists one row per name.
        app.sendBroadcast(new Intent("action.signtask").putExtra("sign", "观看视频,分享活动"));
        // The calendar screen finishes on this broadcast, and the popup is the screen it started.
        assertTrue(host.runUntil(signed::isFinishing, 5000));
        SignPopuActivity popup = (SignPopuActivity) host.followStarted();
        assertEquals(2, ((ListView) popup.findViewById(R.id.mylist)).getAdapter().getCount());
        // Confirming the popup opens TaskActivity.
        popup.findViewById(R.id.tx_know).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
