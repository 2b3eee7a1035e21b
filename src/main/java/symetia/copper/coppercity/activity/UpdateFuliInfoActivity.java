/*
 * Collects a form made of an account name, up to five screenshots and, when Bimp.Chongzhi_flag is
 * not "0", an amount, then uploads it as JSON with base64 images. Form values and picked images
 * live in static Bimp fields, so they persist while other screens such as the picker and
 * PhotoActivity are open, and they are restored when flag_show is "2"; exitHint wipes them.
 * GridAdapter decodes the paths in Bimp.mDrr on a background thread into Bimp.mBmps and posts grid
 * refreshes back to the UI thread. Each network callback first parses the raw reply into a field
 * in parseNetworkResponse, and onResponse then reads that field to decide the outcome.
 */
package symetia.copper.coppercity.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.tools.FileUtils;
import symetia.copper.coppercity.tools.MyPopupWindow;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.ChatPopuDialog;
import symetia.copper.coppercity.view.GridViewNoRoll;

import io.vov.vitamio.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateFuliInfoActivity extends BaseActivity {

    private GridViewNoRoll mGridView;
    private GridAdapter mAdapter;
    private TextView tx_name, tx_tijiao;
    private EditText ed_zhangho, ed_chongzhi_jiner;
    private Integer ID;
    /**
     * Amount text as it was just before the latest edit; onTextChanged writes it back to undo an
     * edit that breaks the amount format.
     */
    String etTemp;
    private LinearLayout ll_jiner;
    /**
     * Whole parsed reply of the form upload, written by MethodCallBack.parseNetworkResponse and
     * read by its onResponse; null when the body was empty or could not be parsed.
     */
    JSONObject updateBean;
    private String com_name;
    private ProgressDialog dialog;
    /**
     * Whole parsed reply of the contact request, shared between
     * qqMethodCallBack.parseNetworkResponse and its onResponse in the same way as updateBean.
     */
    JSONObject qqBean;
    /**
     * Customer service numbers taken from the contact reply; getRademo picks one of them by index.
     */
    List<String> QQ = new ArrayList<>();
    /**
     * Local paths of the compressed image copies, rebuilt on every submit by sendInfo.
     */
    List<String> list;

    /**
     * Shown at the start of sendInfo and closed by MethodCallBack.onResponse; the Back key can
     * cancel it but touches outside it cannot.
     */
    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在上传...");
        dialog.show();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.update_info);
        // Registers the screen with LittleActivityManage, whose clear() is called when the form is
        // left or successfully sent.
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "提交表单", "在线客服");
        Intent intent = getIntent();
        com_name = intent.getStringExtra("com_name");
        // The title's right-hand text requests the customer service numbers; the number dialog
        // appears only after that reply arrives.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQQ();
            }
        });
        // The title's back arrow goes through exitHint, so the shared form state is wiped just as
        // with the system Back key.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHint();
            }
        });
    }

    /**
     * Fills the name view from com_name, which initView reads from the intent, so initView has to
     * run first.
     */
    @Override
    void initData() {

        tx_name = (TextView) findViewById(R.id.tx_name);

        tx_tijiao = (TextView) findViewById(R.id.tx_tijiao);

        mGridView = (GridViewNoRoll) findViewById(R.id.gv_gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ed_zhangho = (EditText) findViewById(R.id.ed_zhangho);

        ll_jiner = (LinearLayout) findViewById(R.id.ll_jiner);

        tx_name.setText(com_name);

        ed_chongzhi_jiner = (EditText) findViewById(R.id.ed_chongzhi_jiner);

        // Chongzhi_flag "0" hides the amount row and any other value shows it; submit only checks
        // the amount when the flag is "1".
        if (Bimp.Chongzhi_flag.equals("0")) {
            ll_jiner.setVisibility(View.GONE);
        } else {
            ll_jiner.setVisibility(View.VISIBLE);
        }

        // update starts background decoding of any paths already in Bimp.mDrr before the adapter
        // is attached to the grid.
        mAdapter = new GridAdapter(this);
        mAdapter.update();
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The cell after the last bitmap is the add button. The limit counts paths in mDrr
                // rather than decoded bitmaps, so five picked paths block adding even while some
                // are still decoding.
                if (position == Bimp.mBmps.size()) {
                    if (Bimp.mDrr.size() == 5) {
                        Toast.makeText(UpdateFuliInfoActivity.this, "最多只能添加5张", Toast.LENGTH_SHORT).show();
                    } else {
                        showPopupWindow();
                    }

                } else {
                    // Any other cell opens PhotoActivity with the cell index, which is also the
                    // index of that bitmap in Bimp.mBmps.
                    Intent intent = new Intent(UpdateFuliInfoActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        // A flag_show of "2" puts the values kept in Bimp by the text watchers back into the
        // fields and reapplies the amount row rule.
        if (getIntent().getStringExtra("flag_show").equals("2")) {
            if (Bimp.zhanghao != null) {
                ed_zhangho.setText(Bimp.zhanghao);
            }
            if (Bimp.zhanghao_gongsi != null) {
                tx_name.setText(Bimp.zhanghao_gongsi);
            }

            if (Bimp.Chongzhi_flag.equals("0")) {
                ll_jiner.setVisibility(View.GONE);
            } else {
                ll_jiner.setVisibility(View.VISIBLE);
            }

            if (Bimp.Chongzhi_jiner != null) {
                ed_chongzhi_jiner.setText(Bimp.Chongzhi_jiner);
            }
        }

        ed_zhangho.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into Bimp.zhanghao; the submit check and sendInfo read that
                // copy, not the field.
                Bimp.zhanghao = ed_zhangho.getText().toString();
            }
        });

        ed_chongzhi_jiner.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {

                // An emptied field stores null rather than an empty string, which the submit check
                // reports as a missing amount.
                if (ed_chongzhi_jiner.getText().toString().length()>0) {
                    Bimp.Chongzhi_jiner = ed_chongzhi_jiner.getText().toString();
                }else{
                    Bimp.Chongzhi_jiner = null;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Keeps the text before the change as the value to roll back to.
                etTemp = s.toString();
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String inputText = s.toString();

                // Format rules, traced: a leading "." becomes "0."; with a dot, more than 12
                // characters, a second dot, or more than two decimals roll back, so "12.345" (6 -
                // 1 - 2 = 3 decimals) returns to "12.34"; without a dot, a leading zero followed
                // by another digit ("05") or more than 9 digits rolls back. setText runs the
                // watcher again, and the restored text then passes.
                if (!TextUtils.isEmpty(inputText)) {
                    char[] inputTextArray = inputText.toCharArray();

                    int inputTextLength = inputTextArray.length;
                    if (inputText.contains(".")) {
                        if ('.' == inputTextArray[0]) {
                            ed_chongzhi_jiner.setText("0.");
                        } else if (inputTextLength - 12 > 0) {
                            ed_chongzhi_jiner.setText(etTemp);
                        } else if (inputText.indexOf(".") != inputText.lastIndexOf(".")) {
                            ed_chongzhi_jiner.setText(etTemp);
                        } else if (inputText.length() - 1 - inputText.indexOf(".") > 2) {
                            ed_chongzhi_jiner.setText(etTemp);
                        }
                    } else {
                        if ('0' == inputTextArray[0]) {
                            if (inputTextArray.length >= 2) {
                                if ('.' != inputTextArray[1]) {
                                    ed_chongzhi_jiner.setText(etTemp);
                                }
                            }
                        } else if (inputTextArray.length - 9 > 0) {
                            ed_chongzhi_jiner.setText(etTemp);
                        }
                    }
                }
            }
        });

        tx_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before any validation and re-enabled by mHandler five
                // seconds later whatever the outcome, so further taps in that window are ignored.
                tx_tijiao.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(1, 5000);
                if (TextUtils.isEmpty(Bimp.zhanghao)) {
                    Toast.makeText(UpdateFuliInfoActivity.this, "请填写注册账号", Toast.LENGTH_SHORT).show();
                } else if (Bimp.mBmps.size() == 0) {
                    Toast.makeText(UpdateFuliInfoActivity.this, "请上传截图", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("defrgthy", Bimp.Chongzhi_jiner + "");
                    // Amount checks run only when Chongzhi_flag is "1". The length limit counts
                    // characters, so "123456.78" passes while "1234567.89" is refused, and "0."
                    // parses to zero and is refused too.
                    if (Bimp.Chongzhi_flag.equals("1")) {
                        if (Bimp.Chongzhi_jiner == null) {
                            Toast.makeText(UpdateFuliInfoActivity.this, "请填写投资金额", Toast.LENGTH_SHORT).show();
                        } else if (Double.valueOf(Bimp.Chongzhi_jiner) == 0) {
                            Toast.makeText(UpdateFuliInfoActivity.this, "投资金额不能为0", Toast.LENGTH_SHORT).show();
                        } else if (Double.valueOf(Bimp.Chongzhi_jiner) < 0) {
                            Toast.makeText(UpdateFuliInfoActivity.this, "投资金额有误", Toast.LENGTH_SHORT).show();
                        } else if (Bimp.Chongzhi_jiner.length() > 9) {
                            Toast.makeText(UpdateFuliInfoActivity.this, "投资金额过大", Toast.LENGTH_SHORT).show();
                        } else {
                            sendInfo();
                        }
                    } else {
                        sendInfo();
                    }
                }
            }
        });
    }

    /**
     * Offers a single choice; picking it stores is_up_fuli_info as "1" in SharedPreferences before
     * starting TestPicActivity, and onRestart loads any new paths in Bimp.mDrr when this screen
     * comes back.
     */
    private void showPopupWindow() {
        MyPopupWindow popupWindow = new MyPopupWindow(this);
        String[] str = {"从相册中选择"};
        popupWindow.showPopupWindowForFoot(str, new MyPopupWindow.Callback() {

            @Override
            public void callback(String s, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(UpdateFuliInfoActivity.this, TestPicActivity.class);
                        SharedPreferences.getInstance().putString("is_up_fuli_info", "1");
                        startActivity(intent);
                        break;
                }

            }
        });
    }

    public static String mImagePath;

    /**
     * Deletes the saved copies through FileUtils.deleteDir and resets each Bimp field this screen
     * fills, mMax to 0 and id to -1, so the next form starts empty; then clears
     * LittleActivityManage and finishes.
     */
    private void exitHint() {
        FileUtils.deleteDir();
        Bimp.mBmps.clear();
        Bimp.mDrr.clear();
        Bimp.mMax = 0;
        Bimp.zhanghao = null;
        Bimp.zhanghao_gongsi = null;
        Bimp.Chongzhi_flag = null;
        Bimp.Chongzhi_jiner = null;
        Bimp.id = -1;
        LittleActivityManage.clear();
        finish();
    }

    // Re-enables the submit button after the delayed message
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tx_tijiao.setEnabled(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super finishes the screen first; exitHint then wipes the shared state and calls finish
        // again.
        super.onBackPressed();
        exitHint();
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {

            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);

            }
        }
        return path;
    }

    /**
     * Shows one cell per decoded bitmap in Bimp.mBmps plus a trailing add cell, so getCount is the
     * bitmap count plus one and an empty list shows only the add cell. Its handler is created
     * along with the adapter in initData, which lets the loader thread get notifyDataSetChanged
     * run on that thread.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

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
            return Bimp.mBmps.size() + 1;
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
         * Reuses inflated cells through the ViewHolder tag; the last position gets the add icon
         * decoded from resources, any other position the bitmap at that index.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == Bimp.mBmps.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(UpdateFuliInfoActivity.this.getResources(), R.mipmap.icon_addpic_unfocused));
            } else {
                holder.image.setImageBitmap(Bimp.mBmps.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
        /**
         * Message 1 refreshes the grid; the loader sends it after each decoded image and once more
         * when it finishes.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        UpdateFuliInfoActivity.this.mAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Loads the selected images one by one in the background and refreshes the grid
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // The Bimp.class lock keeps two loaders, for example one from initData and one
                    // from onRestart, from decoding the same index at once. mMax counts the paths
                    // already decoded, so each run resumes where the last stopped: with three
                    // paths and mMax 1, indexes 1 and 2 are decoded, mMax reaches 3 and the loop
                    // ends.
                    synchronized (Bimp.class) {
                    while (true) {
                        // Equal counts mean nothing is left to decode, so a final refresh is
                        // posted before leaving; with no paths and mMax 0 this happens on the
                        // first pass.
                        if (Bimp.mMax == Bimp.mDrr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        }
                        // Reached only when mMax differs from the size; an empty path list then
                        // ends the thread without posting a refresh.
                        if (Bimp.mDrr.size() == 0) {
                            return;
                        }
                        try {
                            String path = Bimp.mDrr.get(Bimp.mMax);
                            Bitmap bm = Bimp.revitionImageSize(path);

                            Bimp.mBmps.add(bm);

                            // Base name between the last "/" and the last ".", for example
                            // "/a/b/shot.jpg" gives "shot", so each path needs a "." after its
                            // last "/". The copy is saved under this name, and sendInfo reads it
                            // back by the same name.
                            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            FileUtils.saveBitmap(bm, "" + newStr);
                            // mMax advances only on success; after an IOException the index stays
                            // put and the removed path's slot is taken by the next one.
                            Bimp.mMax += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable picture is dropped, so the others still load.
                            Bimp.mDrr.remove(Bimp.mMax);
                        }
                    }
                    }
                }
            }).start();
        }
    }


    @Override
    protected void onRestart() {
        // Resumes decoding of any paths in Bimp.mDrr beyond mMax, then lets the base class restart
        // the screen.
        mAdapter.update();
        super.onRestart();
    }

    /**
     * Builds one image object per path in Bimp.mDrr, each with file_name "fuli.png" and the saved
     * copy re-encoded by StringExchangeBitmap at quality 80, then the form object, and posts it
     * through LazyRequest.requestukAesPhoto.
     */
    private void sendInfo() {
        initDialog();
        list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < Bimp.mDrr.size(); i++) {
            String Str = Bimp.mDrr.get(i).substring(
                    Bimp.mDrr.get(i).lastIndexOf("/") + 1,
                    Bimp.mDrr.get(i).lastIndexOf("."));
            // The copy is read from FileUtils.SDPATH with a ".JPEG" suffix, so the loader must
            // already have saved every image; list and mDrr stay index-paired because each pass
            // adds exactly one entry.
            list.add(FileUtils.SDPATH + Str + ".JPEG");
            org.json.JSONObject params1 = new org.json.JSONObject();
            try {
                params1.put("file_name", "fuli.png");
                params1.put("base64_code", StringExchangeBitmap.bitmaptoString(BitmapFactory.decodeFile(list.get(i)), 80));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(params1);
        }

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("platform_name", Bimp.zhanghao_gongsi);
            paramsContent.put("account", Bimp.zhanghao);
            paramsContent.put("activity_id", Bimp.id);
            // amount is sent only when Chongzhi_flag is "1", matching the submit check; the other
            // keys are always present.
            if (Bimp.Chongzhi_flag.equals("1")) {
                paramsContent.put("amount", Bimp.Chongzhi_jiner);
            }
            paramsContent.put("image_action", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to MethodCallBack, whose onResponse closes the progress dialog shown
        // above.
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.app-backend.example/api/fuli/form", false, new MethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Handles the form upload reply. parseNetworkResponse stores the raw JSON in updateBean, and
     * onResponse then reads the body string inside updateBean and does not use its result
     * argument.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);

        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {

            // Only a reply whose is_encrypt is false is handled. If updateBean is null the flag
            // reads false, the getString call throws, and the catch closes the dialog and shows
            // the failure toast.
            boolean is_encrypt = updateBean != null && updateBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    com.alibaba.fastjson.JSONObject jsonObject_body = JSON.parseObject(updateBean.getString("body"));
                    // On success the shared form state is wiped and FuliTijiaoSucActivity is
                    // opened; error_code "05" goes to TuiChuUtils.sendTuchu, and any other failure
                    // shows the server's msg.
                    if (jsonObject_body.getBoolean("success")) {
                        exitHint();
                        Toast.makeText(UpdateFuliInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UpdateFuliInfoActivity.this, FuliTijiaoSucActivity.class);
                        startActivity(intent);
                        LittleActivityManage.clear();
                        finish();
                    } else {
                        if (jsonObject_body.getString("error_code").equals("05")) {
                            new TuiChuUtils(UpdateFuliInfoActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(UpdateFuliInfoActivity.this, jsonObject_body.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(UpdateFuliInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Reset first so a failed parse leaves null rather than the previous reply.
            updateBean = null;
            try {
                String responseData = response.body().string();
                // An empty body returns null without storing anything, so updateBean stays
                // null.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                updateBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

    }

    /**
     * Sends an empty request object; the numbers arrive through qqMethodCallBack, which then opens
     * the number dialog.
     */
    private void getQQ() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.app-backend.example/api/version/customer_info", false, new qqMethodCallBack<>(RequestInfo.class), this);

    }

    // Shows a randomly chosen customer service QQ number
    public void getRademo(int max) {

        // nextInt(max) already lies in 0..max-1, and with min 0 the modulo by max + 1 and the
        // added 0 leave it unchanged: max 3 yields 0, 1 or 2, each a valid index into QQ. max must
        // be positive, as Random.nextInt requires.
        int min = 0;
        Random random = new Random();

        int s = random.nextInt(max) % (max - min + 1) + min;
        ChatPopuDialog chatPopuDialog = new ChatPopuDialog(this, QQ.get(s), "");
        // The popup is anchored at the bottom centre of the ll_linear view.
        chatPopuDialog.showAtLocation((View) findViewById(R.id.ll_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same two-step pattern as MethodCallBack, with qqBean as the shared field; the body's data
     * holds a business_qq array whose entries are appended to QQ as strings.
     */
    public class qqMethodCallBack<T> extends JsonCallback<T> {

        public qqMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {
            boolean is_encrypt = qqBean != null && qqBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    com.alibaba.fastjson.JSONObject jsonObject_body = JSON.parseObject(qqBean.getString("body"));
                    if (jsonObject_body.getBoolean("success")) {
                        com.alibaba.fastjson.JSONObject jsonObject_data = JSON.parseObject(jsonObject_body.getString("data"));
                        com.alibaba.fastjson.JSONArray qq_json = JSON.parseArray(jsonObject_data.getString("business_qq"));
                        for (int i = 0; i < qq_json.size(); i++) {
                            QQ.add(qq_json.get(i).toString());
                        }
                        // The random pick is drawn over the whole QQ list.
                        getRademo(QQ.size());
                    } else {
                        if (jsonObject_body.getString("error_code").equals("05")) {
                            new TuiChuUtils(UpdateFuliInfoActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(UpdateFuliInfoActivity.this, jsonObject_body.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first so an empty or unparseable body leaves qqBean null; onResponse then
            // treats it as unencrypted, its getString call throws into the catch, and the catch
            // only logs.
            qqBean = null;
            try {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                qqBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

    }
}
