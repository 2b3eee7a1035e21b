/*
 * Drives the coin and medal screens against the in-process AppServer. Each test launches
 * activities through AppHost, clicks views, then waits with runUntil until the screen text or the
 * server tables change. The login step seeds the server and stores a token plus payment-password
 * and VIP flags in SharedPreferences. The user() and orders() helpers read user 1's row and trade
 * orders straight from AppServer.state, so assertions check both what the screen shows and what
 * the server recorded. Shared helpers such as text, list, rows, popup and drag come from CashTest.
 */
package symetia.copper.coppercity.coin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.DJTongPaiDetailsActivity;
import symetia.copper.coppercity.activity.DJTongPaiListActivity;
import symetia.copper.coppercity.activity.DjTongbanActivity;
import symetia.copper.coppercity.activity.EnsureTongbanActivity;
import symetia.copper.coppercity.activity.JiaoyiMingxiActivity;
import symetia.copper.coppercity.activity.KaiTongVipActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.MyAssetsActivity;
import symetia.copper.coppercity.activity.MyGuadanActivity;
import symetia.copper.coppercity.activity.TongBanAccountActivity;
import symetia.copper.coppercity.activity.TongBanTixianActivity;
import symetia.copper.coppercity.activity.TongPaiMinxiActivity;
import symetia.copper.coppercity.activity.TongPaiZhanghuActivity;
import symetia.copper.coppercity.activity.TongbanDetailActivity;
import symetia.copper.coppercity.activity.TongpaiDetailActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.cash.CashTest.drag;
import static symetia.copper.coppercity.cash.CashTest.intent;
import static symetia.copper.coppercity.cash.CashTest.list;
import static symetia.copper.coppercity.cash.CashTest.pickNovember2026;
import static symetia.copper.coppercity.cash.CashTest.popup;
import static symetia.copper.coppercity.cash.CashTest.rows;
import static symetia.copper.coppercity.cash.CashTest.text;

/** Coin and medal accounts, coin withdrawal, the ledgers and the user's trade orders. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        // The server is seeded before the preferences are written, so every test starts from the
        // same balances and orders.
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        SharedPreferences.getInstance().putString("is_payment_pw", "1");
        // vip "1" is the default here; the first test switches it to "0" to reach the membership
        // prompt.
        SharedPreferences.getInstance().putString("vip", "1");
    }

    /**
     * Returns user 1's row from the server state; tests read balances from it and also put new
     * balances into it before a screen loads.
     */
    private static JSONObject user() {
        return AppServer.state.find("users", "id", 1);
    }

    /**
     * Only fills the password field and presses nothing. The tests go straight on to wait for a
     * toast, a finish or a server change, so entering the six digits is what submits.
     */
    private static void pay(Activity payment, String password) {
        ((EditText) payment.findViewById(R.id.password)).setText(password);
    }

    /**
     * Counts user 1's trade orders of one kind ("buy" or "sale") with one status; as the last test
     * shows, status 1 follows placing an order and status 3 follows cancelling it.
     */
    private static int orders(String kind, int status) {
        return AppServer.state.where("trade_orders", o -> o.getIntValue("user_id") == 1
                && o.getString("kind").equals(kind) && o.getIntValue("status") == status).size();
    }

    @Test
    public void coinAccountShowsBalancesAndTheMembershipPrompt() {
        // With vip "0", the account screen must keep withdrawal disabled and send its prompt to
        // the membership screen.
        SharedPreferences.getInstance().putString("vip", "0");
        // Tab index 3 of MainActivity holds the assets entry clicked here.
        host.launch(intent(MainActivity.class).putExtra("currentIndex", 3)).findViewById(R.id.linear_my_zichan).performClick();
        MyAssetsActivity assets = (MyAssetsActivity) host.followStarted();
        // The seeded medal balance is 120.00; runUntil waits for it because the value arrives from
        // the server after launch.
        assertTrue(host.runUntil(() -> text(assets, R.id.tx_tongpai).equals("120.00"), 5000));
        assets.findViewById(R.id.linear_tongban).performClick();
        TongBanAccountActivity account = (TongBanAccountActivity) host.followStarted();
        // The seed holds 356.00 coins. The estimate 3.56 reflects the rate used throughout these
        // tests, 100 coins to one yuan, and 20.00 coins are frozen.
        assertTrue(host.runUntil(() -> text(account, R.id.tx_user_tongban).equals("356.00"), 5000));
        assertEquals("3.56", text(account, R.id.tx_yuji_money));
        assertEquals("20.00", text(account, R.id.tx_donjie_tongban));
        // Stays disabled while vip is "0", even though coins are held.
        assertFalse(account.findViewById(R.id.tx_money_tixian).isEnabled());
        account.findViewById(R.id.tx_tishi).performClick();
        assertEquals(KaiTongVipActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // Raising vip and the balance, then sending the action.tongbanaccount broadcast, makes the
        // already open screen reload. 25000 coins at 100 per yuan gives 250.00, and withdrawal
        // becomes enabled.
        SharedPreferences.getInstance().putString("vip", "1");
        user().put("tongban", "25000.00");
        account.sendBroadcast(new Intent("action.tongbanaccount"));
        assertTrue(host.runUntil(() -> text(account, R.id.tx_yuji_money).equals("250.00"), 5000));
        assertTrue(account.findViewById(R.id.tx_money_tixian).isEnabled());
    }

    @Test
    public void coinWithdrawalMovesCoinsIntoSmallChange() {
        // Set before launch so the form reads a balance of 25000.00.
        user().put("tongban", "25000.00");
        TongBanTixianActivity form = host.launch(intent(TongBanTixianActivity.class));
        assertTrue(host.runUntil(() -> text(form, R.id.tx_zhanghu).equals("25000.00"), 5000));
        EditText count = form.findViewById(R.id.ed_hint);
        // The all button copies the whole balance into the field without decimals.
        form.findViewById(R.id.tx_all).performClick();
        assertEquals("25000", count.getText().toString());
        // 50 is rejected as below the minimum and 30000 as above the 25000 balance; both attempts
        // stay on the form.
        count.setText("50");
        form.findViewById(R.id.tx_next).performClick();
        assertEquals("最低提现铜板100", ShadowToast.getTextOfLatestToast());
        count.setText("30000");
        form.findViewById(R.id.tx_next).performClick();
        assertEquals("提现超额", ShadowToast.getTextOfLatestToast());

        // 300 coins pass both checks, and the confirmation converts them to 3.00 yuan.
        count.setText("300");
        form.findViewById(R.id.tx_next).performClick();
        EnsureTongbanActivity ensure = (EnsureTongbanActivity) host.followStarted();
        assertEquals("3.00", text(ensure, R.id.tx_zhesuan_cash));
        ensure.findViewById(R.id.tx_continue).performClick();
        // Paying with 123456 moves 300 coins out and 3.00 yuan in. The balance goes from 25000 to
        // 24700.00, and cash goes from 1280.50 to 1283.50.
        pay(host.followStarted(), "123456");
        assertTrue(host.runUntil(() -> user().getString("tongban").equals("24700.00")
                && user().getString("cash").equals("1283.50"), 5000));
    }

    @Test
    public void coinLedgerByMonthAndFrozenCoins() throws Exception {
        TongbanDetailActivity ledger = host.launch(intent(TongbanDetailActivity.class));
        ListView list = list(ledger);
        // Waits for the monthly total, which ends in its unit suffix, before a month is picked.
        assertTrue(host.runUntil(() -> text(ledger, R.id.tx_all_money).endsWith("个"), 5000));
        pickNovember2026(ledger);
        // The chosen month holds two entries that total 6.00.
        assertTrue(host.runUntil(() -> rows(list) == 2 && text(ledger, R.id.tx_all_money).equals("6.00个"), 5000));
        list.performItemClick(null, 1, 0);
        JiaoyiMingxiActivity entry = (JiaoyiMingxiActivity) host.followStarted();
        // The entry shows coins and yuan at the same 100 to 1 rate: -20.00 coins is -0.20 yuan.
        assertEquals("-20.00个", text(entry, R.id.tx_01));
        assertEquals("-0.20元", text(entry, R.id.tx_02));
        // The picker is first dragged and cancelled, then reopened, dragged on its second wheel
        // and confirmed. Only the confirmed result, 2024-6, is asserted.
        ledger.findViewById(R.id.tx_benyue).performClick();
        drag(popup(ledger, "selectPicPopupWindowTime").findViewById(R.id.wheelview), 1);
        popup(ledger, "selectPicPopupWindowTime").findViewById(R.id.tx_cancle).performClick();
        ledger.findViewById(R.id.tx_benyue).performClick();
        View picker = popup(ledger, "selectPicPopupWindowTime");
        drag(picker.findViewById(R.id.wheelview1), 5);
        picker.findViewById(R.id.tx_ensure).performClick();
        assertEquals("2024-6", text(ledger, R.id.tx_benyue));

        DjTongbanActivity frozen = host.launch(intent(DjTongbanActivity.class));
        ListView frozenList = list(frozen);
        // One frozen entry, whose detail mirrors the ledger debit as +20.00 coins and +0.20 yuan.
        assertTrue(host.runUntil(() -> rows(frozenList) == 1, 5000));
        frozenList.performItemClick(null, 1, 0);
        JiaoyiMingxiActivity frozenEntry = (JiaoyiMingxiActivity) host.followStarted();
        assertEquals("+20.00个", text(frozenEntry, R.id.tx_01));
        assertEquals("+0.20元", text(frozenEntry, R.id.tx_02));
    }

    @Test
    public void medalAccountLedgerAndFrozenMedals() {
        host.launch(intent(MyAssetsActivity.class)).findViewById(R.id.linear_tongpai).performClick();
        TongPaiZhanghuActivity account = (TongPaiZhanghuActivity) host.followStarted();
        // The medal account shows its balance in tx_user_tongban: 120.00, as on the assets screen,
        // with nothing frozen.
        assertTrue(host.runUntil(() -> text(account, R.id.tx_user_tongban).equals("120.00"), 5000));
        assertEquals("0.00", text(account, R.id.tx_dongjie));
        account.findViewById(R.id.other_title).performClick();
        TongpaiDetailActivity ledger = (TongpaiDetailActivity) host.followStarted();
        ListView list = list(ledger);
        // Five ledger rows; the one at position 1 is a +40.00 credit.
        assertTrue(host.runUntil(() -> rows(list) == 5, 5000));
        list.performItemClick(null, 1, 0);
        assertEquals("+40.00个", text((TongPaiMinxiActivity) host.followStarted(), R.id.tx_01));

        // The account screen is still open, so its frozen-detail entry is clicked directly.
        account.findViewById(R.id.ll_dongjiedetail).performClick();
        DJTongPaiListActivity frozen = (DJTongPaiListActivity) host.followStarted();
        ListView frozenList = list(frozen);
        assertTrue(host.runUntil(() -> rows(frozenList) == 2, 5000));
        frozenList.performItemClick(null, 1, 0);
        assertEquals("-10.00个", text((DJTongPaiDetailsActivity) host.followStarted(), R.id.tx_01));
    }

    /** The server pushes "3", "4" or "7" to the user's alias after a trade; that closes the payment screen. */
    @Test
    public void ordersPlacedAndCancelledThroughThePaymentStepShowInMyOrders() {
        // The alias "1" matches the id of the user whose orders and balances are asserted below.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), "1", (code, alias, tags) -> { });
        // flag "3" with type "1" buys 4 medals at 25, costing 100.
        WriteJiaoyiPwActivity buy = host.launch(intent(WriteJiaoyiPwActivity.class).putExtra("flag", "3").putExtra("type", "1")
                .putExtra("price", "25").putExtra("num", "4"));
        pay(buy, "123456");
        assertTrue(host.toast("购买成功"));
        assertTrue(buy.isFinishing());
        // Cash drops from 1280.50 to 1180.50, and the buy count of 2 includes the new order.
        assertTrue(orders("buy", 1) == 2 && user().getString("cash").equals("1180.50"));
        // flag "4" sells. Selling 500 medals against the 120 held is refused, and the password
        // field is emptied for another try.
        WriteJiaoyiPwActivity tooMany = host.launch(intent(WriteJiaoyiPwActivity.class).putExtra("flag", "4")
                .putExtra("price", "30").putExtra("num", "500"));
        pay(tooMany, "123456");
        assertTrue(host.toast("铜牌不足"));
        assertEquals("", text(tooMany, R.id.password));
        WriteJiaoyiPwActivity sale = host.launch(intent(WriteJiaoyiPwActivity.class).putExtra("flag", "4")
                .putExtra("price", "30").putExtra("num", "10"));
        pay(sale, "123456");
        assertTrue(host.runUntil(sale::isFinishing, 5000));
        // Selling 10 medals freezes them, so tongpai_frozen becomes 10.00 and one sale order has
        // status 1.
        assertTrue(orders("sale", 1) == 1 && user().getString("tongpai_frozen").equals("10.00"));

        MyGuadanActivity mine = host.launch(intent(MyGuadanActivity.class));
        ListView list = mine.findViewById(R.id.mylist);
        // My orders lists three rows; the first is the new buy, 4 medals for -100 (4 x 25).
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getCount() == 3, 5000));
        View placed = list.getAdapter().getView(0, null, list);
        assertEquals("买入铜牌4个", text(placed, R.id.tx_tongban));
        assertEquals("-100", text(placed, R.id.tx_total_price));
        // The row at index 2 cannot be cancelled and only shows a toast. The first row's cancel
        // button starts the payment screen with flag "7".
        list.getAdapter().getView(2, null, list).findViewById(R.id.tx_chedan).performClick();
        assertEquals("此挂单暂不能撤销", ShadowToast.getTextOfLatestToast());
        placed.findViewById(R.id.tx_chedan).performClick();
        Intent cancel = host.nextStarted();
        assertEquals("7", cancel.getStringExtra("flag"));
        WriteJiaoyiPwActivity payment = host.launch(cancel);
        // A wrong password leaves the buy counts unchanged and keeps the payment screen open.
        pay(payment, "000000");
        assertTrue(host.toast("支付密码错误"));
        assertTrue(orders("buy", 1) == 2 && !payment.isFinishing());
        pay(payment, "123456");
        assertTrue(host.runUntil(payment::isFinishing, 5000));
        // The right password cancels the order: it moves to status 3, and the 100 returns,
        // restoring cash to 1280.50.
        assertTrue(orders("buy", 3) == 1 && user().getString("cash").equals("1280.50"));
        // Robolectric does not pass results between activities launched separately, so the
        // payment's result is handed to my orders by hand, after which the list reloads.
        shadowOf(mine).receiveResult(cancel, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(host.runUntil(() -> list.getCount() == 3, 5000));
        // After the reload the first row can no longer be cancelled, and its click starts no
        // activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tx_chedan).performClick();
        assertEquals("此挂单暂不能撤销", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        // The second title switches the list to two sale rows.
        mine.findViewById(R.id.tx_title_fenhong).performClick();
        assertTrue(host.runUntil(() -> list.getCount() == 2, 5000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tx_chedan).performClick();
        Intent cancelSale = host.nextStarted();
        WriteJiaoyiPwActivity salePayment = host.launch(cancelSale);
        pay(salePayment, "123456");
        assertTrue(host.runUntil(salePayment::isFinishing, 5000));
        // Cancelling the 10-medal sale unfreezes it back to 0.00; the count of 2 cancelled sales
        // includes this one.
        assertTrue(orders("sale", 3) == 2 && user().getString("tongpai_frozen").equals("0.00"));
        shadowOf(mine).receiveResult(cancelSale, shadowOf(salePayment).getResultCode(), shadowOf(salePayment).getResultIntent());
        assertTrue(host.runUntil(() -> list.getCount() == 2 && text(list.getAdapter().getView(0, null, list), R.id.tx_tongban).startsWith("卖出"), 5000));
    }
}
