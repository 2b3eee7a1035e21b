/*
 * Shows one city member's profile and lets the viewer invite or remove that member, depending on
 * the "flag" intent extra. initView sets the title bar, whose right-hand action calls move.
 * initData binds the views and decides whether the invite button shows, then either fetches the
 * profile by user id or fills placeholders from intent extras. Each of the three requests has its
 * own callback: parseNetworkResponse stores the raw reply envelope (in updateBean, yaoBean or the
 * callback's own moveBean), and onResponse reads it, checks success and the error code, then
 * updates views or broadcasts and finishes.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.HobbyAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.GridViewNoRoll;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CityPeopleDetailActivity extends BaseActivity {
    ImageView head, img_vip;
    TextView tx_ce_name, tx_curent_city_name, tx_curent_type, tx_zhuce_time, tx_jiangli;
    private TextView tx_yaoqing;
    GridViewNoRoll gridViewNoRoll;
    /**
     * Last parsed reply envelopes for the profile and invite requests. Each is written in its
     * callback's parseNetworkResponse and read in its onResponse, and is null until the first
     * reply arrives.
     */
    JSONObject updateBean, yaoBean;
    private HobbyAdapter adapter;
    /**
     * Tag names taken from the profile reply and shown in the grid through HobbyAdapter.
     */
    private List<String> mTag = new ArrayList<>();
    /**
     * "1" shows the remove action and hides invite, "3" hides invite only, and any other value
     * shows invite.
     */
    private String flag;
    /**
     * Read from the "id" extra and shared by the profile, invite and remove requests.
     */
    private int user_id;

    @Override
    protected void initView() {
        setContentView(R.layout.city_people_detail);
        // The intent must carry "flag", because equals is called on it directly here and again in
        // initData.
        flag = getIntent().getStringExtra("flag");
        // With flag "1" the right-hand title text is "移除" (remove); otherwise it is empty.
        if (flag.equals("1")) {
            BaseTitleother.setTitle(this, true, "详情", "移除");
        } else {
            BaseTitleother.setTitle(this, true, "详情", "");
        }

        // Tapping the right-hand title action sends the remove request for user_id.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move();
            }
        });
    }

    @Override
    void initData() {
        // Defaults to -1 when the intent has no "id" extra.
        user_id = getIntent().getIntExtra("id", -1);
        head = (ImageView) findViewById(R.id.head);
        img_vip = (ImageView) findViewById(R.id.img_vip);
        tx_ce_name = (TextView) findViewById(R.id.tx_ce_name);
        tx_curent_city_name = (TextView) findViewById(R.id.tx_curent_city_name);
        tx_curent_type = (TextView) findViewById(R.id.tx_curent_type);
        tx_zhuce_time = (TextView) findViewById(R.id.tx_zhuce_time);
        tx_jiangli = (TextView) findViewById(R.id.tx_jiangli);
        tx_yaoqing = (TextView) findViewById(R.id.tx_yaoqing);
        gridViewNoRoll = (GridViewNoRoll) findViewById(R.id.gridViewNoRoll);

        if (flag.equals("1")) {
            tx_yaoqing.setVisibility(View.GONE);
        } else if (flag.equals("3")) {
            tx_yaoqing.setVisibility(View.GONE);
        } else {
            tx_yaoqing.setVisibility(View.VISIBLE);
        }

        // Any non-zero id, including the -1 default, fetches the profile from the server. For 0
        // the screen is filled locally: nickname and time come from extras, the city name comes
        // from stored preferences, the sign-in rate is fixed at 100%, the reward is 0, and the
        // badge is vip_02.
        if (user_id != 0) {
            getChengyuan(user_id);
        } else {
            tx_ce_name.setText(getIntent().getStringExtra("nickname"));
            ImageManager.getInstance().loadCircleImage(this, "", head);
            tx_curent_city_name.setText(SharedPreferences.getInstance().getString("chengchi_name", ""));
            tx_curent_type.setText("签到率100%");
            tx_zhuce_time.setText("注册时间：" + getIntent().getStringExtra("time"));
            tx_jiangli.setText("0个");
            ImageManager.getInstance().loadResImage(this, R.mipmap.vip_02, img_vip);

        }

        // The invite uses the same user_id that was read in initData.
        tx_yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yaoqingSingle(user_id);
            }
        });
    }

    /**
     * Builds {"user_id": id} and sends it through LazyRequest.requestukAes. The reply is handled
     * later, in MethodCallBack.
     */
    private void getChengyuan(int user_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/user/user_info", false, new MethodCallBack(RequestInfo.class), this);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isencrypt = updateBean.getBoolean("is_encrypt");
            try {
                // Only plain replies are handled; when is_encrypt is true nothing on screen
                // changes.
                if (isencrypt == false) {
                    com.alibaba.fastjson.JSONObject RequestInfoBean = com.alibaba.fastjson.JSON.parseObject(updateBean.getString("body"));
                    Boolean result = RequestInfoBean.getBoolean("success");
                    if (!result) {
                        String error_code = RequestInfoBean.getString("error_code");
                        // Error code "05" is handed to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg as a toast.
                        if (error_code.equals("05")) {
                            new TuiChuUtils(CityPeopleDetailActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityPeopleDetailActivity.this, RequestInfoBean.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // "data" holds the profile as a JSON string, so it is parsed a second
                        // time.
                        com.alibaba.fastjson.JSONObject RequestInfoBean1 = com.alibaba.fastjson.JSON.parseObject(RequestInfoBean.getString("data"));
                        tx_ce_name.setText(RequestInfoBean1.getString("nickname"));
                        ImageManager.getInstance().loadCircleImage(CityPeopleDetailActivity.this, RequestInfoBean1.getString("avatar"), head);
                        // An empty city name hides the view instead of showing a blank line.
                        if (RequestInfoBean1.getString("chengchi_name").isEmpty()) {
                            tx_curent_city_name.setVisibility(View.GONE);
                        } else {
                            tx_curent_city_name.setText(RequestInfoBean1.getString("chengchi_name"));
                        }
                        tx_curent_type.setText("签到率" + RequestInfoBean1.getString("signrate"));
                        tx_zhuce_time.setText("注册时间：" + RequestInfoBean1.getString("create_time_fm"));
                        // With open_privacy "1" the real tongban_income count is shown; otherwise
                        // the masked text is shown, e.g. setName("zty") gives " * * *", displayed
                        // as " * * *个".
                        if (RequestInfoBean1.getString("open_privacy").equals("1")) {
                            tx_jiangli.setText(RequestInfoBean1.getString("tongban_income") + "个");
                        } else {
                            tx_jiangli.setText(setName("zty") + "个");
                        }
                        // vip_id values "1" through "6" pick the matching badge vip_01 to vip_06.
                        // Any other value loads no badge.
                        if (RequestInfoBean1.getString("vip_id").equals("1")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_01, img_vip);
                        } else if (RequestInfoBean1.getString("vip_id").equals("2")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_02, img_vip);
                        } else if (RequestInfoBean1.getString("vip_id").equals("3")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_03, img_vip);
                        } else if (RequestInfoBean1.getString("vip_id").equals("4")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_04, img_vip);
                        } else if (RequestInfoBean1.getString("vip_id").equals("5")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_05, img_vip);

                        } else if (RequestInfoBean1.getString("vip_id").equals("6")) {
                            ImageManager.getInstance().loadResImage(CityPeopleDetailActivity.this, R.mipmap.vip_06, img_vip);

                        }

                        // "tag" is a JSON array string of objects with a "name" field. Each name
                        // is appended to mTag, and the grid is given a new adapter over the list.
                        JSONArray chengyuan = JSON.parseArray(RequestInfoBean1.getString("tag"));
                        for (int i = 0; i < chengyuan.size(); i++) {
                            JSONObject bean = (JSONObject) chengyuan.get(i);
                            mTag.add(bean.getString("name"));
                            adapter = new HobbyAdapter(CityPeopleDetailActivity.this, mTag);
                            gridViewNoRoll.setAdapter(adapter);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read as a string here, and the parsed object is kept for onResponse
                // to read.
                String responseData = response.body().string();
                // An empty body returns null without touching updateBean, so any earlier envelope
                // stays in place.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                updateBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            // The typed RequestInfo result comes from the superclass; onResponse itself works only
            // from updateBean.
            return super.parseNetworkResponse(response);
        }

    }

    // Masks every character of the given text with " *"
    private String setName(String pNumber) {
        // Null or empty input returns null.
        String result = null;
        if (!TextUtils.isEmpty(pNumber)) {
            char ch;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pNumber.length(); i++) {
                ch = pNumber.charAt(i);
                // This test holds for every index the loop reaches, so the else branch never runs
                // and each character becomes " *": "zty", 3 characters, gives the 6-character " *
                // * *".
                if (i >= 0 && i <= pNumber.length()) {
                    sb.append(" *");
                } else {
                    sb.append(ch);
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Sends the invite for user_id; the reply is handled by yaoqingMethodCallBack.
     */
    private void yaoqingSingle(int user_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/invite_single", false, new yaoqingMethodCallBack(RequestInfo.class), this);
    }

    public class yaoqingMethodCallBack<T> extends JsonCallback<T> {
        public yaoqingMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads the envelope that this callback's parseNetworkResponse stored in yaoBean.
            boolean isencrypt = yaoBean.getBoolean("is_encrypt");
            try {
                if (isencrypt == false) {
                    com.alibaba.fastjson.JSONObject RequestInfoBean = com.alibaba.fastjson.JSON.parseObject(yaoBean.getString("body"));
                    Boolean result = RequestInfoBean.getBoolean("success");
                    if (!result) {
                        String error_code = RequestInfoBean.getString("error_code");
                        if (error_code.equals("05")) {
                            new TuiChuUtils(CityPeopleDetailActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityPeopleDetailActivity.this, RequestInfoBean.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On success, shows a toast, broadcasts "action.action_jion_people" to any
                        // registered receiver, and closes the screen.
                        Toast.makeText(CityPeopleDetailActivity.this, "邀请成功！", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.setAction("action.action_jion_people");
                        sendBroadcast(it);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                // Kept in the activity field yaoBean so that onResponse can read it.
                yaoBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

    }

    /**
     * Sends the remove request for user_id. With the -1 default (no "id" extra), an empty string
     * is sent instead of the number.
     */
    private void move() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            if (user_id != -1) {
                paramsContent.put("user_id", user_id);
            } else {
                paramsContent.put("user_id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/chengzhu_remove_members", false, new moveMethodCallBack(RequestInfo.class), this);
    }

    public class moveMethodCallBack<T> extends JsonCallback<T> {
        /**
         * Unlike updateBean and yaoBean, this envelope belongs to the callback instance, so each
         * remove request has its own.
         */
        private JSONObject moveBean;

        public moveMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isencrypt = moveBean.getBoolean("is_encrypt");
            try {
                if (isencrypt == false) {
                    com.alibaba.fastjson.JSONObject RequestInfoBean = com.alibaba.fastjson.JSON.parseObject(moveBean.getString("body"));
                    Boolean result = RequestInfoBean.getBoolean("success");
                    if (!result) {
                        String error_code = RequestInfoBean.getString("error_code");
                        if (error_code.equals("05")) {
                            new TuiChuUtils(CityPeopleDetailActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityPeopleDetailActivity.this, RequestInfoBean.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On success, broadcasts "action.move_suc" and then finishes, returning to
                        // the previous screen.
                        Toast.makeText(CityPeopleDetailActivity.this, "移除成功！", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.setAction("action.move_suc");
                        sendBroadcast(it);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                moveBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

    }


}
