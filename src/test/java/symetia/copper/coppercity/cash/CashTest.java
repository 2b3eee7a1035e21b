/*
 * Tests the cash wallet, withdrawal to a bound card, withdrawal records, the monthly ledger and
 * frozen entries, reading screen text and the AppServer users record. The file also holds static
 * helpers that CardTest imports: intent and text build Intents and read TextViews, and popup reads
 * a screen's private PopupWindow. list and rows read pull-to-refresh lists, and drag and
 * pickNovember2026 turn the month-picker wheels with synthetic touches. Each test runs as the
 * seeded token, with a payment-password flag and a fee preference set before any screen opens.
 */
package symetia.copper.coppercity.cash;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.CashActivity;
import symetia.copper.coppercity.activity.CashDetailListActivity;
import symetia.copper.coppercity.activity.CashMingxiActivity;
import symetia.copper.coppercity.activity.DjCashListActivity;
import symetia.copper.coppercity.activity.EnsureCashActivity;
import symetia.copper.coppercity.activity.GuideCardPopuActivity;
import symetia.copper.coppercity.activity.MyAssetsActivity;
import symetia.copper.coppercity.activity.TianXianDetialActivity;
import symetia.copper.coppercity.activity.TiXianListActivity;
import symetia.copper.coppercity.activity.TixianActivity;
import symetia.copper.coppercity.activity.TixianSucessActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.ListsAfterPageTwoTest.failedPullDownStops;

/** The small-change wallet, withdrawal to a card, withdrawal records and the ledger. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        SharedPreferences.getInstance().putString("is_payment_pw", "1");
        SharedPreferences.getInstance().putString("fee", "0.01");
    }

    /**
     * Builds an explicit Intent on the Robolectric application context, so no running activity is
     * needed to create it.
     */
    public static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    public static String text(Activity a, int id) {
        // Casts whatever view has that id. A view that is not a TextView throws
        // ClassCastException, and a missing id gives a NullPointerException at getText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static ListView list(Activity a) {
        // The list screens here wrap their ListView in a PullToRefreshListView with id
        // pull_my_tonban. This returns the inner ListView that holds the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_my_tonban)).getRefreshableView();
    }

    public static int rows(ListView list) {
        // Counts data rows only, without headers: one header plus two rows gives 3 - 1 = 2. A
        // result of -1 means no adapter yet, which keeps a loaded-but-empty list distinct from one
        // not yet loaded.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount();
    }

    /** The content of the popup window the activity keeps in the field. */
    public static View popup(Activity a, String field) throws Exception {
        // getDeclaredField searches only the activity's own class, not its superclasses, so the
        // field must be declared there. A null field or one of another type fails at the cast or
        // at getContentView.
        Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return ((PopupWindow) f.get(a)).getContentView();
    }

    /** Drags the wheel up by that many items, as a finger would. */
    public static void drag(WheelView wheel, int items) throws Exception {
        // itemHeight is private, so it is called by reflection. The drag distance is that many
        // whole items: with an item height of 40, items = 2 gives dy = 80.
        Method height = WheelView.class.getDeclaredMethod("itemHeight");
        height.setAccessible(true);
        float dy = items * (Integer) height.invoke(wheel);
        // Touches down at y=1000, then moves and lifts at 1000 - dy. This is an upward drag by
        // exactly that many items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000 - dy, 0));
    }

    /** Picks year 2026 (the third from 2024) and November on the month wheels, then confirms. */
    public static void pickNovember2026(Activity a) throws Exception {
        a.findViewById(R.id.tx_benyue).performClick();
        View picker = popup(a, "selectPicPopupWindowTime");
        // Each drag counts from the wheel's first entry. The year wheel moves 2 places and the
        // month wheel 10.
        drag(picker.findViewById(R.id.wheelview), 2);
        drag(picker.findViewById(R.id.wheelview1), 10);
        picker.findViewById(R.id.tx_ensure).performClick();
    }

    private static JSONObject user(int id) {
        // Returns the server's live JSON record. Changing it changes what the screens load next,
        // which the wallet test relies on.
        return AppServer.state.find("users", "id", id);
    }

    @Test
    public void walletShowsItsAmountsAndReloadsOnBroadcast() {
        // The wallet is reached from the assets screen. Seeded user 1 shows a total of 1280.50, an
        // available amount of 1267.82 and a frozen amount of 60.00.
        host.launch(intent(MyAssetsActivity.class)).findViewById(R.id.linear_cash).performClick();
        CashActivity wallet = (CashActivity) host.followStarted();
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_user_tongban).equals("1280.50"), 5000));
        assertEquals("1267.82", text(wallet, R.id.tx_yuji_money));
        assertEquals("60.00", text(wallet, R.id.tx_donjie_tongban));

        // The shown available amount does not simply copy this field: 505.00 in the record is
        // displayed as 500.00.
        user(1).put("cash", "505.00");
        // The success broadcast makes the open wallet load again without being relaunched.
        wallet.sendBroadcast(new Intent("action.tixian.sucess"));
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_yuji_money).equals("500.00"), 5000));
    }

    @Test
    public void withdrawalToTheFirstCardTakesAmountAndFee() {
        CashActivity wallet = host.launch(intent(CashActivity.class));
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_user_tongban).equals("1280.50"), 5000));
        wallet.findViewById(R.id.tx_money_tixian).performClick();
        TixianActivity form = (TixianActivity) host.followStarted();
        // The form defaults to the first bound card, the one ending 3445.
        assertEquals("尾号为3445储蓄卡", text(form, R.id.tx_bank_num));
        EditText amount = form.findViewById(R.id.tx_tixian_cash);
        amount.setText("2000");
        form.findViewById(R.id.tx_ensure).performClick();
        // The over-balance toast is read right after the click. The minimum-amount toast below is
        // awaited through host.toast.
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        form.findViewById(R.id.tx_ensure).performClick();
        assertTrue(host.toast("单笔提现金额不能低于100元"));
        form.findViewById(R.id.img_tishi).performClick();
        // The rules popup is not held in a field, so it is taken as the application's latest popup
        // window.
        View rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("提现收取1%手续费，T+1到账。", text(rules, R.id.tx_content));

        amount.setText("300");
        form.findViewById(R.id.tx_ensure).performClick();
        EnsureCashActivity ensure = (EnsureCashActivity) host.followStarted();
        // A withdrawal of 300 shows a service charge of 12.00, and the payee name is visible.
        assertEquals("12.00", text(ensure, R.id.tx_tixian_server));
        assertEquals(View.VISIBLE, ensure.findViewById(R.id.tx_name).getVisibility());
        ensure.findViewById(R.id.tx_continue).performClick();
        WriteJiaoyiPwActivity pay = (WriteJiaoyiPwActivity) host.followStarted();
        ((EditText) pay.findViewById(R.id.password)).setText("654321");
        assertTrue(host.toast("支付密码错误"));
        ((EditText) pay.findViewById(R.id.password)).setText("123456");
        TixianSucessActivity done = (TixianSucessActivity) host.followStarted();
        assertEquals("300.00元", text(done, R.id.tx_cash));
        assertEquals("12.00元", text(done, R.id.tx_shouxu));
        // The record goes from 1280.50 to 1280.50 - 300 - 12.00 = 968.50, so both the amount and
        // the charge are deducted.
        assertEquals("968.50", user(1).getString("cash"));
    }

    @Test
    public void withdrawalWithoutACardOpensTheCardGuide() {
        // seed-token-3 is a user with 560.00 and no bound card. Withdrawing goes to
        // GuideCardPopuActivity instead of the form.
        SharedPreferences.getInstance().putString("user_token", "seed-token-3");
        CashActivity wallet = host.launch(intent(CashActivity.class));
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_user_tongban).equals("560.00"), 5000));
        wallet.findViewById(R.id.tx_money_tixian).performClick();
        assertTrue(host.followStarted() instanceof GuideCardPopuActivity);
    }

    @Test
    public void withdrawalRecordsOpenTheirDetail() {
        TiXianListActivity records = host.launch(intent(TiXianListActivity.class));
        ListView list = list(records);
        // Two records. The second row's detail shows the 300.00 withdrawal and 456.50.
        assertTrue(host.runUntil(() -> rows(list) == 2, 5000));
        list.performItemClick(null, 1, 0);
        TianXianDetialActivity detail = (TianXianDetialActivity) host.followStarted();
        assertEquals("-300.00元", text(detail, R.id.tx_01));
        assertEquals("456.50元", text(detail, R.id.tx_05));
    }

    @Test
    public void ledgerByMonthAndTypeAndFrozenEntries() throws Exception {
        // The server is kept so the failing pull-down at the end can be set up on it.
        AppServer server = AppHost.server();
        CashDetailListActivity ledger = host.launch(intent(CashDetailListActivity.class));
        ListView list = list(ledger);
        // Waits until the total label ends with 元, which marks the first load as done before the
        // month is changed.
        assertTrue(host.runUntil(() -> text(ledger, R.id.tx_all_money).endsWith("元"), 5000));
        pickNovember2026(ledger);
        // November 2026 has four entries with a net total of 824.00.
        assertTrue(host.runUntil(() -> rows(list) == 4, 5000));
        assertEquals("824.00元", text(ledger, R.id.tx_all_money));

        ledger.findViewById(R.id.other_title).performClick();
        View filter = popup(ledger, "menuWindow");
        // Selecting the income type and confirming leaves two rows totalling 1083.00. That is more
        // than the all-types total, so the overall figure has outgoing amounts subtracted.
        filter.findViewById(R.id.tx_shouru).performClick();
        filter.findViewById(R.id.tx_ensure).performClick();
        assertTrue(host.runUntil(() -> rows(list) == 2 && text(ledger, R.id.tx_all_money).equals("1083.00元"), 5000));
        list.performItemClick(null, 1, 0);
        // The second income row opens a detail showing +583.00.
        assertEquals("+583.00元", text(host.followStarted(), R.id.tx_01));

        ledger.findViewById(R.id.tx_benyue).performClick();
        View picker = popup(ledger, "selectPicPopupWindowTime");
        // The picker opens at its first entries again, so moving the month wheel 5 items lands on
        // June of the first year, and the label becomes "2024-6".
        drag(picker.findViewById(R.id.wheelview1), 5);
        picker.findViewById(R.id.tx_ensure).performClick();
        assertEquals("2024-6", text(ledger, R.id.tx_benyue));
        // Settles the load that month change started before the next screen is launched.
        host.settle();

        DjCashListActivity frozen = host.launch(intent(DjCashListActivity.class));
        ListView frozenList = list(frozen);
        // The frozen list has five entries, and its second entry's detail shows +60.00.
        assertTrue(host.runUntil(() -> rows(frozenList) == 5, 5000));
        frozenList.performItemClick(null, 1, 0);
        CashMingxiActivity entry = (CashMingxiActivity) host.followStarted();
        assertEquals("+60.00元", text(entry, R.id.tx_01));

        // Checks on the ledger's pull view that a pull-down whose cash_list request fails still
        // stops refreshing.
        assertTrue(failedPullDownStops(host, server, "/api/finance/cash_list", ledger.findViewById(R.id.pull_my_tonban)));
    }
}
