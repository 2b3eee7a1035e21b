/*
 * Shows the stored profile and lets the user change the avatar, nickname and region, then saves
 * them to the server. The avatar comes from a gallery pick in onActivityResult and is kept as
 * Base64 in headData. The region comes from three chained dialogs in pickRegion and is kept in
 * region. Both fields stay null until changed, so save sends only what was changed besides the
 * nickname. InfoMethodCallBack parses the reply into infoBean before onResponse reads it; on
 * success the server's values are written back to preferences and the screen finishes.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Personal profile: the avatar, nickname and region (picked from BaseCityActivity's regions) can be
 * changed; after saving, result code 10 tells UserFragment to show them again.
 */
public class InfoActivity extends BaseCityActivity {
    /**
     * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
     */
    private static final int PICK_PHOTO = 1;
    private ImageView img_head;
    private EditText ed_nickname;
    /** The new avatar as Base64 JPEG, or null while unchanged. */
    private String headData;
    /** The picked province, city and district, or null while unchanged. */
    private String[] region;
    /**
     * The whole reply parsed in parseNetworkResponse and read afterwards in onResponse; null when
     * the body was empty or not JSON.
     */
    JSONObject infoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this precedes initView,
        // which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initData();
    }

    protected void initView() {
        setContentView(R.layout.activity_info);
        BaseTitleother.setTitle(this, true, "个人资料", "保存");
    }

    /**
     * Runs after initView has set the layout, since findViewById finds nothing before that.
     */
    void initData() {
        SharedPreferences prefs = SharedPreferences.getInstance();
        img_head = (ImageView) findViewById(R.id.img_head);
        ed_nickname = (EditText) findViewById(R.id.ed_nickname);
        ImageManager.getInstance().loadCircleImage(this, prefs.getString("avatar", ""), img_head);
        ed_nickname.setText(prefs.getString("nickname", ""));
        ((TextView) findViewById(R.id.tx_mobile)).setText(prefs.getString("mobile", ""));
        ((TextView) findViewById(R.id.tx_renzheng)).setText(prefs.getString("idcard_verify", "").equals("1") ? "已认证" : "未认证");
        ((TextView) findViewById(R.id.tx_area)).setText(prefs.getString("pro", "") + " " + prefs.getString("city", "") + " " + prefs.getString("area", ""));
        // Fills mProvinceDatas and the city and district maps that pickRegion reads; while
        // mProvinceDatas is still null, pickRegion shows a wait message instead.
        initProvinceDatas();
        findViewById(R.id.tx_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRegion();
            }
        });
        findViewById(R.id.ll_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The chosen image comes back to onActivityResult under PICK_PHOTO; a device
                    // without a gallery app throws ActivityNotFoundException, which only shows a
                    // message.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(InfoActivity.this, "无法打开相册", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The title's extra action, labelled by setTitle in initView, triggers the save.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A nickname of only spaces counts as empty; the trimmed value is the one sent.
                if (ed_nickname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(InfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    save(ed_nickname.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, cancelled picks and results without an image URI.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Any failure while decoding or encoding leaves headData and the shown avatar as they
            // were.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            // Encoded before the preview is set, so the preview only changes once headData holds
            // the new image.
            headData = StringExchangeBitmap.bitmaptoString(bitmap, 80);
            img_head.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** Province, then city, then district; shown at once and sent with the next save. */
    private void pickRegion() {
        if (mProvinceDatas == null) {
            Toast.makeText(this, "地区加载中，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each chosen name is the key for the next map: picking the second province looks up
        // mCitisDatasMap with mProvinceDatas[1], and the chosen city then keys mDistrictDatasMap.
        new AlertDialog.Builder(this).setItems(mProvinceDatas, (d, p) -> {
            String[] cities = mCitisDatasMap.get(mProvinceDatas[p]);
            new AlertDialog.Builder(this).setItems(cities, (d2, c) -> {
                String[] areas = mDistrictDatasMap.get(cities[c]);
                new AlertDialog.Builder(this).setItems(areas, (d3, a) -> {
                    // Set only after the district is chosen; cancelling an earlier dialog keeps
                    // the previous region.
                    region = new String[]{mProvinceDatas[p], cities[c], areas[a]};
                    ((TextView) findViewById(R.id.tx_area)).setText(region[0] + " " + region[1] + " " + region[2]);
                }).show();
            }).show();
        }).show();
    }

    private void save(String nickname) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("nickname", nickname);
            // A file name and image are sent only for a newly picked avatar; the name is whole
            // seconds plus ".jpg", so 1700000000123 ms gives "1700000000.jpg".
            if (headData != null) {
                paramsContent.put("file_name", System.currentTimeMillis() / 1000 + ".jpg");
                paramsContent.put("avatar", headData);
            }
            // Without a picked region the three region fields are left out of the request.
            if (region != null) {
                paramsContent.put("province_name", region[0]);
                paramsContent.put("city_name", region[1]);
                paramsContent.put("area_name", region[2]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to InfoMethodCallBack, which shows a saving dialog while the request
        // runs.
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.app.example/api/user/update_info", false,
                new InfoMethodCallBack<>(this, RequestInfo.class), this);
    }

    public class InfoMethodCallBack<T> extends DialogCallback<T> {
        public InfoMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在保存...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Null here means parseNetworkResponse found an empty or unparsable body.
            if (infoBean == null) {
                Toast.makeText(InfoActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a plain reply is handled; when is_encrypt is true nothing is shown.
            if (!infoBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(infoBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" goes to TuiChuUtils.sendTuchu; any other failure shows
                        // the server's msg.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(InfoActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(InfoActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject data = JSON.parseObject(object.getString("data"));
                        // The server's returned values are stored rather than the entered ones, so
                        // preferences match what was saved.
                        SharedPreferences.getInstance().putString("nickname", data.getString("nickname"));
                        SharedPreferences.getInstance().putString("avatar", data.getString("avatar"));
                        SharedPreferences.getInstance().putString("pro", data.getString("province_name"));
                        SharedPreferences.getInstance().putString("city", data.getString("city_name"));
                        SharedPreferences.getInstance().putString("area", data.getString("area_name"));
                        Toast.makeText(InfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        setResult(10);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared before each parse so a reply from an earlier save is never read again.
            infoBean = null;
            try {
                String body = response.body().string();
                // An empty body returns null at once without calling the parent parser.
                if (TextUtils.isEmpty(body)) return null;
                // Parse errors are swallowed and leave infoBean null for onResponse to report.
                infoBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Runs after the parent's error handling; the message is the same one onResponse shows
            // for a missing reply.
            Toast.makeText(InfoActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
