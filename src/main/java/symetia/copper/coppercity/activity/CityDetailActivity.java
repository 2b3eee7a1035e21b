/*
 * Shows the details of one city, fetched from a server by the "chengchi_id" passed in the
 * launching intent, and offers an apply button that opens one of two screens depending on the
 * stored "vip_id". Each request is paired with an inner callback class whose parseNetworkResponse
 * stores the raw response JSON in a field (cityDetialBean, addBean or vipBean). Its onResponse
 * then reads that same field instead of the parsed value it receives. The stored envelope must
 * have "is_encrypt" false. Its "body" is a JSON string with "success", plus "msg"/"error_code" on
 * failure or "data" on success.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.VipLeverAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CityDetailActivity extends BaseActivity {
    /**
     * Launching intent, kept so the apply click handler can later forward the same "chengchi_id"
     * extra.
     */
    private Intent intent;
    private ImageView city_head;
    private ImageView tx_apply;
    private TextView tx_city_name;
    private TextView tx_chengzhu;
    private TextView tx_time;
    private TextView tx_info;
    private TextView tx_curent_num;
    private TextView tx_fan;
    private ImageView head;
    private ListView main_vote_list;

    /**
     * Raw envelope of the get_info response; it is written in parseNetworkResponse before
     * onResponse reads it, and stays null until a non-empty response has parsed.
     */
    private JSONObject cityDetialBean;
    private JSONObject addBean;
    private JSONObject vipBean;

    /**
     * Parallel lists filled from the VIP response: index j holds the "num" and "vip" of the j-th
     * entry. They are appended to and never cleared, so a second VIP response adds to the first.
     */
    private ArrayList<Integer> mData = new ArrayList<>();
    private ArrayList<Integer> mVip = new ArrayList<>();
    /**
     * Logo URL of the city from the latest detail response; chengzhu_logo below holds the city
     * owner's avatar URL the same way.
     */
    String City_logo;
    String chengzhu_logo;
    @Override
    protected void initView() {
        setContentView(R.layout.layout_city_detail);
        BaseTitleother.setTitle(this, true, "城池简介", "");


    }

    @Override
    void initData() {
        intent = getIntent();
        city_head = (ImageView) findViewById(R.id.city_head);
        tx_city_name = (TextView) findViewById(R.id.tx_city_name);
        tx_chengzhu = (TextView) findViewById(R.id.tx_chengzhu);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_info = (TextView) findViewById(R.id.tx_info);
        tx_apply = (ImageView) findViewById(R.id.tx_apply);
        tx_curent_num = (TextView) findViewById(R.id.tx_curent_num);
        tx_fan = (TextView) findViewById(R.id.tx_fan);
        head = (ImageView) findViewById(R.id.head);
        // A missing extra yields -1, and the request is still sent with that id.
        getCityDetial(intent.getIntExtra("chengchi_id", -1));
        tx_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请加入
                if (SharedPreferences.getInstance().getString("vip_id", "").equals("1")) {
                    Intent intent = new Intent(CityDetailActivity.this, ApplyPopuActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CityDetailActivity.this, ApplyActivity.class);
                    // The outer field is named explicitly because the local variable "intent"
                    // shadows it here.
                    intent.putExtra("chengchi_id", CityDetailActivity.this.intent.getIntExtra("chengchi_id",-1));
                    startActivity(intent);
                }
            }
        });
        // Only a "sign" extra of exactly "2" hides the button; a missing extra (null) or any other
        // value shows it, and the constant-first equals keeps null from throwing.
        if ("2".equals(intent.getStringExtra("sign"))) {
            tx_apply.setVisibility(View.GONE);
        } else {
            tx_apply.setVisibility(View.VISIBLE);
        }
        city_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * 获取该城池的相信信息
     *
     * @param chengchi_id
     */
    private void getCityDetial(int chengchi_id) {
        // Request parameters use org.json, while responses are read with fastjson.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // If put throws, the error is printed and the request still goes out without the id.
            paramsContent.put("chengchi_id", chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the dialog-based callback, so a loading message accompanies this request, unlike
        // the join and VIP requests.
        LazyRequest.requestukAes(paramsContent, "https://www.city-service.example/api/chengchi/get_info", false, new getDetailMethodCallBack<RequestInfo>(CityDetailActivity.this, RequestInfo.class), CityDetailActivity.this);
    }

    /**
     * 加入城池
     *
     * @param chengchi_id
     */
    private void addCity(String chengchi_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.city-service.example/api/chengchi/join", false, new addMethodCallBack<RequestInfo>(RequestInfo.class), CityDetailActivity.this);
    }

    /**
     * 城池vip等级
     */
    private void getVip() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The VIP query sends an empty parameter object.
        LazyRequest.requestukAes(paramsContent, "https://www.city-service.example/api/chengchi/query_chengchi_vip", false, new vipMethodCallBack<RequestInfo>(RequestInfo.class), CityDetailActivity.this);
    }


    /**
     * get 详情
     */
    public class getDetailMethodCallBack<T> extends DialogCallback<T> {

        public getDetailMethodCallBack(Activity context, Class<T> clazz) {
            // Hands DialogCallback the loading text "正在加载..." ("Loading...").
            super(context, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // 仅处理未加密的响应
            if (!cityDetialBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(cityDetialBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        // Error code "05" triggers TuiChuUtils.sendTuchu instead of a toast; any
                        // other failure code shows the server's "msg".
                        if(jsonObject.getString("error_code").equals("05")){
                            new TuiChuUtils(CityDetailActivity.this).sendTuchu();
                        }else{
                            Toast.makeText(CityDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // "data" is read back as a string and parsed again into its own object.
                        com.alibaba.fastjson.JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        //总简介
                        City_logo = jsonObjectData.getString("logo");
                        // The same "logo" value both fills City_logo and is loaded into city_head.
                        ImageManager.getInstance().loadUrlImage(CityDetailActivity.this, jsonObjectData.getString("logo"), city_head);
                        tx_city_name.setText(jsonObjectData.getString("name"));
                        tx_chengzhu.setText(jsonObjectData.getString("nickname"));// 城主
                        tx_time.setText(jsonObjectData.getString("create_time"));//时间
                        tx_info.setText(jsonObjectData.getString("info"));//简介
                        tx_curent_num.setText(jsonObjectData.getString("user_nums"));//成员
                        tx_fan.setText(jsonObjectData.getString("sn"));
                       // "avatar" is stored here and then loaded as a circular image into head.
                       chengzhu_logo =  jsonObjectData.getString("avatar");
                        //城主头像
                        ImageManager.getInstance().loadCircleImage(CityDetailActivity.this, jsonObjectData.getString("avatar"), head);

                    }
                } catch (Exception e) {
                    // Any exception, such as a missing field or malformed data, is only printed,
                    // and views already set stay as they are.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String text = response.body().string();
                // An empty body returns null without touching cityDetialBean, so onResponse would
                // read whatever that field already held.
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                // Parse errors are swallowed by the empty catch, again leaving the field
                // unchanged.
                cityDetialBean = JSON.parseObject(text);
            } catch (Exception e) {

            }
            // The superclass result becomes the t handed to onResponse, which does not use it.
            return super.parseNetworkResponse(response);
        }

    }


    /**
     *
     * 加入城池
     */
    public class addMethodCallBack<T> extends JsonCallback<T> {

        public addMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Join response: an encrypted body is ignored, like the detail response.
            if (!addBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(addBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        // On failure the server message is shown and the screen stays open.
                        Toast.makeText(CityDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // A successful join closes this screen.
                        CityDetailActivity.this.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Empty text returns null and leaves addBean as it was.
                String text = response.body().string();
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                // Failures here are swallowed, so addBean keeps its previous value.
                addBean = JSON.parseObject(text);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

    }


    /**
     * Vip等级
     */
    public class vipMethodCallBack<T> extends JsonCallback<T> {

        public vipMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // VIP response: only an unencrypted body is processed.
            if (!vipBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(vipBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(CityDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // An empty "data" array leaves the list and its adapter as they were.
                        if (jsonArray.size() > 0) {
                            for (int j = 0; j < jsonArray.size(); j++) {
                                com.alibaba.fastjson.JSONObject jsonObject1 = (com.alibaba.fastjson.JSONObject) jsonArray.get(j);
                                // getInteger can yield null for a missing "num" or "vip", and that
                                // null is stored in the list.
                                mData.add(jsonObject1.getInteger("num"));
                                mVip.add(jsonObject1.getInteger("vip"));
                            }
                            // "total_count" is read from the body object itself, not from the
                            // entries in "data".
                            VipLeverAdapter mVoteAdapter = new VipLeverAdapter(CityDetailActivity.this, jsonObject.getInteger("total_count"), mData, mVip);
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
                // Empty text returns null without updating vipBean.
                String text = response.body().string();
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                // A parse failure is swallowed here, so vipBean may still hold an earlier
                // response.
                vipBean = JSON.parseObject(text);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

    }

}
