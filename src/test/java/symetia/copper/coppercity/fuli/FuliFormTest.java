/*
 * Walks the welfare entry form end to end. The detail screen opens the form, and an empty
 * submission is refused. Two generated PNG screenshots are then picked through the image grid, and
 * the submission is checked in the server's fuli_entries table and in the my-welfare list. The
 * form is built with an ActivityController so the test can pause and stop it while the grid runs,
 * then restart it, as when the user leaves for the picker and comes back. Bimp keeps picks in
 * static fields, which login clears so no earlier selection carries over.
 */
package symetia.copper.coppercity.fuli;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import symetia.copper.coppercity.activity.FuliDetailsActivity;
import symetia.copper.coppercity.activity.FuliTijiaoSucActivity;
import symetia.copper.coppercity.activity.ImageGridActivity;
import symetia.copper.coppercity.activity.MyFuliActivity;
import symetia.copper.coppercity.activity.TestPicActivity;
import symetia.copper.coppercity.activity.UpdateFuliInfoActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.tools.ImageItem;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry form with two screenshots, its empty account refused, then the entry in my welfare. */
@RunWith(RobolectricTestRunner.class)
public class FuliFormTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
        Bimp.mDrr.clear();
        Bimp.mBmps.clear();
        Bimp.mMax = 0;
        Bimp.zhanghao = null;
        Bimp.Chongzhi_jiner = null;
    }

    /**
     * Writes a 60 by 40 red PNG into the cache directory and returns an ImageItem pointing at it,
     * so the picker works with real files. PNG is lossless, so the quality argument of 100 has no
     * effect.
     */
    private ImageItem picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.imagePath = file.getPath();
        return item;
    }

    @Test
    public void entryWithScreenshotsIsSentAndListed() throws IOException {
        FuliDetailsActivity detail = host.launch(new Intent(app, FuliDetailsActivity.class).putExtra("id", 2).putExtra("name", "鑫盛金服"));
        TextView formEntry = detail.findViewById(R.id.other_title);
        assertTrue(host.runUntil(() -> "填写表单".equals(formEntry.getText().toString()), 5000));
        formEntry.performClick();
        // The started intent is replayed through Robolectric.buildActivity so the form's lifecycle
        // stays under the test's control.
        ActivityController<UpdateFuliInfoActivity> form = Robolectric.buildActivity(UpdateFuliInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        UpdateFuliInfoActivity f = form.get();
        assertEquals("鑫盛金服", ((TextView) f.findViewById(R.id.tx_name)).getText().toString());

        // Submitting before any field is filled is refused with a toast asking for the account.
        f.findViewById(R.id.tx_tijiao).performClick();
        assertEquals("请填写注册账号", ShadowToast.getTextOfLatestToast());

        ((EditText) f.findViewById(R.id.ed_zhangho)).setText("xs_13800138000");
        ((EditText) f.findViewById(R.id.ed_chongzhi_jiner)).setText("1000");
        ArrayList<ImageItem> album = new ArrayList<>();
        album.add(picture("shot1.png"));
        album.add(picture("shot2.png"));
        // The form is paused and stopped before the grid launches, and resumed after the grid
        // confirms, matching a real round trip to the picker.
        form.pause().stop();
        ImageGridActivity grid = host.launch(new Intent(app, ImageGridActivity.class).putExtra(TestPicActivity.EXTRA_IMAGE_LIST, album));
        GridView pictures = grid.findViewById(R.id.gridview);
        // Both cells are selected, then the title button confirms the selection.
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 0);
        grid.findViewById(R.id.other_title).performClick();
        form.restart().resume();
        GridView chosen = f.findViewById(R.id.gv_gridview);
        // With two pictures chosen, the form's grid is expected to have three cells. The test also
        // waits for the submit button to be enabled.
        assertTrue(host.runUntil(() -> chosen.getAdapter().getCount() == 3 && f.findViewById(R.id.tx_tijiao).isEnabled(), 8000));

        f.findViewById(R.id.tx_tijiao).performClick();
        // One seeded entry plus this one makes two, and the new one has id 2; the typed amount
        // 1000 is stored as 1000.00.
        assertTrue(host.runUntil(() -> AppServer.state.table("fuli_entries").size() == 2, 5000));
        JSONObject entry = AppServer.state.find("fuli_entries", "id", 2);
        assertEquals("xs_13800138000", entry.getString("account"));
        assertEquals("1000.00", entry.getString("amount"));
        assertEquals(2, entry.getJSONArray("images").size());
        assertTrue(host.runUntil(() -> f.isFinishing(), 5000));
        // After the form finishes, the success screen is the next activity started.
        assertEquals(FuliTijiaoSucActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MyFuliActivity mine = host.launch(new Intent(app, MyFuliActivity.class));
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_my_fuli)).getRefreshableView();
        // The new entry appears at position 1 of the refreshed list.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertEquals("鑫盛金服", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.my_fuli_name)).getText().toString());
    }
}
