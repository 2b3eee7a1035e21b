/*
 * Shows how a chengchi's current level compares with its next level, and lets the user ask the
 * server for an upgrade. initView sets the layout and the title bar, and initData binds the views,
 * reads chengchi_id from the Intent and calls shenji to request the page data. getMethodCallBack
 * keeps the raw reply in shenjiBean while it is parsed, then onResponse fills the texts and level
 * badges and starts background threads. Those threads step each ProgressBar forward through
 * handler. The finish button calls updateCity, and a successful MethodCallBack calls shenji again
 * with the stored chengchi_id so the page reloads.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Extends BaseActivity, which is expected to call initView and initData; the two network callbacks
 * are inner classes so they can write this activity's views and fields.
 */
public class ShenjiActivity extends BaseActivity{

    /**
     * The head, badge and name views come in pairs: the plain ones show current_level data and the
     * ones with next in their name sit beside them.
     */
    private ImageView city_head,city_dengji;
    private TextView tx_city_name;
    private ImageView city_next_head,city_next_dengji;
    private TextView tx_city_next_name;
    /**
     * progess_left and progess_right are both stepped by what=1 messages, so they always show the
     * same progress, each against its own level's user_max_nums.
     */
    private ProgressBar progess_left,progess_right;
    private ProgressBar pro_shouyi,pro_next_shouyi;
    private ProgressBar pro_rongyu,pro_next_rongyu;
    /**
     * The tongpai, peo and fan comparison bars take their maximum from the next level's value and
     * are stepped up toward the current level's value, so a full bar means the current value has
     * reached the next level's.
     */
    private ProgressBar pro_duibi_tongpai,pro_duibi_peo,pro_duibi_fan,pro_duibi_gon;
    private TextView tx_next_num,tx_num;
    private TextView tx_next_shoyi,tx_shoyi;
    private TextView tx_next_rongyu,tx_rongyu;
    private TextView tx_curent_tongban,tx_next_tongban;
    private TextView tx_curent_people,tx_next_people;
    private TextView tx_curent_fan,tx_next_fan;
    private TextView tx_next_gong,tx_curent_gong;

    /**
     * Tapping this view sends the upgrade request; it is enabled or disabled from the current
     * level's is_upgrade flag.
     */
    private TextView tx_shenji_finish;
    /**
     * Holds current_level.is_upgrade from the latest page response; 0 turns the finish button off,
     * and any other number turns it on.
     */
    private int is_up_lerver;
    @Override
    protected void initView() {
        // The views that data() later finds with findViewById come from this layout, so it has to
        // be set before they are looked up.
        setContentView(R.layout.shenji);
        BaseTitleother.setTitle(ShenjiActivity.this,true,"城池升级","规则");
        // other_title is a static field of BaseTitleother, read here only after setTitle has been
        // called for this activity.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ShenjiActivity.this, ShenjiExplanActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {
            // Views are bound first, so they exist by the time a response callback or a button tap
            // writes to them.
            data();
         // Stored in the field as well as passed on, so MethodCallBack can reload the same
         // chengchi after an upgrade; a missing extra gives -1, which is sent to the server as is.
         chengchi_id = getIntent().getIntExtra("chengchi_id",-1);
            shenji(chengchi_id);

    }

    private void data() {
        city_head = findViewById(R.id.city_head);
        city_dengji = findViewById(R.id.city_dengji);
        tx_city_name = findViewById(R.id.tx_city_name);
        city_next_head = findViewById(R.id.city_next_head);
        city_next_dengji = findViewById(R.id.city_next_dengji);
        tx_city_next_name = findViewById(R.id.tx_city_next_name);
        progess_left = findViewById(R.id.progess_left);
        progess_right = findViewById(R.id.progess_right);
        pro_shouyi = findViewById(R.id.pro_shouyi);
        pro_next_shouyi = findViewById(R.id.pro_next_shouyi);
        pro_rongyu = findViewById(R.id.pro_rongyu);
        pro_next_rongyu = findViewById(R.id.pro_next_rongyu);
        pro_duibi_tongpai = findViewById(R.id.pro_duibi_tongpai);
        pro_duibi_peo = findViewById(R.id.pro_duibi_peo);
        pro_duibi_fan = findViewById(R.id.pro_duibi_fan);
        pro_duibi_gon = findViewById(R.id.pro_duibi_gon);
        tx_next_num = findViewById(R.id.tx_next_num);
        tx_num = findViewById(R.id.tx_num);
        tx_next_shoyi = findViewById(R.id.tx_next_shoyi);
        tx_shoyi = findViewById(R.id.tx_shoyi);
        tx_next_rongyu = findViewById(R.id.tx_next_rongyu);
        tx_rongyu = findViewById(R.id.tx_rongyu);
        tx_curent_tongban = findViewById(R.id.tx_curent_tongban);
        tx_next_tongban = findViewById(R.id.tx_next_tongban);
        tx_curent_people = findViewById(R.id.tx_curent_people);
        tx_next_people = findViewById(R.id.tx_next_people);
        tx_curent_fan = findViewById(R.id.tx_curent_fan);
        tx_next_fan = findViewById(R.id.tx_next_fan);
        tx_curent_gong = findViewById(R.id.tx_curent_gong);
        tx_next_gong = findViewById(R.id.tx_next_gong);
        tx_shenji_finish = findViewById(R.id.tx_shenji_finish);
        // The listener only sends the request; the button's enabled state, set in the page
        // callback, decides whether taps get through.
        tx_shenji_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCity();
            }
        });
    }

        /**
         * The whole page reply parsed by fastjson, written in
         * getMethodCallBack.parseNetworkResponse and read in its onResponse. An empty body or a
         * parse failure leaves the previous value in place.
         */
        JSONObject shenjiBean;

    /**
     * Set once in initData and reused by every later reload.
     */
    private int chengchi_id;

    /**
     * Sends {"chengchi_id": id} through LazyRequest.requestukAes with a loading dialog. The same
     * method serves both the first load and the refresh after an upgrade.
     */
    private void shenji(int chengchi_id ) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives in getMethodCallBack, which fills every view on the page.
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/upgrade_page",
                false,
                new getMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * Kept as a field because the animation threads read it inside their loop conditions; each new
     * response replaces it, so a thread still running from an earlier load reads the newest
     * object.
     */
    JSONObject jsonObjectCurent;
    /**
     * A DialogCallback that shows the loading message while the request runs and keeps the decoded
     * JSON in shenjiBean for onResponse.
     */
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity,Class<T> clazz) {
            super(activity,clazz, "正在加载...");
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the body text so it can be parsed into shenjiBean before the superclass
                // builds the typed result.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                // Exceptions here are swallowed, so onResponse decides what to do only from
                // whether shenjiBean is set.
                shenjiBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }

            // The typed result reaches onResponse as t, but onResponse reads shenjiBean instead of
            // t.
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // Only replies whose is_encrypt is false are handled; any other reply leaves the page
            // unchanged.
            if (shenjiBean != null && !shenjiBean.getBoolean("is_encrypt")) {
                try {

                    // The envelope's body field is itself a JSON string holding success, msg and
                    // data, so it is parsed a second time.
                    JSONObject jsonObject = JSON.parseObject(shenjiBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(ShenjiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {

                        // data is parsed again to get two nested objects, current_level and next,
                        // which carry the same keys, one for each level.
                        JSONObject jsonObjectdata = JSON.parseObject(jsonObject.getString("data"));
                        jsonObjectCurent = JSON.parseObject(jsonObjectdata.getString("current_level"));
                        ImageManager.getInstance().loadCircleImage(ShenjiActivity.this, jsonObjectCurent.getString("logo"), city_head);

                        // Levels 1 to 5 choose city_dengji_01 to 05; any other value leaves
                        // whatever image the badge already had.
                        if (jsonObjectCurent.getInteger("level")==1){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_01, city_dengji);
                        }   else if (jsonObjectCurent.getInteger("level")==2){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_02, city_dengji);
                        }   else if (jsonObjectCurent.getInteger("level")==3){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_03, city_dengji);
                        }   else if (jsonObjectCurent.getInteger("level")==4){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_04, city_dengji);
                        } else if (jsonObjectCurent.getInteger("level")==5){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_05, city_dengji);
                        }


                        tx_city_name.setText(jsonObjectCurent.getString("name"));

                        final JSONObject jsonObjectNext = JSON.parseObject(jsonObjectdata.getString("next"));

                        ImageManager.getInstance().loadCircleImage(ShenjiActivity.this, jsonObjectCurent.getString("logo"), city_next_head);
                        if (jsonObjectNext.getInteger("level")==1){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_01, city_next_dengji);
                        }   else if (jsonObjectNext.getInteger("level")==2){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_02, city_next_dengji);
                        }   else if (jsonObjectNext.getInteger("level")==3){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_03, city_next_dengji);
                        }   else if (jsonObjectNext.getInteger("level")==4){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_04, city_next_dengji);
                        } else if (jsonObjectNext.getInteger("level")==5){
                            ImageManager.getInstance().loadResImage(ShenjiActivity.this, R.mipmap.city_dengji_05, city_next_dengji);
                        }


                        tx_city_next_name.setText(jsonObjectCurent.getString("name"));

                        // Each of the two user bars is scaled to its own level's user_max_nums.
                        // For example, with 50 and 100 and user_nums 40, the what=1 steps fill the
                        // left bar 80% and the right bar 40%.
                        progess_right.setMax(jsonObjectNext.getInteger("user_max_nums"));
                        progess_left.setMax(jsonObjectCurent.getInteger("user_max_nums"));
                        tx_num.setText(""+jsonObjectCurent.getInteger("user_nums"));
                        tx_next_num.setText(""+jsonObjectCurent.getInteger("user_nums"));
                        // user_profit arrives as an integer scaled by 100, so 1250 is shown as
                        // 12.5.
                        float user_profit = (float)(jsonObjectCurent.getInteger("user_profit"))/100;
                        float user_profit_next = (float)(jsonObjectNext.getInteger("user_profit"))/100;
                        tx_shoyi.setText(""+user_profit);
                        tx_next_shoyi.setText(""+user_profit_next);
                        // Both profit bars have a maximum of 100 while their threads count up to
                        // the raw user_profit. ProgressBar clamps anything above its maximum, so
                        // with 1250 the bar is full once the count passes 100.
                        pro_shouyi.setMax(100);
                        pro_next_shouyi.setMax(100);
                        tx_rongyu.setText(""+jsonObjectCurent.getString("honor_multiple"));
                        tx_next_rongyu.setText(""+jsonObjectNext.getString("honor_multiple"));
                        // Each animation thread sends one message per step and sleeps 10 ms
                        // between them, so a target of 300 takes about three seconds to fill.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses <= so the last message carries user_nums itself, which
                                // makes user_nums + 1 messages in all; the limit is read again
                                // from jsonObjectCurent on every pass.
                                for (int i = 0; i <= jsonObjectCurent.getInteger("user_nums"); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses <, so the last progress sent is user_profit - 1. A value of
                                // 0 sends nothing and the bar stays where it was.
                                for (int i = 0; i < jsonObjectCurent.getInteger("user_profit"); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i <jsonObjectNext.getInteger("user_profit"); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 3;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // The honor bars are scaled to 200, so a multiple of 2.0 (200 steps) fills
                        // one.
                        pro_rongyu.setMax(200);
                        pro_next_rongyu.setMax(200);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < jsonObjectNext.getInteger("user_profit"); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 3;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // honor_multiple is a decimal string: "1.5" becomes 150 steps, and
                                // the bar stops at 149 out of 200. A string that does not parse
                                // throws inside the thread and ends only that thread.
                                for (int i = 0; i < (int)(100*Float.valueOf(jsonObjectCurent.getString("honor_multiple"))); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 4;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The next level's multiple drives pro_next_rongyu through what=5,
                                // in the same way as the current one above.
                                for (int i = 0; i <(int)(100*Float.valueOf(jsonObjectNext.getString("honor_multiple"))); i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 5;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // The tongpai counts are read once into finals so the thread does not go
                        // back to the JSON. The bar's maximum is the next level's count; for
                        // example, 30 against 60 fills it halfway.
                        final int curentTongban = jsonObjectCurent.getInteger("tongpai_nums");
                        final int nextTongban = jsonObjectNext.getInteger("tongpai_nums");
                        tx_next_tongban.setText(""+nextTongban);
                        tx_curent_tongban.setText(""+curentTongban);
                        pro_duibi_tongpai.setMax(nextTongban);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < curentTongban; i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 6;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // These people counts are the same user_max_nums values that scale the two
                        // user bars above; here they drive the comparison bar through what=7.
                        final int user_max_nums = jsonObjectCurent.getInteger("user_max_nums");
                        final int user_max_nums_next = jsonObjectNext.getInteger("user_max_nums");
                        tx_curent_people.setText(""+user_max_nums);
                        tx_next_people.setText(""+user_max_nums_next);
                        pro_duibi_peo.setMax(user_max_nums_next);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < user_max_nums; i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 7;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // The current prosperity is read as a decimal string and the next one as
                        // an integer. The loop compares int i with the double, so 12.5 steps i up
                        // to 12.
                        final double prosperity_curent = Double.valueOf(jsonObjectCurent.getString("prosperity"));
                       final int prosperity_next = jsonObjectNext.getInteger("prosperity");
                        tx_curent_fan.setText(""+prosperity_curent);
                        tx_next_fan.setText(""+prosperity_next);
                        pro_duibi_fan.setMax(prosperity_next);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < prosperity_curent; i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 8;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // The contribution values drive pro_duibi_gon through what=9; this block
                        // sets no maximum, so the bar keeps the one it has from the layout.
                        final int contribution_curent = jsonObjectCurent.getInteger("contribution");
                        final int contribution_next = jsonObjectNext.getInteger("contribution");
                        tx_curent_gong.setText(""+ contribution_curent);
                        tx_next_gong.setText(""+ contribution_next);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < contribution_curent; i++) {
                                    Message message = new Message();
                                    message.arg1 = i;
                                    message.what = 9;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();

                        // Read last, so if any earlier key is missing or malformed, the exception
                        // skips this and the button keeps its previous state.
                        is_up_lerver = jsonObjectCurent.getInteger("is_upgrade");
                        if (is_up_lerver==0){
                            tx_shenji_finish.setBackgroundResource(R.drawable.gray_back_border);
                            tx_shenji_finish.setEnabled(false);
                        }   else {
                            tx_shenji_finish.setEnabled(true);
                            tx_shenji_finish.setBackgroundResource(R.drawable.border);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, the main thread. That lets background threads change views only through this
     * handler. arg1 is the progress value, and what chooses the bar, from 1 to 9.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // A what value outside 1 to 9 matches no branch and is ignored.
            if (msg.what == 1){
                progess_right.setProgress(msg.arg1);
                progess_left.setProgress(msg.arg1);
            }else if (msg.what ==2){
                pro_shouyi.setProgress(msg.arg1);
            }else if (msg.what ==3){
                pro_next_shouyi.setProgress(msg.arg1);
            }   else if (msg.what ==4){
                pro_rongyu.setProgress(msg.arg1);
            }   else if (msg.what ==5){
                pro_next_rongyu.setProgress(msg.arg1);
            }   else if (msg.what ==6){
                pro_duibi_tongpai.setProgress(msg.arg1);
            }  else if (msg.what ==7){
                pro_duibi_peo.setProgress(msg.arg1);
            } else if (msg.what ==8){
                pro_duibi_fan.setProgress(msg.arg1);
            } else if (msg.what ==9){
                pro_duibi_gon.setProgress(msg.arg1);
            }
        }
    };

    /**
     * Called from the finish button. It uses MethodCallBack, which extends JsonCallback rather
     * than DialogCallback, so no loading dialog is shown.
     */
    private void updateCity() {

        org.json.JSONObject paramsContent = new org.json.JSONObject();

        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/chengchi/upgrade",
                false,
                new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * The parsed upgrade reply, filled and read in the same way as shenjiBean but only by
     * MethodCallBack.
     */
    JSONObject updateBean;

    /**
     * Keeps the raw reply in updateBean during parsing, then either shows the server's msg or
     * reloads the page.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the body once to keep the JSON for onResponse; an empty body returns null
                // and leaves updateBean unchanged.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                updateBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }

            // Whatever the superclass returns is passed on but not used by onResponse.
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // As with the page reply, only unencrypted replies are handled.
            if (updateBean != null && !updateBean.getBoolean("is_encrypt")) {
                try {

                    JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));
                    // On failure, the server's msg is shown as a short Toast and nothing is
                    // reloaded.
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(ShenjiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                            // Reloading with the stored chengchi_id fetches fresh current_level
                            // and next data, restarts every animation and resets the button from
                            // the new is_upgrade value.
                            shenji(chengchi_id);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
