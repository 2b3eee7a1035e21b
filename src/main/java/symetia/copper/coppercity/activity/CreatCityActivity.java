/*
 * Builds the create-city form, collects an avatar through a bottom popup, and hands the validated
 * values to CreatPayInfoActivity. initView sets the layout and registers the screen with
 * LittleActivityManage. initData binds the views and listeners and then calls judgeCreat. Its
 * MethodCallBack greys out the submit button and shows the server message if the server refuses
 * creation. The avatar comes back through onActivityResult, either as a camera file at mOutput or
 * as a "headimg" path with resultCode 123. Each response callback stores the raw JSON envelope in
 * a field from parseNetworkResponse, and onResponse then reads that field.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.io.File;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Screen for creating a city. It collects an avatar, a name and an intro, checks them against the
 * stored member flags, and then opens the payment screen with them. Submission needs headPath to be
 * non-null, so an image has to be picked or taken first.
 */
public class CreatCityActivity extends BaseActivity implements View.OnClickListener {
    // 用来标识请求照相功能的activity
    private static final int CAMERA_REQUEST_CODE = 1;
    // 用来标识请求gallery的activity
    private static final int IMAGE_REQUEST_CODE = 0;
    // 用来标识请求裁剪图片后的activity
    private static final int RESULT_REQUEST_CODE = 2;
    //拍照定义
    private static final String IMAGE_FILE_NAME = "image.jpg";
    /**
     * File Uri the camera app writes the photo into. It is saved and restored with the instance
     * state so doPhoto can still find the file if the activity was recreated while the camera was
     * open.
     */
    private Uri mOutput;
    //头像的路径信息
    private String headPath, headPath_nomal;
    private TextView tx_creat_finish, tishi, tx_change_head, tx_xieyi;
    /**
     * Click counter for the terms checkbox. Only its parity matters: even means the next click
     * checks the box.
     */
    private int flag = 0;
    /**
     * Snapshot of the form taken when submit is pressed. getImageToView also writes an encoded
     * bitmap into city_path.
     */
    private String city_path, city_name, city_info;
    /**
     * Holds the same value as CAMERA_REQUEST_CODE.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;

    /**
     * Request code for PhotoSelectActvity. Its result is recognised in onActivityResult by
     * resultCode 123, not by this code.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    SelectPicPopupWindow menuWindow;
    private EditText ed_city_name, ed_city_info;
    private ImageView city_head, img_del;
    /**
     * Parsed top-level JSON of the create and check responses. parseNetworkResponse fills them,
     * and the matching onResponse reads "is_encrypt" and "body" from them.
     */
    private JSONObject creatBean, creatTiaoBean;
    private ImageView img_tiaokuan;
    private TextView number;
    /**
     * Mirrors the terms checkbox: true after an odd number of clicks on img_tiaokuan.
     */
    private boolean isSelect = false;

    @Override
    protected void initView() {
        setContentView(R.layout.creat_city);
        //设置title
        BaseTitleother.setTitle(this, true, "创建城池", "");
        // Registers this screen with LittleActivityManage, as CreatPayChooseActivity does before
        // it moves on.
        LittleActivityManage.add(this);
    }

    @Override
    void initData() {
        ed_city_info = (EditText) findViewById(R.id.ed_city_info);
        number = (TextView) findViewById(R.id.number);
        tx_creat_finish = (TextView) findViewById(R.id.tx_creat_finish);
        tishi = (TextView) findViewById(R.id.tishi);
        tx_change_head = (TextView) findViewById(R.id.tx_change_head);
        ed_city_name = (EditText) findViewById(R.id.ed_city_name);
        city_head = (ImageView) findViewById(R.id.city_head);
        tx_xieyi = (TextView) findViewById(R.id.tx_xieyi);
        img_tiaokuan = (ImageView) findViewById(R.id.img_tiaokuan);
        img_del = (ImageView) findViewById(R.id.img_del);
        ed_city_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text rather than using the change arguments, so the
                // counter always shows the full length, e.g. 5 characters gives "5/20". The 20 is
                // only displayed here and is not enforced in this method.
                String textViewCount = ed_city_info.getText().toString();
                //首先获取输入框中文本内容,注意的是直接给的只是TextView的ID，而不是其中的Text内容
                number.setText(textViewCount.length() + "/20");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_city_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the name has text, so it also disappears
                // when img_del empties the field.
                if (ed_city_name.getText().toString().isEmpty()) {
                    img_del.setVisibility(View.GONE);
                } else {
                    img_del.setVisibility(View.VISIBLE);
                }
            }
        });
        tx_creat_finish.setOnClickListener(this);
        tx_change_head.setOnClickListener(this);
        city_head.setOnClickListener(this);
        tx_xieyi.setOnClickListener(this);
        img_tiaokuan.setOnClickListener(this);
        img_del.setOnClickListener(this);
        // Runs after every listener is attached, so a refusal from the server can grey out the
        // already bound submit button.
        judgeCreat();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the "change" text both open the same picker popup, pinned to the
            // bottom of the city_cread view.
            case R.id.city_head:
            case R.id.tx_change_head:
                menuWindow = new SelectPicPopupWindow(this);
                menuWindow.showAtLocation((View) findViewById(R.id.city_cread), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.img_del:
                ed_city_name.setText(null);
                img_del.setVisibility(View.GONE);
                break;
            case R.id.tx_xieyi:
                Intent intent = new Intent(this, CityXieyiActivity.class);
                startActivity(intent);
                break;
            case R.id.tx_creat_finish:
                city_name = ed_city_name.getText().toString();
                city_info = ed_city_info.getText().toString();
                city_path = headPath;
                // Checks run in order and only the first failure is toasted. For example, with an
                // avatar and an intro set, the name "123456789" (9 characters) stops at the
                // eight-character limit.
                if (city_path == null) {
                    Toast.makeText(this, "请上传城池头像", Toast.LENGTH_SHORT).show();
                } else if (city_name.isEmpty()) {
                    Toast.makeText(this, "请填写城池名称", Toast.LENGTH_SHORT).show();

                } else if (city_info.isEmpty()) {
                    Toast.makeText(this, "请填写城池简介", Toast.LENGTH_SHORT).show();
                } else if (city_name.length() > 8) {
                    Toast.makeText(this, "城池名称最多八位", Toast.LENGTH_SHORT).show();
                } else if (SharedPreferences.getInstance().getString("btc_vip", "").equals("0")) {
                    Toast.makeText(this, "请开通会员", Toast.LENGTH_SHORT).show();
                } else if (SharedPreferences.getInstance().getInt("charm", -1) == 0) {
                    Toast.makeText(this, "您的魅力值未达标，暂时不能创建城池", Toast.LENGTH_SHORT).show();
                } else {
                    // Passes headPath_nomal, the image path as received, not the encoded string in
                    // headPath, which here only serves as the "avatar chosen" gate.
                    startActivity(new Intent(this, CreatPayInfoActivity.class).putExtra("city_path", headPath_nomal).putExtra("city_name", city_name).putExtra("city_info", city_info));
                }
                break;
            case R.id.img_tiaokuan:
                // Toggle by parity. The first click (flag 0) shows creat_suc and sets isSelect,
                // the second (flag 1) reverts, and flag increments every time.
                if ((flag) % 2 == 0) {
                    img_tiaokuan.setImageResource(R.mipmap.creat_suc);
                    isSelect = true;
                } else {
                    img_tiaokuan.setImageResource(R.mipmap.creat_nomal);
                    isSelect = false;
                }
                ++flag;
                break;
        }
    }

    private void judgeCreat() {
        // The check call sends an empty JSON object. The outcome is handled entirely in
        // MethodCallBack.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.citybuild.example/api/chengchi/check_create", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    //创建城池
    private void creatCity(String city_path, String city_name, String city_info) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        Date date = new Date();
        // Upload name from whole seconds since the epoch, e.g. getTime() 1700000000123 gives
        // "1700000000.png".
        String file_name = (date.getTime() / 1000) + ".png";
        try {
            paramsContent.put("logo", city_path);
            paramsContent.put("file_name", file_name);
            paramsContent.put("name", city_name);
            paramsContent.put("info", city_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.citybuild.example/api/chengchi/create", false, new creatMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target so onRestoreInstanceState can put it back before
        // onActivityResult uses it.
        outState.putParcelable("mOutput", mOutput);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mOutput = savedInstanceState.getParcelable("mOutput");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK results go to doPhoto, which acts only on the camera request. The picker's
        // resultCode 123 is checked separately below.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
        if (resultCode == 123) {
            // Logs headPath before it is replaced by the new image.
            Log.i("ddddd", headPath + "");
            // The same "headimg" extra is shown in city_head, kept as-is in headPath_nomal, and
            // decoded through getBitemapFromFile and re-encoded at quality 80 into headPath.
            headPath = data.getStringExtra("headimg");
            headPath_nomal = data.getStringExtra("headimg");
            ImageManager.getInstance().loadUrlImage(this, headPath, city_head);
            headPath = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(data.getStringExtra("headimg")), 80);
            Date date = new Date();
            String file_name = (date.getTime() / 1000) + "";
        }
    }

    /**
     * 处理拍照得到的城池头像
     */
    private void doPhoto(int requestCode, Intent data) {
        // Needs mOutput to be set, either by the take-photo button or by restored state. The
        // camera returns no data because the photo was written to that file.
        if (requestCode == CAMERA_REQUEST_CODE) {
            String imgPhotoPath = mOutput.getPath();
            headPath_nomal = mOutput.getPath();
            ImageManager.getInstance().loadUrlImage(this, mOutput.getPath(), city_head);
            // Encodes the captured file at quality 80 into headPath, which makes the submit check
            // pass. The raw path goes to headPath_nomal for the payment screen.
            headPath = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(imgPhotoPath), 80);

            Log.i("grgrgth", headPath + "");
            Date date = new Date();
            String file_name = (date.getTime() / 1000) + "";
        }
    }

    /**
     * Launches the system crop action for a square 1:1 crop of 340x340 pixels. "return-data" asks
     * for the bitmap inside the result extras under "data", and the result is tagged
     * RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }


    /**
     * 将裁剪结果显示到城池头像
     */
    private void getImageToView(Intent picdata) {
        // Reads the cropped bitmap from the "data" extra, stores it encoded at quality 80 in
        // city_path and shows it. Nothing happens if the result has no extras.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            city_path = StringExchangeBitmap.bitmaptoString(photo, 80);
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            city_head.setImageDrawable(drawable);
        }
    }

    /**
     * Bottom popup with take-photo, pick-photo and cancel options. Each option dismisses the popup
     * after it starts its activity.
     */
    class SelectPicPopupWindow extends PopupWindow {
        private TextView btn_take_photo, btn_pick_photo, btn_cancel;
        private View mMenuView;

        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.alert_dialog, null);
            btn_take_photo = (TextView) mMenuView
                    .findViewById(R.id.btn_take_photo);
            btn_pick_photo = (TextView) mMenuView
                    .findViewById(R.id.btn_pick_photo);
            btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
            // 添加取消按钮的监听
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 销毁弹出窗口
                    dismiss();
                }
            });
            // 添加选择图片的监听
            btn_pick_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreatCityActivity.this, PhotoSelectActvity.class);
                    // The selected image comes back with resultCode 123 and a "headimg" extra,
                    // handled in onActivityResult.
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                    dismiss();
                }
            });
            // 添加照相的监听
            btn_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Photos go into a QYJImage folder under external storage. mkdir creates only
                    // that last folder level.
                    String imgUrl = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + "QYJImage" + File.separator;// 定义的文件路径
                    File path = new File(imgUrl);
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    // The millisecond prefix keeps each capture in its own file, e.g.
                    // "1700000000123image.jpg".
                    mOutput = Uri.fromFile(new File(imgUrl, System.currentTimeMillis() +IMAGE_FILE_NAME));
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to mOutput instead of
                    // returning a thumbnail.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutput); //用户设置图片存放位置
                    startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE); //调用摄像机拍照
                    dismiss();
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap that is released above the top of pop_layout, on the dimmed area,
                    // dismisses the popup. Returning true consumes every touch on the menu view.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }

                    return true;


                }
            });

        }

    }

    /**
     * Handles the check-create response. A plain body with success false opens PopuCreatActivity
     * with the server "msg" and greys out tx_creat_finish. Success and encrypted bodies cause no
     * change.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Relies on parseNetworkResponse having stored creatTiaoBean. When "is_encrypt" is
            // true, nothing is done.
            if (creatTiaoBean.getBoolean("is_encrypt")) {

            } else {
                try {
                    JSONObject jsonObject = JSON.parseObject(creatTiaoBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                    } else {
                        Intent intent = new Intent(CreatCityActivity.this, PopuCreatActivity.class);
                        intent.putExtra("msg", jsonObject.getString("msg"));
                        startActivity(intent);
                        tx_creat_finish.setBackgroundResource(R.drawable.gray_back_border);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonString = response.body().string();
                // An empty response body returns null without touching creatTiaoBean.
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                }
                creatTiaoBean = JSON.parseObject(jsonString);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the create response behind a progress dialog that shows "正在创建....".
     */
    public class creatMethodCallBack<T> extends DialogCallback<T> {
        public creatMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在创建....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (creatBean.getBoolean("is_encrypt")) {

            } else {
                try {
                    JSONObject jsonObject = JSON.parseObject(creatBean.getString("body"));
                    // On success, saves the new chengchi_id, marks the user as owning a city with
                    // the city-lord role, broadcasts "action.create" and closes this screen.
                    if (jsonObject.getBoolean("success")) {
                        Log.i("fghjkl", jsonObject.getString("chengchi_id") + "");
                        SharedPreferences.getInstance().putString("chengchi_id", jsonObject.getString("chengchi_id"));
                        Toast.makeText(CreatCityActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                        SharedPreferences.getInstance().putString("is_chengchi", "1");
                        SharedPreferences.getInstance().putString("chengchi_type", "城主");
                        Intent intent2 = new Intent();
                        intent2.setAction("action.create");
                        sendBroadcast(intent2);
                        finish();
                    } else {
                        // Error code "05" goes through TuiChuUtils.sendTuchu. Any other failure
                        // toasts the server message.
                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(CreatCityActivity.this);
                            tuiChuUtils.sendTuchu();
                        } else
                            Toast.makeText(CreatCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonString = response.body().string();
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                }
                creatBean = JSON.parseObject(jsonString);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
