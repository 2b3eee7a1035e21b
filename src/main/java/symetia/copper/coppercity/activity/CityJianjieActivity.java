/*
 * Shows one city's details and lets the user act on them. initData binds the views and requests
 * the details; the detail callback fills the screen and then requests the VIP tiers, whose
 * callback fills the list. An owner can pick or shoot a new city image, which onActivityResult
 * encodes and uploads through updateHead; other users get a title action that opens a leave-city
 * popup. Each network callback saves the parsed raw JSON into a field in parseNetworkResponse, and
 * its onResponse then reads that field, so parsing must come before handling for the same request.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.adpter.VipLeverAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.MyListview;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Role-dependent city detail screen; the role comes from the chengchi_type preference and the city
 * from chengchi_id, both read as empty strings when absent.
 */
public class CityJianjieActivity extends BaseActivity {
    private ListView main_vote_list;
    private ImageView city_head, head, img_right;
    private TextView tx_chengzhu, tx_city_name, tx_fan, tx_curent_num, tx_time, tx_info, tx_tongban, tx_jiangli_zuori, tx_change_jianjie;
    private LinearLayout linear_name;
    /**
     * headPath and cityPath hold the owner avatar URL and the city logo URL from the detail
     * response, for the picture viewer and ChangeCityInfo; cityheadPath first holds a local file
     * path and is then overwritten with the encoded image string.
     */
    private String headPath, cityPath, cityheadPath, cityname;
    private String total_num;
    /**
     * Raw responses, each written by the parseNetworkResponse of its matching callback and read by
     * that callback's onResponse.
     */
    private JSONObject headBean, cityDetialBean, vipBean;
    /**
     * File URI that the camera writes to; it is kept in instance state so the result can still
     * find the file if the activity is recreated.
     */
    private Uri mOutput;
    /**
     * Request codes for startActivityForResult; the gallery path passes the literal 2, which
     * equals SELECT_PIC_BY_PICK_PHOTO.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    @Override
    protected void initView() {
        setContentView(R.layout.city_jianjie);
        // When chengchi_type is 城主 the right title text is empty and disabled, so the leave popup
        // cannot be opened; every other role gets the 退出城池 action.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            BaseTitleother.setTitle(this, true, "城池详情", "");
            BaseTitleother.other_title.setEnabled(false);
        } else {
            BaseTitleother.setTitle(this, true, "城池详情", "退出城池");
        }
        // The listener is attached for both roles; it only fires where the title action was left
        // enabled.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出城池弹框
                menuWindow = new SelectPicPopupWindow(CityJianjieActivity.this);
                menuWindow.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.CENTER, 0, 0);
            }
        });

    }

    /**
     * Parallel lists for the VIP tiers: index j holds the num and vip values of the j-th tier. The
     * callback appends to them and never clears them.
     */
    private ArrayList<Integer> mData = new ArrayList<>();
    private ArrayList<Integer> mVip = new ArrayList<>();

    @Override
    void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.change.jianjie");
        // Registered before any request is sent so that intro edits broadcast back from
        // ChangeCityJianjieActivity update tx_info; onDestroy unregisters it.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        city_head = (ImageView) findViewById(R.id.city_head);
        head = (ImageView) findViewById(R.id.head);
        tx_chengzhu = (TextView) findViewById(R.id.tx_chengzhu);
        tx_city_name = (TextView) findViewById(R.id.tx_city_name);
        tx_fan = (TextView) findViewById(R.id.tx_fan);
        tx_curent_num = (TextView) findViewById(R.id.tx_curent_num);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_info = (TextView) findViewById(R.id.tx_info);
        tx_tongban = (TextView) findViewById(R.id.tx_tongban);
        tx_jiangli_zuori = (TextView) findViewById(R.id.tx_jiangli_zuori);
        main_vote_list = (MyListview) findViewById(R.id.main_vote_list);
        linear_name = (LinearLayout) findViewById(R.id.linear_name);
        img_right = (ImageView) findViewById(R.id.img_right);
        tx_change_jianjie = (TextView) findViewById(R.id.tx_change_jianjie);
        // The details load here, and the VIP request follows from the detail callback, so the tier
        // list always fills after the header fields.
        getCityDetial(SharedPreferences.getInstance().getString("chengchi_id", ""));
        city_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicPopupWindow = new SelectPhotoPicPopupWindow(CityJianjieActivity.this);
                selectPicPopupWindow.showAtLocation((View) CityJianjieActivity.this.findViewById(R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        linear_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cityPath and cityname stay null until the detail response has been handled.
                Intent intent = new Intent(CityJianjieActivity.this, ChangeCityInfo.class);
                intent.putExtra("headPath", cityPath);
                intent.putExtra("cityname", cityname);
                startActivity(intent);
            }
        });
        // Only the 城主 role can tap the city image and see the intro edit button; both roles hide
        // img_right and disable linear_name.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            img_right.setVisibility(View.GONE);
            linear_name.setEnabled(false);
            city_head.setEnabled(true);
            tx_change_jianjie.setVisibility(View.VISIBLE);
            tx_change_jianjie.setEnabled(true);
        } else {
            img_right.setVisibility(View.GONE);
            linear_name.setEnabled(false);
            city_head.setEnabled(false);
            tx_change_jianjie.setVisibility(View.GONE);
            tx_change_jianjie.setEnabled(false);
        }
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CityJianjieActivity.this, PicShowActivity.class);
                // Sends the avatar URL saved by the detail callback under the extra key picPaht.
                intent.putExtra("picPaht", headPath);
                startActivity(intent);
            }
        });
        tx_change_jianjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CityJianjieActivity.this, ChangeCityJianjieActivity.class);
                // Sends the intro currently on screen; the edited text comes back through the
                // action.change.jianjie broadcast, not through a result.
                intent.putExtra("info", tx_info.getText().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a one-field body with the city id and sends it through LazyRequest; the reply arrives
     * in getDetailMethodCallBack.
     */
    private void getCityDetial(String chengchi_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/get_info", false, new getDetailMethodCallBack<RequestInfo>(RequestInfo.class), CityJianjieActivity.this);
    }

    /**
     * Sends an empty parameter object; it is only called from the detail callback once that
     * response has been handled.
     */
    private void getVip() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/query_chengchi_vip", false, new vipMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK covers the camera path and is routed by request code in doPhoto. A result code
        // of 123 is the gallery path and carries the chosen file path in the headimg extra.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        }
        if (resultCode == 123) {
            cityheadPath = data.getStringExtra("headimg");
            ImageManager.getInstance().loadLocalImage(this, cityheadPath, city_head);
            // The same field is reused: the file path is shown first, then replaced by the bitmap
            // encoded by StringExchangeBitmap at quality 80 for upload.
            cityheadPath = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(data.getStringExtra("headimg")), 80);
            Date date = new Date();
            // The upload file name uses whole seconds, for example 1234567 ms gives "1234" and the
            // name "1234.png".
            String timeStamp = "" + date.getTime() / 1000;
            updateHead(timeStamp + ".png", cityheadPath);
        }
    }

    //相机选择
    private void doPhoto(int requestCode, Intent data) {
        // requestCode返回码,是什么相机操作
        if (requestCode == 1) {
            // Only the camera request code is handled here; the camera app has already written the
            // photo to mOutput, so its path is read back directly.
            String picPath = mOutput.getPath();
            ImageManager.getInstance().loadLocalImage(this, mOutput.getPath(), city_head);
            cityheadPath = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(picPath), 80);
            Date date = new Date();
            String timeStamp = "" + date.getTime() / 1000;
            updateHead(timeStamp + ".png", cityheadPath);
        }
    }

    //更新城池头像
    private void updateHead(String name, String path) {
        // Upload body: a generated file name, the encoded image as logo, and the current city id
        // from preferences.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("file_name", name);
            paramsContent.put("logo", path);
            paramsContent.put("id", SharedPreferences.getInstance().getString("chengchi_id", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.cityapp.example/api/chengchi/update_chengchi"
                , false, new headMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * Handles the image upload reply; headBean must have been set by parseNetworkResponse for this
     * same request.
     */
    public class headMethodCallBack<T> extends JsonCallback<T> {
        public headMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad", "asdasd");
            // Only unencrypted replies are processed; the body field is itself a JSON string and
            // needs a second parse.
            if (!headBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(headBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(CityJianjieActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        Intent intent = new Intent();
                        // On success, broadcasts the new avatar URL under action.change.info so
                        // that screens listening for it can refresh.
                        intent.setAction("action.change.info");
                        intent.putExtra("headpath", jsonObject1.getString("avatar"));
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {

                // The response body is read once into a string; an empty body returns null before
                // the superclass parser runs.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                headBean = JSON.parseObject(responseData);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Bottom sheet with take-photo, pick-from-gallery and cancel buttons, used only by owners
     * through city_head.
     */
    class SelectPhotoPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView btn_take_photo;
        private TextView btn_pick_photo;
        private TextView btn_cancel;

        @SuppressWarnings("deprecation")
        public SelectPhotoPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.alert_dialog, null);
            btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_take_photo);
            btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
            btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
            // 取消按钮
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 销毁弹出框
                    dismiss();
                }
            });
            //选择本地图库
            btn_pick_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // PhotoSelectActvity replies with result code 123, which onActivityResult
                    // handles separately from RESULT_OK.
                    Intent intent = new Intent(CityJianjieActivity.this, PhotoSelectActvity.class);
                    startActivityForResult(intent, 2);
                    dismiss();
                }
            });
            //选择相机
            btn_take_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mkdir creates only the final QYJImage folder, so the external storage root
                    // must already exist.
                    String picDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "QYJImage" + File.separator;
                    final File picDirectory = new File(picDirPath);
                    if (!picDirectory.exists()) {
                        picDirectory.mkdir();
                    }
                    // The millisecond prefix keeps each capture file unique; the URI is stored in
                    // the field because onActivityResult reads the photo from it.
                    mOutput = Uri.fromFile(new File(picDirPath, System.currentTimeMillis() + "image.jpg"));
                    Intent tackIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The "output" extra is the standard capture key that tells the camera app
                    // where to write the full-size image.
                    tackIntent.putExtra("output", mOutput);
                    startActivityForResult(tackIntent, SELECT_PIC_BY_TACK_PHOTO);
                    dismiss();
                }
            });
            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // A release above pop_layout's top, on the dimmed area, closes the sheet; for example,
            // with a top of 800 a release at y=300 dismisses and one at y=900 does not. Returning
            // true consumes every touch.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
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
     * Both popups are rebuilt on each click, and these fields hold the latest instance.
     */
    SelectPicPopupWindow menuWindow;

    SelectPhotoPicPopupWindow selectPicPopupWindow;

    /**
     * Full-screen confirm dialog for leaving the city, opened from the title action.
     */
    class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView btn_cancel, btn_ensure;

        @SuppressWarnings("deprecation")
        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.out_city_popu, null);
            btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
            btn_ensure = (TextView) mMenuView.findViewById(R.id.btn_ensure);
            // 取消按钮
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 销毁弹出框
                    dismiss();
                }
            });
            //确定按钮
            btn_ensure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The activity is handed to LittleActivityManage before CreatPayChooseActivity
                    // opens with both sign and come set to "2".
                    LittleActivityManage.add(CityJianjieActivity.this);
                    dismiss();
                    Intent intent = new Intent(CityJianjieActivity.this, CreatPayChooseActivity.class);
                    intent.putExtra("sign", "2");
                    intent.putExtra("come", "2");
                    startActivity(intent);
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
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
     * Only the action.change.jianjie action is registered, but the action is still checked before
     * the jianjie extra replaces the intro text.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 简介修改后刷新显示
            if (intent.getAction().equals("action.change.jianjie")) {
                tx_info.setText(intent.getStringExtra("jianjie"));
            }
        }
    };

    /**
     * Fills the header from the detail reply and then chains the VIP request.
     */
    public class getDetailMethodCallBack<T> extends JsonCallback<T> {
        public getDetailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!cityDetialBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(cityDetialBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        // An error_code of "05" hands off to TuiChuUtils.sendTuchu; any other
                        // failure shows the server msg as a toast.
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(CityJianjieActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityJianjieActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        // The logo and avatar URLs are kept in fields because later intents need
                        // them after the views are filled.
                        cityPath = jsonObjectData.getString("logo");
                        ImageManager.getInstance().loadUrlImage(CityJianjieActivity.this, jsonObjectData.getString("logo"), city_head);
                        cityname = jsonObjectData.getString("name");
                        tx_city_name.setText(jsonObjectData.getString("name"));
                        tx_chengzhu.setText(jsonObjectData.getString("nickname"));
                        tx_time.setText(jsonObjectData.getString("create_time"));
                        tx_info.setText(jsonObjectData.getString("info"));
                        // The member count arrives as a string and is shown as is; no arithmetic
                        // is done on it here.
                        total_num = jsonObjectData.getString("user_nums");
                        tx_curent_num.setText(jsonObjectData.getString("user_nums"));
                        tx_fan.setText(jsonObjectData.getString("sn"));
                        headPath = jsonObjectData.getString("avatar");
                        ImageManager.getInstance().loadCircleImage(CityJianjieActivity.this, jsonObjectData.getString("avatar"), head);
                        tx_tongban.setText(jsonObjectData.getString("this_month_amount"));
                        tx_jiangli_zuori.setText(jsonObjectData.getString("total_amount"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the success and failure branches and after any caught exception, but
                // only for unencrypted replies.
                getVip();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {

                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                cityDetialBean = JSON.parseObject(responseData);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Fills the VIP tier list; vipBean comes from this callback's own parseNetworkResponse.
     */
    public class vipMethodCallBack<T> extends JsonCallback<T> {
        public vipMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!vipBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(vipBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(CityJianjieActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityJianjieActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // With an empty array no adapter is set, so the list stays blank.
                        if (jsonArray.size() > 0) {
                            for (int j = 0; j < jsonArray.size(); j++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(j);
                                // For data [{num:10,vip:1},{num:50,vip:2}] this gives mData
                                // [10,50] and mVip [1,2], which are passed to the adapter together
                                // with total_count.
                                mData.add(jsonObject1.getInteger("num"));
                                mVip.add(jsonObject1.getInteger("vip"));
                            }
                            VipLeverAdapter mVoteAdapter = new VipLeverAdapter(CityJianjieActivity.this, jsonObject.getInteger("total_count"), mData, mVip);
                            main_vote_list.setAdapter(mVoteAdapter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {

                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                vipBean = JSON.parseObject(responseData);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this activity to be recreated, so the capture URI is saved for
        // onActivityResult.
        outState.putParcelable("mOutput", mOutput);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture URI before onActivityResult runs after recreation.
        mOutput = savedInstanceState.getParcelable("mOutput");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
