/*
 * Covers the bitcoin wallet screens for users 1 and 3. It checks balances and their reload on
 * broadcast, converting bitcoin into cash through the password step, the paged market history, and
 * the buy page's JavaScript hook. login stores a token and marks a payment password as set. The
 * other helpers build intents, read TextViews and fetch a user row from AppServer.
 */
package symetia.copper.coppercity.wallet;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.BangdingBtActivity;
import symetia.copper.coppercity.activity.BiteLingqianActivity;
import symetia.copper.coppercity.activity.BitebiActivity;
import symetia.copper.coppercity.activity.BitebiListActivity;
import symetia.copper.coppercity.activity.BitebiQianBaoActivity;
import symetia.copper.coppercity.activity.ChangeBiteActivity;
import symetia.copper.coppercity.activity.PayNumActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bitcoin wallet: balances, bitcoin to small change, market history and buying. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.server();
        login("seed-token-1");
    }

    /**
     * Every login marks a payment password as set, so the screens see it as already present.
     */
    private static void login(String token) {
        SharedPreferences.getInstance().putString("user_token", token);
        SharedPreferences.getInstance().putString("is_payment_pw", "1");
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject user(int id) {
        return AppServer.state.find("users", "id", id);
    }

    @Test
    public void walletShowsBalancesAndReloadsOnBroadcast() {
        BitebiQianBaoActivity wallet = host.launch(open(BitebiQianBaoActivity.class));
        // User 1's btc of 0.0125 is shown with six decimals, as 0.012500.
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_weidongjie).equals("0.012500"), 5000));
        // The frozen row is hidden at first and becomes visible once btc_frozen is 0.0500.
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_dongjie_btc).getVisibility());
        user(1).put("btc", "0.2000");
        user(1).put("btc_frozen", "0.0500");
        // The action.tbc broadcast makes the wallet reload from the server, picking up the values
        // just put into the row.
        wallet.sendBroadcast(new Intent("action.tbc"));
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_weidongjie).equals("0.200000"), 5000));
        assertEquals("0.050000", text(wallet, R.id.tx_dongjie));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_dongjie_btc).getVisibility());
    }

    @Test
    public void bitcoinGoesToSmallChange() {
        // The wallet stays open so that its later update to 0.000000 can be observed.
        BitebiQianBaoActivity wallet = host.launch(open(BitebiQianBaoActivity.class));
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_weidongjie).equals("0.012500"), 5000));
        BiteLingqianActivity change = host.launch(open(BiteLingqianActivity.class));
        // The change screen shows the same amount with four decimals.
        assertTrue(host.runUntil(() -> text(change, R.id.tx_tbc_num).equals("0.0125"), 5000));
        // The net amount is read from the screen by stripping its RMB suffix, then used for the
        // expected cash.
        double net = Double.parseDouble(text(change, R.id.tx_zhuan_money).replace("RMB", ""));
        change.findViewById(R.id.tx_ensure_zhuanru).performClick();
        Intent pay = shadowOf(change).getNextStartedActivity();
        // Flag "21" marks the bitcoin-to-cash conversion on the password screen.
        assertEquals("21", pay.getStringExtra("flag"));
        WriteJiaoyiPwActivity password = host.launch(pay);
        ((TextView) password.findViewById(R.id.password)).setText("123456");
        assertTrue(host.runUntil(() -> text(wallet, R.id.tx_weidongjie).equals("0.000000"), 5000));
        assertEquals(0, user(1).getDoubleValue("btc"), 1e-9);
        // Cash becomes the earlier 1280.50 plus the net shown, within 0.001, while btc drops to
        // zero.
        assertEquals(1280.50 + net, user(1).getDoubleValue("cash"), 0.001);
    }

    @Test
    public void noBitcoinOrWrongPasswordIsRefused() {
        // User 3 has no bitcoin, so confirming toasts and starts no password screen.
        login("seed-token-3");
        BiteLingqianActivity change = host.launch(open(BiteLingqianActivity.class));
        assertTrue(host.runUntil(() -> text(change, R.id.tx_tbc_num).equals("0"), 5000));
        change.findViewById(R.id.tx_ensure_zhuanru).performClick();
        assertEquals("当前账户比特币为零", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());

        login("seed-token-1");
        // 654321 is not user 1's password, so the toast appears and btc stays "0.0125".
        WriteJiaoyiPwActivity password = host.launch(open(WriteJiaoyiPwActivity.class).putExtra("flag", "21"));
        ((TextView) password.findViewById(R.id.password)).setText("654321");
        assertTrue(host.runUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0.0125", user(1).getString("btc"));
    }

    @Test
    public void historyPagesThroughDailyFigures() {
        BitebiListActivity history = host.launch(open(BitebiListActivity.class));
        PullToRefreshListView pull = history.findViewById(R.id.pull_my_task);
        ListView list = pull.getRefreshableView();
        // Header views are subtracted so only data rows count: 10 on the first page.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 10, 5000));
        history.onPullUpToRefresh(pull);
        // The second page adds 2, making 12.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12, 5000));
        history.onPullUpToRefresh(pull);
        // The third pull is allowed to settle. The fourth then only toasts that there is no more,
        // and the count stays at 12.
        host.settle();
        history.onPullUpToRefresh(pull);
        assertEquals("已经没有啦", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void buyingLoadsTheShopPageThatOpensTopUp() throws Exception {
        BitebiActivity buy = host.launch(open(BitebiActivity.class).putExtra("price", "100"));
        WebView web = buy.findViewById(R.id.web_01);
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // Price "100" is sent in the page address with two decimals, as amount=100.00.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("amount=100.00"));
        // The page's JavaScript bridge is registered under the name "android". Its payment method
        // is reached through getDeclaredMethod plus setAccessible, whatever its access modifier.
        Object js = shadowOf(web).getJavascriptInterface("android");
        Method payment = js.getClass().getDeclaredMethod("payment", String.class);
        payment.setAccessible(true);
        payment.invoke(js, "shop.example/paid");
        assertEquals(PayNumActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        buy.sendBroadcast(new Intent("action.zhifubao"));
        assertTrue(host.runUntil(() -> "https://shop.example/paid".equals(shadowOf(web).getLastLoadedUrl()), 5000));
        // The two bitcoin-wallet forms are checked only by their titles.
        assertEquals("转到比特钱包", text(host.launch(open(ChangeBiteActivity.class)), R.id.tx_title));
        assertEquals("绑定比特钱包", text(host.launch(open(BangdingBtActivity.class)), R.id.tx_title));
    }
}
