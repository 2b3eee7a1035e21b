/*
 * Creating a city from start to finish, plus two refusals. The main test reads the rules page,
 * finds the form rejects a missing avatar and then a missing name, returns a 16×16 PNG from the
 * photo picker, carries its path to CreatPayInfoActivity, pays 200.00元 and checks the new city,
 * the user's cash and city, the served avatar, the action.addcity broadcast and the tab.
 * payWaitsForTheAmount checks that pay starts nothing when the amount request cannot succeed, and
 * a lord is shown a popup refusing a second city.
 */
package symetia.copper.coppercity.city;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.CityXieyiActivity;
import symetia.copper.coppercity.activity.CreatCityActivity;
import symetia.copper.coppercity.activity.CreatCitySucActivity;
import symetia.copper.coppercity.activity.CreatPayInfoActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.PhotoSelectActvity;
import symetia.copper.coppercity.activity.PopuCreatActivity;
import symetia.copper.coppercity.activity.WriteJiaoyiPwActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symetia.copper.coppercity.city.Cities.next;
import static symetia.copper.coppercity.city.Cities.text;

/** Create a city with an avatar, pay for it with the payment password, then the cities tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class CreateCityTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        AppHost.server();
    }

    private File picture() throws IOException {
        // Written into the app's cache directory, so the path handed to the form is a real file
        // the app can read and upload.
        File file = new File(app.getCacheDir(), "city.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16×16 blank bitmap; its width is the only property checked later, on screen and as
            // served by the server.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picked picture shows on the form, and after the payment the city's picture URL serves it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createPayAndTheCitiesTabShowsTheNewCity() throws IOException {
        // Set before login because login copies btc_vip into preferences, and the create screen is
        // reached with the value already in place.
        AppServer.state.find("users", "id", 3).put("btc_vip", "1");
        Cities.login(3);
        CreatCityActivity creat = host.launch(new Intent(app, CreatCityActivity.class));
        creat.findViewById(R.id.tx_xieyi).performClick();
        WebView rules = host.followStarted().findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("城主负责城池管理"));

        creat.findViewById(R.id.tx_creat_finish).performClick();
        assertTrue(host.toast("请上传城池头像"));
        creat.findViewById(R.id.city_head).performClick();
        // The avatar choice opens a popup; btn_pick_photo queues PhotoSelectActvity rather than
        // showing it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = next();
        assertEquals(PhotoSelectActvity.class.getName(), pick.getComponent().getClassName());
        String path = picture().getPath();
        // Delivers the picker's result with request code 123 and the file path as the headimg
        // extra, as the picker would on success.
        shadowOf(creat).receiveResult(pick, 123, new Intent().putExtra("headimg", path));
        ImageView head = creat.findViewById(R.id.city_head);
        // Native graphics mode is needed so the decoded drawable has the real 16-pixel width.
        assertTrue(host.runUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16, 5000));
        creat.findViewById(R.id.tx_creat_finish).performClick();
        assertTrue(host.toast("请填写城池名称"));

        ((EditText) creat.findViewById(R.id.ed_city_name)).setText("新丰城");
        ((EditText) creat.findViewById(R.id.ed_city_info)).setText("新城初建");
        creat.findViewById(R.id.tx_creat_finish).performClick();
        CreatPayInfoActivity info = (CreatPayInfoActivity) host.followStarted();
        // The avatar path travels to the payment screen as city_path, so the upload happens after
        // payment.
        assertEquals(path, info.getIntent().getStringExtra("city_path"));
        // The amount arrives from the server, so the check waits for 200.00元.
        assertTrue(host.runUntil(() -> text(info.getWindow().getDecorView(), R.id.tx_need_money).equals("200.00元"), 5000));
        info.findViewById(R.id.tx_pay).performClick();
        WriteJiaoyiPwActivity pay = (WriteJiaoyiPwActivity) host.followStarted();
        EditText password = pay.findViewById(R.id.password);
        password.setText("000000");
        assertTrue(host.toast("支付密码错误"));
        // A wrong password toasts and also clears the field, so a new six digits can be entered.
        assertEquals("", password.getText().toString());

        password.setText("111111");
        // A successful payment closes the password, form and payment-info screens together.
        assertTrue(host.runUntil(() -> pay.isFinishing() && creat.isFinishing() && info.isFinishing(), 5000));
        JSONObject city = AppServer.state.find("cities", "name", "新丰城");
        assertEquals(3, city.getIntValue("lord_id"));
        JSONObject user = AppServer.state.find("users", "id", 3);
        // User 3 ends with 360.00 and chengchi_id set to the new city's id.
        assertEquals("360.00", user.getString("cash"));
        assertEquals(city.getString("id"), user.getString("chengchi_id"));
        // Requests the stored avatar URL through the app's own OkHttp client, so it reaches the
        // server the app uses.
        try (Response served = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(city.getString("avatar")).build()).execute()) {
            assertEquals(16, BitmapFactory.decodeStream(served.body().byteStream()).getWidth());
        }

        CreatCitySucActivity suc = (CreatCitySucActivity) host.followStarted();
        // The action.addcity broadcast is sent by the time the success screen is shown.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.addcity".equals(i.getAction())));
        suc.findViewById(R.id.tx_pay).performClick();
        MainActivity main = (MainActivity) host.followStarted();
        assertTrue(host.runUntil(() -> text(main.findViewById(R.id.Linear_jion_city), R.id.tx_title).equals("新丰城"), 5000));
    }

    @Test
    public void payWaitsForTheAmount() {
        Cities.login(3);
        // Points the server property at port 1 on localhost before launch, so the amount request
        // fails; the pay click must then start no activity.
        System.setProperty("coppercity.server", "http://localhost:1");
        CreatPayInfoActivity info = host.launch(new Intent(app, CreatPayInfoActivity.class));
        info.findViewById(R.id.tx_pay).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLordCannotCreateASecondCity() {
        Cities.login(1);
        host.launch(new Intent(app, CreatCityActivity.class));
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals.
        Intent[] popup = new Intent[1];
        // The refusal popup starts only after CreatCityActivity hears from the server, so next()
        // is polled until it returns an intent.
        assertTrue(host.runUntil(() -> (popup[0] = next()) != null, 5000));
        PopuCreatActivity refused = host.launch(popup[0]);
        assertEquals("您已创建过城池，不能重复创建", ((TextView) refused.findViewById(R.id.tx_content)).getText().toString());
    }
}
