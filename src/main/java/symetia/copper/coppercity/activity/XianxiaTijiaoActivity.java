/*
 * Collects an offline bank transfer record (target bank, amount, optional trade number and receipt
 * pictures) and uploads it as one JSON request. Form values and picture lists live in static Bimp
 * fields: text watchers and onActivityResult write them, and initData reads them back when the
 * flag_show extra is "2". GridAdapter.loading decodes pending paths from Bimp.mDrr on a worker
 * thread into Bimp.mBmps, advancing Bimp.mMax and posting grid refreshes. sendInfo reads the saved
 * copies back by file name for upload. exitHint resets that shared state when the screen is left
 * through the back paths or after a successful upload.
 */
package symetia.copper.coppercity.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.tools.FileUtils;
import symetia.copper.coppercity.tools.MyPopupWindow;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.ChatPopuDialog;
import symetia.copper.coppercity.view.GridViewNoRoll;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交线下转账记录
 */

public class XianxiaTijiaoActivity extends BaseActivity {
    private GridViewNoRoll mGridView;
    private GridAdapter mAdapter;
    private EditText ed_money, ed_sn;
    private TextView tx_tijiao, tx_bank;

    /**
     * Request code for photo(); onActivityResult matches it through the literal 0.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Path of the most recent camera result, rebuilt in onActivityResult from mImageFileName.
     */
    public static String mImagePath;
    /**
     * Set by photo() before the camera starts and read again in onActivityResult, so both must run
     * on the same activity instance for the path to match.
     */
    private String mImageFileName;
    /**
     * Filled from the bank chooser's result extras and copied straight into Bimp.bank_name and
     * Bimp.bank_num.
     */
    private String BANK_NAME, BANK_NUM;

    //待上传图片的本地路径
    List<String> list;
    /**
     * Customer contact entries from the customer-info response, appended on each successful
     * response; getRademo picks from the whole list.
     */
    List<String> QQ = new ArrayList<>();
    /**
     * Raw response JSON stored by MethodCallBack.parseNetworkResponse and read afterwards by its
     * onResponse.
     */
    JSONObject updateBean;
    /**
     * Raw response JSON shared between qqMethodCallBack.parseNetworkResponse and its onResponse,
     * in the same way as updateBean.
     */
    JSONObject qqBean;

    @Override
    protected void initView() {
        setContentView(R.layout.xianxia_tijiao);
        BaseTitleother.setTitle(XianxiaTijiaoActivity.this, true, " 提交转账记录", "客服");
        LittleActivityManage.add(XianxiaTijiaoActivity.this);
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back arrow goes through exitHint, so leaving this way also wipes the
                // static form state.
                exitHint();
            }
        });
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQQ();
            }
        });
    }

    /**
     * Resets every static Bimp value this screen uses. Saved files, bitmap and path lists, decode
     * counter, trade and card numbers are cleared, and the two placeholder strings that the submit
     * checks treat as "not filled" are restored. mMax returns to 0 together with the lists, so a
     * later loading call starts decoding from the first path.
     */
    private void exitHint() {
        FileUtils.deleteDir();
        Bimp.mBmps.clear();
        Bimp.mDrr.clear();
        Bimp.mMax = 0;
        Bimp.bank_sn = null;
        Bimp.bank_num = null;
        // These two placeholder texts act as sentinels; the submit handler compares against them
        // to detect an untouched field.
        Bimp.bank_cash = "输入转账金额";
        Bimp.bank_name = "选择银行";
        LittleActivityManage.clear();
        finish();


    }

    @Override
    public void onBackPressed() {
        // The superclass pops the screen first, then exitHint clears the shared Bimp state.
        super.onBackPressed();
        exitHint();
    }

    @Override
    void initData() {
        mGridView = (GridViewNoRoll) findViewById(R.id.gv_gridview);
        tx_tijiao = (TextView) findViewById(R.id.tx_tijiao);
        tx_bank = (TextView) findViewById(R.id.tx_bank);
        // A fully transparent selector hides the default highlight when a tile is pressed.
        mGridView.setSelector(new ColorDrawable(0));
        ed_money = (EditText) findViewById(R.id.ed_money);
        ed_sn = (EditText) findViewById(R.id.ed_sn);
        //对grid进行设置
        mAdapter = new GridAdapter(this);
        // Starts decoding any paths already queued in Bimp.mDrr, so pictures reappear when the
        // screen is reopened with earlier state.
        mAdapter.update();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid always ends with one add tile at index mBmps.size(). With 2 pictures,
                // tiles 0 and 1 open PhotoActivity with their index as "ID", and tile 2 adds a
                // picture.
                if (position == Bimp.mBmps.size()) {
                    //添加照片
                    if (Bimp.mDrr.size() == 3) {
                        Toast.makeText(XianxiaTijiaoActivity.this, "最多只能添加3张", Toast.LENGTH_SHORT).show();
                    } else {
                        showPopupWindow();
                    }
                } else {
                    //点击查看照片
                    Intent intent = new Intent(XianxiaTijiaoActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        tx_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("defrgrt", Bimp.bank_cash + "");
                // Checks run in order (bank chosen, amount present, amount value, at least one
                // picture); the first failing check shows a toast and stops the submit.
                if (Bimp.bank_name.equals("选择银行")) {
                    Toast.makeText(XianxiaTijiaoActivity.this, "请选择转入银行", Toast.LENGTH_SHORT).show();
                } else if (Bimp.bank_cash.equals("输入转账金额") || TextUtils.isEmpty(Bimp.bank_cash)) {
                    Toast.makeText(XianxiaTijiaoActivity.this, "输入转账金额", Toast.LENGTH_SHORT).show();
                } else if (Float.valueOf(Bimp.bank_cash) < 1001) {
                    Toast.makeText(XianxiaTijiaoActivity.this, "请输入金额大于1000元", Toast.LENGTH_SHORT).show();
                } else if (Bimp.mBmps.size() == 0) {
                    Toast.makeText(XianxiaTijiaoActivity.this, "请上传交易凭证截图", Toast.LENGTH_SHORT).show();
                } else {
                    sendInfo();
                }
            }
        });
        tx_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianxiaTijiaoActivity.this, XianxiaChooseBankActivity.class);
                // The chooser's answer is recognised by result code 100 in onActivityResult; the
                // request code 10 is not checked there.
                startActivityForResult(intent, 10);
            }
        });
        ed_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the field into Bimp.bank_cash, which the submit checks and sendInfo
                // read. Clearing the field leaves "", which the TextUtils.isEmpty check catches.
                Bimp.bank_cash = ed_money.getText().toString();
            }
        });
        // Restores earlier input only when launched with flag_show "2". The amount watcher is
        // already attached, so setText writes the same value back into Bimp.bank_cash. The
        // trade-number watcher is attached after this block, so restoring ed_sn does not fire it.
        if (getIntent().getStringExtra("flag_show").equals("2")) {
            if (Bimp.bank_name != null) {
                tx_bank.setText(Bimp.bank_name);
            }
            // The placeholder means no amount was typed, so the field is left showing its hint.
            if (!Bimp.bank_cash.equals("输入转账金额")) {
                ed_money.setText(Bimp.bank_cash);
            }
            if (Bimp.bank_sn != null) {
                ed_sn.setText(Bimp.bank_sn);
            }
        }


        ed_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Bimp.bank_sn stays null until the field is first edited; sendInfo then sends an
                // empty trade_sn.
                Bimp.bank_sn = ed_sn.getText().toString();
            }
        });
    }

    /**
     * Offers a single option; position 0 opens TestPicActivity to pick pictures, and any other
     * position does nothing.
     */
    private void showPopupWindow() {
        final MyPopupWindow popupWindow = new MyPopupWindow(this);
        String[] items = {"从相册中选择"};
        popupWindow.showPopupWindowForFoot(items, new MyPopupWindow.Callback() {
            @Override
            public void callback(String text, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(XianxiaTijiaoActivity.this, TestPicActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /**
     * Builds a timestamped .jpg name and asks the camera to write to that file in the external
     * storage root. Nothing happens if external storage is not mounted. The result comes back
     * under TAKE_PICTURE.
     */
    public void photo() {
        mImageFileName = FileUtils.getFileNameForSystemTime(".jpg");
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent imageCaptureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory(), mImageFileName)));
            startActivityForResult(imageCaptureIntent, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the camera result, the same path is rebuilt from mImageFileName and queued in
        // Bimp.mDrr; decoding happens later in GridAdapter.loading.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (Bimp.mDrr.size() < 4 && resultCode == RESULT_OK) {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + mImageFileName);
                mImagePath = file.getPath();
                Bimp.mDrr.add(mImagePath);
            }
        }
        // The bank chooser reports through result code 100 whatever the request code was, with
        // extras bank_name and bank_num.
        if (resultCode == 100) {
            BANK_NAME = data.getStringExtra("bank_name");
            BANK_NUM = data.getStringExtra("bank_num");
            Bimp.bank_name = BANK_NAME;
            Bimp.bank_num = BANK_NUM;
            tx_bank.setText(BANK_NAME);
        }
    }


    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        private int selectedPosition = -1;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // One extra slot for the add tile. For example, 2 bitmaps give a count of 3.
            return (Bimp.mBmps.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * GridView Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a tile only when no recycled view is offered, and keeps its ImageView in a
            // tag to avoid repeated lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position just past the last bitmap is the add tile, drawn from the unfocused
            // add-picture icon.
            if (position == Bimp.mBmps.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_addpic_unfocused));
            } else {
                holder.image.setImageBitmap(Bimp.mBmps.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * A Handler made with the no-argument constructor is bound to the looper of the thread
         * that builds the adapter. notifyDataSetChanged therefore runs there rather than on the
         * decoding thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes queued paths one by one on a new thread, where Bimp.mMax is the index of the
         * next undecoded path. For example, with 2 paths and mMax 0: path 0 is decoded, added and
         * saved, and mMax becomes 1. Path 1 follows and mMax becomes 2. mMax then equals
         * mDrr.size(), so a final refresh is sent and the loop ends.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // Locking on Bimp.class keeps overlapping calls, such as one from initData and
                    // one from onRestart, from decoding the same index twice.
                    synchronized (Bimp.class) {
                    while (true) {
                        // The end condition also covers an empty queue: with no paths and mMax 0,
                        // only one refresh is sent.
                        if (Bimp.mMax == Bimp.mDrr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                if (Bimp.mDrr.size() > 0) {
                                    String path = Bimp.mDrr.get(Bimp.mMax);
                                    Bitmap bm = Bimp.revitionImageSize(path);
                                    Bimp.mBmps.add(bm);
                                    // Takes the file name without folder or extension. For
                                    // example, ".../DCIM/img_01.jpg" gives "img_01".
                                    String newStr = path.substring(
                                            path.lastIndexOf("/") + 1,
                                            path.lastIndexOf("."));
                                    // Saves the decoded copy under that base name; sendInfo later
                                    // rebuilds the same name to find it.
                                    FileUtils.saveBitmap(bm, "" + newStr);
                                    Bimp.mMax += 1;
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                } else {
                                    // Reached when the path list is empty but mMax is not 0; the
                                    // loop stops without a refresh.
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Skip an unreadable picture while keeping mBmps aligned with mDrr.
                                if (Bimp.mBmps.size() > Bimp.mMax) {
                                    Bimp.mMax += 1;
                                } else {
                                    Bimp.mDrr.remove(Bimp.mMax);
                                }
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds one JSON entry per queued path from the saved copy of that picture, adds amount, card
     * number and trade number, and posts everything through LazyRequest with a progress dialog.
     */
    private void sendInfo() {
        list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < Bimp.mDrr.size(); i++) {
            // Same base-name rule as loading. "img_01.jpg" maps to FileUtils.SDPATH +
            // "img_01.JPEG".
            String Str = Bimp.mDrr.get(i).substring(Bimp.mDrr.get(i).lastIndexOf("/") + 1, Bimp.mDrr.get(i).lastIndexOf("."));
            list.add(FileUtils.SDPATH + Str + ".JPEG");

            org.json.JSONObject params1 = new org.json.JSONObject();
            try {
                // Every entry carries the same fixed file name; only base64_code differs, built
                // from the saved copy through StringExchangeBitmap.bitmaptoString.
                params1.put("file_name", "pay.png");
                params1.put("base64_code", StringExchangeBitmap.bitmaptoString(BitmapFactory.decodeFile(list.get(i)), 40));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(params1);
        }
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("amount", Bimp.bank_cash);
            paramsContent.put("bank_no", Bimp.bank_num);
            // A trade number that was never typed is sent as an empty string.
            if (Bimp.bank_sn != null) {
                paramsContent.put("trade_sn", Bimp.bank_sn);
            } else {
                paramsContent.put("trade_sn", "");
            }

            paramsContent.put("image_action", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAesPhoto(paramsContent,
                "https://www.service.example/api/offline/apply", false,
                new MethodCallBack<RequestInfo>(XianxiaTijiaoActivity.this, RequestInfo.class), XianxiaTijiaoActivity.this);
    }

    @Override
    protected void onRestart() {
        // Reloads the grid when returning from another screen, so paths added to Bimp.mDrr
        // meanwhile are decoded and shown.
        mAdapter.update();
        super.onRestart();
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }


    /**
     * Progress-dialog callback for the upload. parseNetworkResponse reads the body into
     * updateBean, and onResponse then acts on that stored JSON.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(XianxiaTijiaoActivity.this, clazz, "正在上传...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only responses marked unencrypted are handled; anything else produces no reaction
            // here.
            if (!updateBean.getBoolean("is_encrypt")) {

                // 正常回调
                try {
                    JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));
                    // On success the form state is reset, the success screen is opened, and
                    // managed activities are cleared before this one finishes.
                    if (jsonObject.getBoolean("success")) {

                        exitHint();
                        Intent intent = new Intent(XianxiaTijiaoActivity.this, XianXiaSucActivity.class);
                        XianxiaTijiaoActivity.this.startActivity(intent);
                        LittleActivityManage.clear();
                        finish();

                    } else {
                        // Error code "05" is handed to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg text.
                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(XianxiaTijiaoActivity.this);
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(XianxiaTijiaoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // The body is read here and parsed into updateBean for onResponse. An empty body
                // returns null and leaves updateBean as it was.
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

    /**
     * Sends an empty parameter object; qqMethodCallBack handles the reply.
     */
    private void getQQ() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        LazyRequest.requestukAes(paramsContent,
                "https://www.service.example/api/version/customer_info", false,
                new qqMethodCallBack<RequestInfo>(RequestInfo.class), XianxiaTijiaoActivity.this);

    }

    public class qqMethodCallBack<T> extends JsonCallback<T> {

        public qqMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!qqBean.getBoolean("is_encrypt")) {

                // 正常回调
                try {
                    JSONObject jsonObject = JSON.parseObject(qqBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {


                        // "data" holds a JSON string whose "qq" member is an array; each element
                        // is added to QQ as a string.
                        com.alibaba.fastjson.JSONArray jsonArrayQQ = JSON.parseArray(JSON.parseObject(jsonObject.getString("data")).getString("qq"));

                        for (int i = 0; i < jsonArrayQQ.size(); i++) {

                            QQ.add(jsonArrayQQ.get(i).toString());
                        }
                        getRademo(QQ.size());
                    } else {
                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(XianxiaTijiaoActivity.this);
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(XianxiaTijiaoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }

                qqBean = JSON.parseObject(body);

            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    public void getRademo(int max) {//随机选取一个客服QQ并弹出,参数是随机数范围
        int min = 0;// 随机数的最小值
        Random random = new Random();
        // With max 3, nextInt gives 0 to 2. The modulo by 4 leaves it unchanged and adding 0 keeps
        // it, so the index is 0, 1 or 2.
        int res = (random.nextInt(max) % (max - min + 1) + min);
        ChatPopuDialog chatPopuDialog = new ChatPopuDialog(XianxiaTijiaoActivity.this, QQ.get(res), "");
        // The dialog is anchored at the bottom centre of the base_info_ii view.
        chatPopuDialog.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

}
