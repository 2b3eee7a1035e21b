/*
 * Renames the city and changes its avatar. The avatar row opens PhotoSelectActvity, and its result
 * shows the chosen picture and encodes it into logo. The save button checks the name and calls
 * updateInfo, which sends the city id from SharedPreferences and the name, plus a file name and
 * the picture when logo is set. MethodCallBack keeps the raw reply in updateBean while parsing. On
 * success it broadcasts the server's new avatar URL, but only if a picture was sent, and then
 * closes the screen.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Edits the city's name and avatar (extras "cityname", "headPath"). A new avatar is uploaded as
 * CityJianjieActivity uploads one and broadcast as "action.change.info" with the extra "headpath".
 */
public class ChangeCityInfo extends BaseActivity {
    /**
     * Request code for the picture picker; onActivityResult checks result code 123 instead, so
     * this value is never compared.
     */
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private ImageView city_head;
    private EditText ed_city_name;
    /** The newly chosen avatar, encoded for the upload; null while the old one is kept. */
    private String logo;
    /**
     * Raw reply stored by MethodCallBack's parse step and read back in onResponse.
     */
    private JSONObject updateBean;

    @Override
    protected void initView() {
        setContentView(R.layout.change_city_info);
        BaseTitleother.setTitle(this, true, "城池信息", "保存");
    }

    @Override
    void initData() {
        city_head = (ImageView) findViewById(R.id.city_head);
        ed_city_name = (EditText) findViewById(R.id.ed_city_name);
        String headPath = getIntent().getStringExtra("headPath");
        // Without an avatar URL, the layout's default image stays.
        if (!TextUtils.isEmpty(headPath)) {
            ImageManager.getInstance().loadUrlImage(this, headPath, city_head);
        }
        String cityname = getIntent().getStringExtra("cityname");
        // Moves the cursor to the end, so typing continues after the current name.
        if (cityname != null) {
            ed_city_name.setText(cityname);
            ed_city_name.setSelection(ed_city_name.length());
        }
        findViewById(R.id.linear_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ChangeCityInfo.this, PhotoSelectActvity.class), SELECT_PIC_BY_PICK_PHOTO);
            }
        });
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ed_city_name.getText().toString().trim();
                // The text is trimmed first, so a name made only of spaces counts as empty and
                // nothing is sent.
                if (name.isEmpty()) {
                    Toast.makeText(ChangeCityInfo.this, "请输入城池名称", Toast.LENGTH_SHORT).show();
                } else {
                    updateInfo(name);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoSelectActvity answers with 123 and the picture's path in "headimg".
        if (resultCode == 123 && data != null) {
            // A second pick replaces logo, so only the latest picture is uploaded.
            String path = data.getStringExtra("headimg");
            ImageManager.getInstance().loadLocalImage(this, path, city_head);
            logo = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(path), 80);
        }
    }

    private void updateInfo(String name) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The city id comes from the stored "chengchi_id", or an empty string when none is
            // stored.
            paramsContent.put("id", SharedPreferences.getInstance().getString("chengchi_id", ""));
            paramsContent.put("name", name);
            if (logo != null) {
                // The upload is named by seconds since the epoch: for example, 1700000000123 ms
                // gives "1700000000.png".
                paramsContent.put("file_name", new Date().getTime() / 1000 + ".png");
                paramsContent.put("logo", logo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MethodCallBack<RequestInfo> callBack = new MethodCallBack<>(this, RequestInfo.class);
        // The photo variant of the request is used only when a picture is attached; a name change
        // alone goes through the plain one.
        if (logo != null) {
            LazyRequest.requestukAesPhoto(paramsContent, "https://www.cityapp.example/api/chengchi/update_chengchi", false, callBack, this);
        } else {
            LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/update_chengchi", false, callBack, this);
        }
    }

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在提交...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Nothing is shown when no reply was parsed or the reply is marked encrypted; only an
            // unencrypted "body" is read.
            if (updateBean == null || updateBean.getBoolean("is_encrypt")) {
                return;
            }
            try {
                JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));
                if (jsonObject.getBoolean("success")) {
                    // Only a new picture is broadcast, carrying the server's "avatar" URL from
                    // data; a rename alone sends no broadcast.
                    if (logo != null) {
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        Intent intent = new Intent("action.change.info");
                        intent.putExtra("headpath", data.getString("avatar"));
                        sendBroadcast(intent);
                    }
                    Toast.makeText(ChangeCityInfo.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("05".equals(jsonObject.getString("error_code"))) {
                    new TuiChuUtils(ChangeCityInfo.this).sendTuchu();
                } else {
                    Toast.makeText(ChangeCityInfo.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Stores the body in updateBean for onResponse; an empty body returns null and
                // leaves any earlier reply in place.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                updateBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
