/*
 * Robolectric tests of the gesture lock: drawing and confirming a new pattern, switching the lock
 * on and off from the settings screen, and unlocking at start with the pattern or, through the
 * forget link, with the account password. Each test gets its own AppHost, drives real activities,
 * and feeds the pattern views synthetic touch events through draw. Results are checked on screen,
 * in the pattern saved in the application's LockPatternUtils, and in the isOpenStart preference,
 * which reads "1" while the lock is on and "" once it is off.
 */
package symetia.copper.coppercity.gesture;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.HowToUseActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.SetShoshiActivity;
import symetia.copper.coppercity.activity.SplashActivity;
import symetia.copper.coppercity.activity.UnlockGesturePasswordActivity;
import symetia.copper.coppercity.setshoushi.LockPatternUtils;
import symetia.copper.coppercity.setshoushi.LockPatternView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.account.Ui.intent;
import static symetia.copper.coppercity.account.Ui.next;
import static symetia.copper.coppercity.account.Ui.text;
import static symetia.copper.coppercity.account.Ui.toast;

/** Creating a gesture, switching the lock on and off, unlocking at start. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private final AppHost host = new AppHost();
    private final SharedPreferences prefs = SharedPreferences.getInstance();

    @Before
    public void setUp() {
        AppHost.server();
        // Every test starts logged in with this token.
        prefs.putString("user_token", "seed-token-1");
    }

    /** Draws the cells (0-8, row by row) with one finger on the screen's pattern view. */
    private static void draw(Activity a, int viewId, int... cells) {
        LockPatternView view = a.findViewById(viewId);
        // A view that was never laid out has width 0. It is therefore measured and placed at 900
        // by 900 pixels; without that, every cell centre would collapse onto the padding origin.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 900, 900);
        }
        // Cell size is one third of the content box. With 900 pixels and no padding, each cell is
        // 300 wide, so cell 5 (column 5 % 3 = 2, row 5 / 3 = 1) is touched at x = 2.5 × 300 = 750
        // and y = 1.5 × 300 = 450.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            // The first cell is a down and each later cell is a move, so the whole pattern is one
            // stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift happens on the last touched cell, which ends the pattern; with no cells this
        // would be a lone up at (0, 0).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * This is the pattern store the app itself uses, read after drawing to see what was saved or
     * cleared.
     */
    private static LockPatternUtils lock() {
        return MyApplication.getInstance().getLockPatternUtils();
    }

    @Test
    public void createAGestureDrawnTwice() {
        HowToUseActivity create = host.launch(intent(HowToUseActivity.class).putExtra("show_title", "1"));
        // Three cells are fewer than the four the screen demands, so it asks again without keeping
        // them.
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 1, 2);
        assertEquals("至少连接4个点，请重试", text(create, R.id.gesturepwd_create_text_use));
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", text(create, R.id.gesturepwd_create_text_use));
        // A different second pattern is rejected, yet the next draw that matches the first still
        // completes, so the first pattern stays pending after a mismatch.
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 1, 2, 4);
        assertEquals("与上次输入不一致，请重试", text(create, R.id.gesturepwd_create_text_use));
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 1, 2, 5);
        toast(host, "手势密码设置成功");
        next(host, SetShoshiActivity.class);
        // Success both stores 0-1-2-5 and turns the start lock on.
        assertTrue(lock().checkPattern(LockPatternUtils.stringToPattern("0125")));
        assertEquals("1", prefs.getString("isOpenStart", ""));
    }

    @Test
    public void theSwitchTurnsTheLockOnAndOff() {
        SetShoshiActivity settings = host.launch(intent(SetShoshiActivity.class));
        // With no pattern saved, turning the switch on leads to the create screen instead of
        // checking the switch at once.
        settings.findViewById(R.id.sb_text_state).performClick();
        HowToUseActivity create = host.launch(next(host, HowToUseActivity.class));
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 3, 6, 7);
        draw(create, R.id.gesturepwd_create_lockview_use, 0, 3, 6, 7);
        settings = host.launch(next(host, SetShoshiActivity.class));
        CompoundButton on = settings.findViewById(R.id.sb_text_state);
        assertTrue(on.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linear_shoushi_change).getVisibility());

        // Turning the switch off first asks for the current pattern; shoushi_come "2" marks this
        // launch as the turn-off case.
        on.performClick();
        UnlockGesturePasswordActivity unlock = host.launch(next(host, UnlockGesturePasswordActivity.class));
        assertEquals("2", unlock.getIntent().getStringExtra("shoushi_come"));
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
        // The condition is never true, so this just lets the app run for the whole 100 ms before
        // the finish is checked.
        host.runUntil(() -> false, 100);
        assertTrue(unlock.isFinishing());
        assertFalse(lock().savedPatternExists());
        assertEquals("", prefs.getString("isOpenStart", ""));
        // The settings activity launched earlier shows the switch off and the change row hidden
        // without being relaunched.
        assertFalse(on.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.linear_shoushi_change).getVisibility());
    }

    @Test
    public void theLockOpensAtStartAndTheRightPatternOrPasswordUnlocks() {
        // With guide_activity "false", a saved pattern and isOpenStart "1", starting
        // SplashActivity must lead to the unlock screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        lock().saveLockPattern(LockPatternUtils.stringToPattern("0125"));
        prefs.putString("isOpenStart", "1");
        host.launch(intent(SplashActivity.class));
        UnlockGesturePasswordActivity unlock = host.launch(next(host, UnlockGesturePasswordActivity.class));
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 4);
        assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.gesturepwd_unlock_text));
        // A three-cell draw is only toasted as too short and uses no attempt: the count falls from
        // 4 to 3 only on the next wrong pattern.
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2);
        toast(host, "输入长度不够，请重试");
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 3);
        assertEquals("密码错误，还可以再输入3次", text(unlock, R.id.gesturepwd_unlock_text));
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
        next(host, MainActivity.class);

        // shoushi_come "1" is the start-up case; here the forget link opens a popup that asks for
        // the account password.
        unlock = host.launch(intent(UnlockGesturePasswordActivity.class).putExtra("shoushi_come", "1"));
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.EditText) popup.findViewById(R.id.ed_input_pw)).setText("abc124");
        popup.findViewById(R.id.tx_ensure).performClick();
        toast(host, "密码错误");
        ((android.widget.EditText) popup.findViewById(R.id.ed_input_pw)).setText("abc123");
        popup.findViewById(R.id.tx_ensure).performClick();
        // The right password also removes the pattern and turns the start lock off.
        next(host, MainActivity.class);
        assertFalse(lock().savedPatternExists());
        assertEquals("", prefs.getString("isOpenStart", ""));
    }
}
