/*
 * Face check: a tap opens the camera, and the returned thumbnail is shown and posted with a
 * timestamped file name and the shibie_flag as its type. The inner callback's parseNetworkResponse
 * stores the raw reply JSON in faceBean, and onResponse reads it from there, so the two share that
 * field and parsing must come first. A failed check shows the server's message or, on error code
 * "05", hands over to TuiChuUtils. A passed check goes on to the new-number screen or refreshes
 * the profile.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.utils.UpdateInfo;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Face check with a photo of the user. "shibie_flag" "0" completes the real-name verification;
 * "1" (after the bank card check) lets the phone change go on to the new number.
 */
public class YanZhenActivity extends BaseActivity {
    private static final int TAKE_PHOTO = 1;
    private ImageView img_face;
    /**
     * Null when the extra is missing; it is sent as the type and picks the success path.
     */
    private String shibie_flag;
    /**
     * Raw reply object, rewritten by each parseNetworkResponse and read by onResponse.
     */
    JSONObject faceBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_yan_zhen);
        // Closed with the rest of the phone change by NewYanzhenMaActivity.
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "人脸验证", "");
    }

    @Override
    void initData() {
        shibie_flag = getIntent().getStringExtra("shibie_flag");
        img_face = (ImageView) findViewById(R.id.img_face);
        findViewById(R.id.tx_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // No output file is given, so the result carries a thumbnail; the catch covers
                    // devices with no camera app.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(YanZhenActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled capture are ignored.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        // Without an output file the camera returns a small bitmap under "data".
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        img_face.setImageBitmap(bitmap);
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Whole seconds of the current time: 12345678 ms gives "12345.jpg".
            paramsContent.put("file_name", System.currentTimeMillis() / 1000 + ".jpg");
            paramsContent.put("image", StringExchangeBitmap.bitmaptoString(bitmap, 80));
            paramsContent.put("type", shibie_flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.app.example/api/verify/face", false,
                new FaceMethodCallBack<>(this, RequestInfo.class), this);
    }

    public class FaceMethodCallBack<T> extends DialogCallback<T> {
        public FaceMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在验证...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Null when the body was empty or not JSON; the same network error toast as onError is
            // then shown.
            if (faceBean == null) {
                Toast.makeText(YanZhenActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a reply with is_encrypt false is read; its body field is itself a JSON string
            // holding success, error_code and msg.
            if (!faceBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(faceBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" goes to TuiChuUtils.sendTuchu instead of showing the
                        // message.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(YanZhenActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(YanZhenActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else if ("1".equals(shibie_flag)) {
                        startActivity(new Intent(YanZhenActivity.this, ChangePnumNewActivity.class));
                    } else {
                        Toast.makeText(YanZhenActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                        // Type 21 stores the verified profile, broadcasts action.shiming and
                        // finishes this screen.
                        new UpdateInfo(YanZhenActivity.this, "21").getInfo();
                    }
                } catch (Exception e) {
                    // A body that isn't JSON or lacks success lands here, and nothing is shown.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first so a failed parse can't leave the previous reply for onResponse.
            faceBean = null;
            try {
                String body = response.body().string();
                // An empty body returns null without calling super.
                if (TextUtils.isEmpty(body)) return null;
                faceBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            // The typed result passed on as t is not read by onResponse, which works from
            // faceBean.
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the base class has handled the error.
            Toast.makeText(YanZhenActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
