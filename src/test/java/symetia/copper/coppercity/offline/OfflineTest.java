/*
 * Walks the offline transfer flow as user 2, ending with the record the server stores in
 * offline_applies. The steps are the bank account list and customer-service popup, the transfer
 * form's validation order, choosing a bank through an activity result, and adding a screenshot
 * from the image grid. Bimp keeps static selection state shared by the form and the image grid, so
 * @Before resets it to keep runs independent. The form runs under its own ActivityController,
 * which lets the test stop and restart it around the grid. Results and started intents are passed
 * between screens by hand through Robolectric shadows.
 */
package symetia.copper.coppercity.offline;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ImageGridActivity;
import symetia.copper.coppercity.activity.TestPicActivity;
import symetia.copper.coppercity.activity.XianXiaSucActivity;
import symetia.copper.coppercity.activity.XianxiaActivity;
import symetia.copper.coppercity.activity.XianxiaChooseBankActivity;
import symetia.copper.coppercity.activity.XianxiaTijiaoActivity;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.tools.ImageItem;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank accounts, the chosen bank, the amount and a screenshot posted as an offline transfer. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-2");
        // Bimp's fields are static and outlive a test, so the pictures, the limit and both form
        // labels are reset before each run.
        Bimp.mDrr.clear();
        Bimp.mBmps.clear();
        Bimp.mMax = 0;
        Bimp.bank_name = "选择银行";
        Bimp.bank_cash = "输入转账金额";
    }

    /**
     * Pops the next recorded start, so each call consumes one intent.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes a real 60x40 PNG into the cache directory, so the picture path handed to the image
     * grid points at a file that can be decoded.
     */
    private ImageItem picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.imagePath = file.getPath();
        return item;
    }

    /**
     * Only fits checks that toast synchronously on click, since the toast is read immediately
     * without waiting.
     */
    private void submit(XianxiaTijiaoActivity form, String says) {
        form.findViewById(R.id.tx_tijiao).performClick();
        assertEquals(says, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferRecordIsPostedWithBankAmountAndScreenshot() throws IOException {
        XianxiaActivity banks = host.launch(new Intent(app, XianxiaActivity.class));
        ListView list = banks.findViewById(R.id.list);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        banks.findViewById(R.id.ll_zhan).performClick();
        // Expanding the list shows a third account beyond the two shown at first.
        assertEquals(3, list.getAdapter().getCount());
        banks.findViewById(R.id.other_title).performClick();
        assertTrue(host.runUntil(() -> shadowOf(app).getLatestPopupWindow() != null, 5000));
        String qq = ((TextView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0)).getText().toString();
        // The pattern accepts either of two final digits, so the test does not depend on which
        // customer-service number the popup shows.
        assertTrue(qq, qq.matches("客服QQ：80001234[56]"));
        banks.findViewById(R.id.tx_ensure).performClick();

        // setup() runs the form through create, start and resume. The controller is kept so the
        // form's lifecycle can be driven later.
        ActivityController<XianxiaTijiaoActivity> controller = Robolectric.buildActivity(XianxiaTijiaoActivity.class, next()).setup();
        XianxiaTijiaoActivity form = controller.get();
        submit(form, "请选择转入银行");
        form.findViewById(R.id.tx_bank).performClick();
        XianxiaChooseBankActivity choose = host.launch(next());
        ListView accounts = choose.findViewById(R.id.my_list);
        assertTrue(host.runUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 3, 5000));
        accounts.performItemClick(null, 1, 1);
        choose.findViewById(R.id.tx_ensure).performClick();
        // Robolectric does not deliver activity results on its own, so the chooser's code and data
        // are replayed into the form. The intent passed must match the one the form started for
        // result.
        shadowOf(form).receiveResult(new Intent(app, XianxiaChooseBankActivity.class), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("中国建设银行", ((TextView) form.findViewById(R.id.tx_bank)).getText().toString());

        // The checks run in order: bank, then amount present, then minimum amount, then
        // screenshot. 800 fails the over-1000 rule, and clearing the field brings back the
        // missing-amount toast.
        submit(form, "输入转账金额");
        ((EditText) form.findViewById(R.id.ed_money)).setText("800");
        submit(form, "请输入金额大于1000元");
        ((EditText) form.findViewById(R.id.ed_money)).setText("");
        submit(form, "输入转账金额");
        ((EditText) form.findViewById(R.id.ed_money)).setText("2500");
        ((EditText) form.findViewById(R.id.ed_sn)).setText("TX20240501");
        submit(form, "请上传交易凭证截图");

        ArrayList<ImageItem> album = new ArrayList<>();
        album.add(picture("transfer.png"));
        // The form is paused and stopped while the grid is in front, and restarted and resumed
        // afterwards. This mirrors leaving and returning to it, which is when it is expected to
        // pick up the new picture from Bimp.
        controller.pause().stop();
        ImageGridActivity grid = host.launch(new Intent(app, ImageGridActivity.class).putExtra(TestPicActivity.EXTRA_IMAGE_LIST, album));
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        grid.findViewById(R.id.other_title).performClick();
        controller.restart().resume();
        GridView shots = form.findViewById(R.id.gv_gridview);
        // Waits up to 8000 for the form's grid to report two cells after one picture was chosen.
        assertTrue(host.runUntil(() -> shots.getAdapter().getCount() == 2, 8000));

        form.findViewById(R.id.tx_tijiao).performClick();
        assertTrue(host.runUntil(() -> AppServer.state.table("offline_applies").size() == 1, 5000));
        JSONObject apply = AppServer.state.find("offline_applies", "user_id", 2);
        // The entered 2500 is stored with two decimals, and bank_no is the account chosen at
        // position 1.
        assertEquals("2500.00", apply.getString("amount"));
        assertEquals("6217004220001234567", apply.getString("bank_no"));
        assertEquals("TX20240501", apply.getString("trade_sn"));
        assertEquals(1, apply.getIntValue("images"));
        assertTrue(host.runUntil(form::isFinishing, 5000));
        assertEquals(XianXiaSucActivity.class.getName(), next().getComponent().getClassName());
    }
}
