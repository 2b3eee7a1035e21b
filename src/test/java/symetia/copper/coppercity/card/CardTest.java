/*
 * Drives the bank-card screens under Robolectric against the in-process AppServer and checks both
 * the visible widgets and the server's bank_cards records. Before any screen launches, every test
 * gets the login() seed in SharedPreferences: a user token, an identity-verified flag and a real
 * name. Screens are chained through AppHost: launch builds a screen from an Intent, and
 * followStarted takes the next screen the current one started. returnResult carries a finished
 * screen's result back to the screen that asked for it. The intent, text and popup helpers are
 * imported from CashTest.
 */
package symetia.copper.coppercity.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.AddCarActivity;
import symetia.copper.coppercity.activity.BankCarActivity;
import symetia.copper.coppercity.activity.BankCardScanActivity;
import symetia.copper.coppercity.activity.BankPopuActivity;
import symetia.copper.coppercity.activity.CardFinishActivity;
import symetia.copper.coppercity.activity.DelCardActivity;
import symetia.copper.coppercity.activity.DelCardPopuActivity;
import symetia.copper.coppercity.activity.LoadingActivity1;
import symetia.copper.coppercity.activity.TixianActivity;
import symetia.copper.coppercity.activity.WriteCardActivity;
import symetia.copper.coppercity.activity.YanZhenActivity;
import symetia.copper.coppercity.activity.YanZhenBankCardActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.cash.CashTest.intent;
import static symetia.copper.coppercity.cash.CashTest.popup;
import static symetia.copper.coppercity.cash.CashTest.text;

/** Bank cards: the list and picker, adding a typed or scanned card, checking one, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * JUnit builds a new CardTest for each test method, so each test gets its own host and its own
     * list of opened screens.
     */
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        // The returned server is not kept here. CashTest's ledger test keeps the same call's
        // result so it can reach the server.
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        // The value "1" means identity is verified. addTypedOrScannedCard switches it to "0" and
        // back so that one button reaches both of its branches.
        SharedPreferences.getInstance().putString("idcard_verify", "1");
        SharedPreferences.getInstance().putString("realname", "李明");
    }

    /**
     * Reads the result code and result Intent that `from` set, then delivers them to `to` as an
     * activity result. `request` must be the same Intent that `to` started, because the shadow
     * finds the request code by that Intent.
     */
    private static void returnResult(Activity from, Activity to, Intent request) {
        ShadowActivity done = shadowOf(from);
        shadowOf(to).receiveResult(request, done.getResultCode(), done.getResultIntent());
    }

    @Test
    public void pickerHandsTheTappedCardBackToTheWithdrawal() {
        // The extras seed the form with the card ending 3445. The picker has to replace that card
        // with the one tapped.
        TixianActivity form = host.launch(intent(TixianActivity.class).putExtra("bank_name", "中国工商银行")
                .putExtra("bank_num", "6222020200112233445").putExtra("cash", "1267.82").putExtra("fee", "0.01"));
        form.findViewById(R.id.linear_bank).performClick();
        AddCarActivity cards = (AddCarActivity) host.followStarted();
        ListView list = cards.findViewById(R.id.list_card);
        // The seeded user has two bound cards. The wait lasts until the asynchronous load has set
        // the adapter and filled both rows, and only then does the test click.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getCount() == 2, 5000));
        // Position 1 is the second card, whose number ends in 5432. The form must show that tail
        // and the other bank name, and the picker must finish.
        list.performItemClick(null, 1, 0);
        assertTrue(host.runUntil(() -> text(form, R.id.tx_bank_num).equals("尾号为5432储蓄卡"), 5000));
        assertEquals("招商银行", text(form, R.id.tx_bank_name));
        assertTrue(cards.isFinishing());
    }

    @Test
    public void addTypedOrScannedCard() {
        // With identity unverified, the add button first shows a confirm screen. Confirming it
        // leads to LoadingActivity1 with shibie_flag "0" rather than to the card form.
        SharedPreferences.getInstance().putString("idcard_verify", "0");
        AddCarActivity cards = host.launch(intent(AddCarActivity.class));
        cards.findViewById(R.id.sub_img).performClick();
        host.followStarted().findViewById(R.id.tx_ensure).performClick();
        Intent verify = host.nextStarted();
        assertEquals(LoadingActivity1.class.getName(), verify.getComponent().getClassName());
        assertEquals("0", verify.getStringExtra("shibie_flag"));

        // Once identity is verified again, the same button opens the card-number form directly.
        SharedPreferences.getInstance().putString("idcard_verify", "1");
        cards.findViewById(R.id.sub_img).performClick();
        BankCarActivity form = (BankCarActivity) host.followStarted();
        EditText number = form.findViewById(R.id.load_cardNumtext);
        // A number the form does not recognise gets an unsupported-card toast, and no next screen
        // opens.
        number.setText("9999123412341234");
        form.findViewById(R.id.tx_next).performClick();
        assertTrue(host.toast("暂不支持该银行卡，请更换银行卡"));

        // The number set here is what the scan flow writes into the form, as the assertion after
        // the result shows.
        System.setProperty("coppercity.bankcard.number", "6222021234567890123");
        form.findViewById(R.id.loading_layout_cameraBtn).performClick();
        // This Intent is kept because returnResult later needs it to match the form's request.
        Intent scanRequest = host.nextStarted();
        BankCardScanActivity scan = host.launch(scanRequest);
        scan.findViewById(R.id.tx_scan).performClick();
        // The scan screen starts a request of its own. The test answers it with RESULT_OK and an
        // 8x8 bitmap under "data".
        shadowOf(scan).receiveResult(host.nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Two results are passed back in order: first to the scan screen, then from the scan
        // screen to the form.
        returnResult(scan, form, scanRequest);
        assertEquals("6222021234567890123", number.getText().toString());

        form.findViewById(R.id.tx_next).performClick();
        WriteCardActivity write = (WriteCardActivity) host.followStarted();
        // The write screen shows the bank matched to the scanned number before the branch is
        // typed.
        assertEquals("中国工商银行", text(write, R.id.ed_card));
        ((EditText) write.findViewById(R.id.editText)).setText("西安分行");
        // rela_check is clicked before next. The card record is looked up only after the finish
        // screen has appeared.
        write.findViewById(R.id.rela_check).performClick();
        write.findViewById(R.id.tx_next).performClick();
        CardFinishActivity finish = (CardFinishActivity) host.followStarted();
        assertNotNull(AppServer.state.find("bank_cards", "card_number", "6222021234567890123"));
        finish.findViewById(R.id.other_title).performClick();
        ListView list = host.followStarted().findViewById(R.id.list_card);
        // From the finish screen back to the list: the two seeded cards plus the new one make
        // three rows.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getCount() == 3, 5000));
    }

    @Test
    public void checkAcceptsOnlyABoundCard() {
        // The check screen shows the seeded real name.
        YanZhenBankCardActivity check = host.launch(intent(YanZhenBankCardActivity.class));
        assertEquals("李明", text(check, R.id.tx_real_name));
        EditText number = check.findViewById(R.id.ed_card_num);
        // The bound card ends in ...3445, and this number differs from it only in the last digit.
        // It must be refused with the mismatch toast.
        number.setText("6222020200112233446");
        check.findViewById(R.id.tx_next).performClick();
        assertTrue(host.toast("银行卡与绑定信息不一致"));
        check.findViewById(R.id.img_know).performClick();
        // The hint image opens BankPopuActivity.
        assertEquals(BankPopuActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // This is the other bound card, the one ending 5432. It passes on to YanZhenActivity with
        // shibie_flag "1".
        number.setText("6214830298765432");
        check.findViewById(R.id.tx_next).performClick();
        Intent next = host.nextStarted();
        assertEquals(YanZhenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("shibie_flag"));
    }

    @Test
    public void unbindTakesTheCardOffTheList() throws Exception {
        AddCarActivity cards = host.launch(intent(AddCarActivity.class));
        ListView list = cards.findViewById(R.id.list_card);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getCount() == 2, 5000));
        // Row 0 is the card ending 3445, which has id 1 on the server. The request Intent is kept
        // for returnResult.
        list.performItemClick(null, 0, 0);
        Intent request = host.nextStarted();
        DelCardActivity manage = host.launch(request);
        assertEquals("(尾号3445)", text(manage, R.id.tx_num));
        manage.findViewById(R.id.tx_del).performClick();
        // The confirm button lives in the PopupWindow the manage screen holds in its menuWindow
        // field.
        popup(manage, "menuWindow").findViewById(R.id.tx_jiechu).performClick();
        // Unbinding finishes asynchronously, so the test waits for the screen to finish before
        // checking the server.
        assertTrue(host.runUntil(manage::isFinishing, 5000));
        assertNull(AppServer.state.find("bank_cards", "id", 1));
        returnResult(manage, cards, request);
        // The list shrinks to the one remaining card only after the manage screen's result is
        // delivered.
        assertTrue(host.runUntil(() -> list.getCount() == 1, 5000));
    }

    @Test
    public void unbindingAnotherUsersCardIsRefused() {
        // Card id 3 is on the server but is refused for this user with a card-not-found toast. The
        // record must still be there afterwards.
        DelCardPopuActivity confirm = host.launch(intent(DelCardPopuActivity.class).putExtra("id", 3));
        confirm.findViewById(R.id.tx_jiechu).performClick();
        assertTrue(host.toast("银行卡不存在"));
        assertNotNull(AppServer.state.find("bank_cards", "id", 3));
    }
}
