/*
 * Shows a level-upgrade page of six cards, each with a title, a ListView of perk lines and, from
 * card 02 up, an action button. initData looks up the views and sends one request through
 * LazyRequest. The nested callback keeps the raw JSON in updateBean and, once the response
 * arrives, reads the current level and the vipInfo array into fields and lists. It then sets the
 * adapters and restyles the cards with showback and showWenzi. The buttons for cards 02 to 05 open
 * KaiTongVipActivity with that card's values plus the shared level and expiry; card 06's button
 * opens CreatCityActivity.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.adpter.JinjiAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class LeverUpadteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Card n uses my_list_0n, tx_title_0n and linear_0n, and from 02 up also tx_0n; card 01 has no
     * button.
     */
    private ListView my_list_01, my_list_02, my_list_03, my_list_04, my_list_05, my_list_06;
    private TextView tx_title_01, tx_title_02, tx_title_03, tx_title_04, tx_title_05, tx_title_06;
    private TextView tx_02, tx_03, tx_04, tx_05, tx_06;
    private LinearLayout linear_01, linear_02, linear_03, linear_04, linear_05, linear_06;
    /**
     * Perk lines for each card's ListView, appended in onResponse; mTitle1, mTitle2 and mTitle6
     * are filled from vipInfo entries 0, 1 and 2.
     */
    private List<String> mTitle1 = new ArrayList<String>();
    private List<String> mTitle2 = new ArrayList<String>();
    private List<String> mTitle3 = new ArrayList<String>();
    private List<String> mTitle4 = new ArrayList<String>();
    private List<String> mTitle5 = new ArrayList<String>();
    private List<String> mTitle6 = new ArrayList<String>();
    /**
     * Per-card values copied from vipInfo. An is_vip of 0 makes the button read 开通 and send
     * renew_money; any other value hides the button and would select money.
     */
    private int is_vip_02, is_vip_03, is_vip_04, is_vip_05, is_vip_06;
    private int vip_id_02, vip_id_03, vip_id_04, vip_id_05, vip_id_06;
    private int type_02, type_03, type_04, type_05, type_06;
    private String vip_validdate;//vip到期时间
    private String renew_money_02, renew_money_03, renew_money_04, renew_money_05, renew_money_06;//购买或续费vip金额
    private String vip_money_02, vip_money_03, vip_money_04, vip_money_05, vip_money_06;//续费vip金额

    @Override
    protected void initView() {
        setContentView(R.layout.leverupdate);
        LittleActivityManage.add(this);

        BaseTitleother.setTitle(this, true, "等级进阶", "");
        // The right-hand image area is shown with the answer_01 icon, and tapping it opens
        // DengjiShuoMingActivity.
        BaseTitleother.other_title.setVisibility(View.GONE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);
        BaseTitleother.sub_img.setImageResource(R.mipmap.answer_01);
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeverUpadteActivity.this, DengjiShuoMingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {
        my_list_01 = (ListView) findViewById(R.id.my_list_01);
        my_list_02 = (ListView) findViewById(R.id.my_list_02);
        my_list_03 = (ListView) findViewById(R.id.my_list_03);
        my_list_04 = (ListView) findViewById(R.id.my_list_04);
        my_list_05 = (ListView) findViewById(R.id.my_list_05);
        my_list_06 = (ListView) findViewById(R.id.my_list_06);
        //标题
        tx_title_06 = (TextView) findViewById(R.id.tx_title_06);
        tx_title_05 = (TextView) findViewById(R.id.tx_title_05);
        tx_title_04 = (TextView) findViewById(R.id.tx_title_04);
        tx_title_03 = (TextView) findViewById(R.id.tx_title_03);
        tx_title_02 = (TextView) findViewById(R.id.tx_title_02);
        tx_title_01 = (TextView) findViewById(R.id.tx_title_01);
        //开通
        tx_06 = (TextView) findViewById(R.id.tx_06);
        tx_05 = (TextView) findViewById(R.id.tx_05);
        tx_04 = (TextView) findViewById(R.id.tx_04);
        tx_03 = (TextView) findViewById(R.id.tx_03);
        tx_02 = (TextView) findViewById(R.id.tx_02);
        //每一张卡片
        linear_01 = (LinearLayout) findViewById(R.id.linear_01);
        linear_02 = (LinearLayout) findViewById(R.id.linear_02);
        linear_03 = (LinearLayout) findViewById(R.id.linear_03);
        linear_04 = (LinearLayout) findViewById(R.id.linear_04);
        linear_05 = (LinearLayout) findViewById(R.id.linear_05);
        linear_06 = (LinearLayout) findViewById(R.id.linear_06);
        // The request starts here, but button text, visibility and list contents are set only in
        // onResponse, so until then the cards show their layout defaults.
        Dengji();

        tx_02.setOnClickListener(this);
        tx_03.setOnClickListener(this);
        tx_04.setOnClickListener(this);
        tx_05.setOnClickListener(this);
        tx_06.setOnClickListener(this);

    }

    /**
     * 开通vip
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_02:
                Intent intent = new Intent(this, KaiTongVipActivity.class);
                intent.putExtra("curent_dengji", curent_dengji);
                intent.putExtra("title", tx_02.getText().toString());
                intent.putExtra("vip_id", vip_id_02);
                intent.putExtra("vip_type", type_02);
                // An is_vip_02 of 0 sends renew_money_02 as vip_money, and any other value sends
                // vip_money_02. showWenzi hides the button whenever is_vip_02 is nonzero, and a
                // GONE view cannot be tapped, so a tap reaches only the first branch once the
                // response is in.
                if (is_vip_02 == 0) {
                    intent.putExtra("vip_money", renew_money_02);
                } else {
                    intent.putExtra("vip_money", vip_money_02);
                }
                intent.putExtra("vip_validdate", vip_validdate);
                startActivity(intent);
                break;
            // The tx_03 to tx_05 cases repeat the tx_02 case, each with its own _0n fields.
            case R.id.tx_03:
                Intent intent1 = new Intent(this, KaiTongVipActivity.class);
                intent1.putExtra("curent_dengji", curent_dengji);
                intent1.putExtra("title", tx_03.getText().toString());
                intent1.putExtra("vip_id", vip_id_03);
                intent1.putExtra("vip_type", type_03);
                if (is_vip_03 == 0) {
                    intent1.putExtra("vip_money", renew_money_03);
                } else {
                    intent1.putExtra("vip_money", vip_money_03);
                }
                intent1.putExtra("vip_validdate", vip_validdate);
                startActivity(intent1);
                break;
            case R.id.tx_04:
                Intent intent2 = new Intent(this, KaiTongVipActivity.class);
                intent2.putExtra("curent_dengji", curent_dengji);
                intent2.putExtra("title", tx_04.getText().toString());
                intent2.putExtra("vip_id", vip_id_04);
                intent2.putExtra("vip_type", type_04);
                if (is_vip_04 == 0) {
                    intent2.putExtra("vip_money", renew_money_04);
                } else {
                    intent2.putExtra("vip_money", vip_money_04);
                }
                intent2.putExtra("vip_validdate", vip_validdate);
                startActivity(intent2);
                break;
            case R.id.tx_05:
                Intent intent3 = new Intent(this, KaiTongVipActivity.class);
                intent3.putExtra("curent_dengji", curent_dengji);
                intent3.putExtra("title", tx_05.getText().toString());
                intent3.putExtra("vip_id", vip_id_05);
                intent3.putExtra("vip_type", type_05);
                if (is_vip_05 == 0) {
                    intent3.putExtra("vip_money", renew_money_05);
                } else {
                    intent3.putExtra("vip_money", vip_money_05);
                }
                intent3.putExtra("vip_validdate", vip_validdate);
                startActivity(intent3);
                break;
            // Card 06's button passes no extras.
            case R.id.tx_06:
                Intent intent4 = new Intent(this, CreatCityActivity.class);
                startActivity(intent4);
                break;
        }

    }

    /**
     * Level id taken from data.id in the response. It stays 0 until then and is sent to
     * KaiTongVipActivity as curent_dengji.
     */
    private int curent_dengji;

    /**
     * Marks the card matching curent_dengji with jinji_nomal_back. For levels 2 to 6 it also gives
     * that card's button the white border and the jinjie colour, and hides the buttons of lower
     * cards from 02 up. For example, level 4 hides tx_02 and tx_03 and restyles tx_04 and
     * linear_04. Level 1 changes only linear_01, and any value outside 1 to 6 changes nothing.
     */
    private void showback() {
        if (curent_dengji == 1) {
            linear_01.setBackgroundResource(R.mipmap.jinji_nomal_back);
        } else if (curent_dengji == 2) {
            tx_02.setBackgroundResource(R.drawable.border_jinjie_white);
            tx_02.setTextColor(getResources().getColor(R.color.jinjie));
            linear_02.setBackgroundResource(R.mipmap.jinji_nomal_back);
        } else if (curent_dengji == 3) {
            tx_03.setBackgroundResource(R.drawable.border_jinjie_white);
            tx_03.setTextColor(getResources().getColor(R.color.jinjie));
            linear_03.setBackgroundResource(R.mipmap.jinji_nomal_back);
            tx_02.setVisibility(View.GONE);
        } else if (curent_dengji == 4) {
            tx_02.setVisibility(View.GONE);
            tx_03.setVisibility(View.GONE);
            tx_04.setBackgroundResource(R.drawable.border_jinjie_white);
            tx_04.setTextColor(getResources().getColor(R.color.jinjie));
            linear_04.setBackgroundResource(R.mipmap.jinji_nomal_back);
        } else if (curent_dengji == 5) {
            tx_02.setVisibility(View.GONE);
            tx_03.setVisibility(View.GONE);
            tx_04.setVisibility(View.GONE);
            tx_05.setBackgroundResource(R.drawable.border_jinjie_white);
            tx_05.setTextColor(getResources().getColor(R.color.jinjie));
            linear_05.setBackgroundResource(R.mipmap.jinji_nomal_back);
        } else if (curent_dengji == 6) {
            tx_02.setVisibility(View.GONE);
            tx_03.setVisibility(View.GONE);
            tx_04.setVisibility(View.GONE);
            tx_05.setVisibility(View.GONE);
            tx_06.setBackgroundResource(R.drawable.border_jinjie_white);
            tx_06.setTextColor(getResources().getColor(R.color.jinjie));
            linear_06.setBackgroundResource(R.mipmap.jinji_nomal_back);
        }
    }

    /**
     * Runs after showback and only ever hides buttons, never shows them, so a button hidden
     * because of the level stays hidden even when its is_vip is 0. For example, at level 4 with
     * is_vip_04 = 1 and is_vip_05 = 0, tx_02 to tx_04 are hidden and tx_05 reads 开通.
     */
    private void showWenzi() {

        if (is_vip_02 == 0) {
            tx_02.setText("开通");
        } else {
            tx_02.setText("续费");
            tx_02.setVisibility(View.GONE);
        }
        if (is_vip_03 == 0) {
            tx_03.setText("开通");
        } else {
            tx_03.setVisibility(View.GONE);
            tx_03.setText("续费");
        }
        if (is_vip_04 == 0) {
            tx_04.setText("开通");
        } else {
            tx_04.setVisibility(View.GONE);
            tx_04.setText("续费");
        }
        if (is_vip_05 == 0) {
            tx_05.setText("开通");
        } else {
            tx_05.setVisibility(View.GONE);
            tx_05.setText("续费");
        }
        // tx_06 does not depend on is_vip_06.
        tx_06.setText("创建城池");

    }

    /**
     * Sends an empty JSON parameter object. onResponse reads the raw JSON saved in updateBean, not
     * the RequestInfo object the callback is typed to.
     */
    private void Dengji() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/vip/info", false,
                new MethodCallBack<RequestInfo>(LeverUpadteActivity.this, RequestInfo.class),LeverUpadteActivity.this);
    }

    /**
     * Raw response JSON. parseNetworkResponse writes it and onResponse reads it for the same
     * response.
     */
    JSONObject updateBean;

    /**
     * Shows a loading dialog with the text 正在加载... through DialogCallback while the request runs.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean fromCache, T data, Request request, @Nullable Response response) {
            // The body string is parsed below only when is_encrypt is false.
            boolean is_encrypt = updateBean.getBoolean("is_encrypt");
            if (is_encrypt) {

            } else {
                try {
                    // body holds a JSON document stored as a string, so it is parsed a second
                    // time. The same happens for data, vipInfo and each entry's info.
                    JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));
                    // When success is false, the server's msg is shown as a toast and every card
                    // keeps its layout defaults.
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(LeverUpadteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObjectdata = JSON.parseObject(jsonObject.getString("data"));
                        // curent_dengji must be set before showback, which reads it. vip_validdate
                        // is shared by every card button.
                        curent_dengji = jsonObjectdata.getInteger("id");
                        vip_validdate = jsonObjectdata.getString("vip_validdate");
                        showback();
                        // vipInfo is read from the body object next to data, not from inside data.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("vipInfo"));
                        for (int j = 0; j < jsonArray.size(); j++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(j);
                            JSONArray jsonArrayinfo = JSON.parseArray(jsonObject1.getString("info"));
                            // The entry index picks the card. Index 0 fills card 01 with a title
                            // and perks only, 1 fills card 02, and 2 fills card 06. Entries beyond
                            // index 2 are read but nothing is stored from them.
                            if (j == 0) {
                                for (int i = 0; i < jsonArrayinfo.size(); i++) {
                                    // Each info element is added through toString, so non-string
                                    // elements are stored as their string form.
                                    mTitle1.add(jsonArrayinfo.get(i).toString());
                                }
                                tx_title_01.setText(jsonObject1.getString("key"));
                            }
                            if (j == 1) {
                                tx_title_02.setText(jsonObject1.getString("key"));
                                is_vip_02 = jsonObject1.getInteger("is_vip");
                                type_02 = jsonObject1.getInteger("type");
                                vip_id_02 = jsonObject1.getInteger("id");
                                renew_money_02 = jsonObject1.getString("renew_money");
                                vip_money_02 = jsonObject1.getString("money");
                                for (int i = 0; i < jsonArrayinfo.size(); i++) {
                                    mTitle2.add(jsonArrayinfo.get(i).toString());
                                }
                            }
                            if (j == 2) {
                                vip_money_06 = jsonObject1.getString("money");
                                type_06 = jsonObject1.getInteger("type");
                                tx_title_06.setText(jsonObject1.getString("key"));
                                vip_id_06 = jsonObject1.getInteger("id");
                                is_vip_06 = jsonObject1.getInteger("is_vip");
                                renew_money_06 = jsonObject1.getString("renew_money");
                                for (int i = 0; i < jsonArrayinfo.size(); i++) {
                                    mTitle6.add(jsonArrayinfo.get(i).toString());
                                }
                            }

                        }
                        // The adapters are set after the loop so that each list sees every
                        // appended line. The lists are never cleared, so a second response would
                        // add its lines after the first.
                        my_list_01.setAdapter(new JinjiAdapter(LeverUpadteActivity.this, mTitle1));
                        my_list_02.setAdapter(new JinjiAdapter(LeverUpadteActivity.this, mTitle2));
                        my_list_06.setAdapter(new JinjiAdapter(LeverUpadteActivity.this, mTitle6));

                        // Must follow the loop because it reads the is_vip values set there.
                        showWenzi();
                    }
                } catch (Exception e) {
                    // Any failure here, such as a missing success or id key or a non-array
                    // vipInfo, is only logged. Fields and views set before the failure keep their
                    // new values.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Reads the body text and stores it in updateBean before handing the response to the
            // parent parser. An empty body returns null without calling the parent. A read or
            // parse error is swallowed, so the parent still runs and updateBean keeps its previous
            // value.
            String value;
            try {
                value = response.body().string();
                if (TextUtils.isEmpty(value)) {
                    return null;
                } else {
                    updateBean = JSON.parseObject(value);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
