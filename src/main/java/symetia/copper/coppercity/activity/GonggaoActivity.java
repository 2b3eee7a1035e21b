/*
 * Shows two paged server lists on one screen, a dongtai list and a gonggao list, with
 * linear_tongban and linear_lingqian as the tabs that switch between them. flag picks which list
 * the pull gestures, the handler and the paging counters act on. Each fetch posts offset and limit
 * through LazyRequest. The callback's parseNetworkResponse stores the parsed reply in a field, and
 * its onResponse then reads that field, appends rows to parallel lists and creates or notifies the
 * adapter. The paging state is shared by both tabs and is reset on a tab switch and on pull-down,
 * and an "action.fabu" broadcast reloads the gonggao list.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.DongtaiAdapter;
import symetia.copper.coppercity.adpter.GonggaoAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.ChangeTime;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 城池公告和城池动态
 */
public class GonggaoActivity extends BaseActivity implements View.OnClickListener,  PullToRefreshBase.OnRefreshListener2 {
    private LinearLayout linear_tongban, linear_lingqian;
    private LinearLayout ll_gonggao, ll_dongtai;
    private RelativeLayout rela_back;
    private PullToRefreshListView pull_city_dongtai, pull_city_gonggao;
    private View line_tongban, line_lingqian;
    private RelativeLayout Rell_dongtai,Rell_gonggao;
    private TextView tx_fabu;
    private RelativeLayout relative_fabu;
    /**
     * The gonggao lists are parallel: index k in each of them belongs to the same row, so they are
     * always appended to and cleared together.
     */
    private List<String> gonggao_Title;
    private List<String> gonggao_Time;
    private List<String> gonggao_Content;
    private List<String> gonggao_TitleTime;
    private JSONObject dongtaiBean;
    private JSONObject gonggaoBean;
    private DongtaiAdapter dongtaiAdapter;
    private GonggaoAdapter gonggaoAdapter;
    /**
     * The dongtai lists are parallel: one content string and one formatted time per row.
     */
    private List<String> dongtai_Time;
    private List<String> dongtai_Name;
    /**
     * 0 selects the dongtai tab and 1 the gonggao tab; the handler, the pull callbacks and the
     * page requests branch on it.
     */
    private int flag = 0;
    private int offset = 0;
    private int limit = 10;
    /**
     * The number of rows covered by the pages requested so far; a reply's total_counts is compared
     * against it to set isUpLoad.
     */
    private int total_counts = limit;
    private List<Integer> gonggao_ID;
    /**
     * The count of pull-up pages requested since the last reset; offset and total_counts are
     * derived from it.
     */
    private int uptime=0;
    /**
     * Set by whichever callback ran last. When it is false, pull-up shows a toast and sends no
     * request.
     */
    boolean isUpLoad = true;
    private void setDongtai() {
        dongtai_Name = new ArrayList<>();
        dongtai_Time = new ArrayList<>();
    }
    /**
     * Notifying the adapter after clearing keeps the list view from drawing rows that no longer
     * exist while the new first page loads.
     */
    private void clearDongtai() {
        dongtai_Name.clear();
        dongtai_Time.clear();
        if (dongtaiAdapter != null) {
            dongtaiAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Must run before any clear or callback, because those use these lists without null checks.
     */
    private void setGonggao() {
        gonggao_TitleTime = new ArrayList<>();
        gonggao_Content = new ArrayList<>();
        gonggao_Title = new ArrayList<>();
        gonggao_Time = new ArrayList<>();
        gonggao_ID = new ArrayList<>();
    }
    private void clearGonGao() {
        gonggao_TitleTime.clear();
        gonggao_Content.clear();
        gonggao_Title.clear();
        gonggao_Time.clear();
        gonggao_ID.clear();
        if (gonggaoAdapter != null) {
            gonggaoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.gonggao);
    }

    @Override
    void initData() {
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.fabu");
        // Registered before any view setup so that a gonggao published from FabuGongaoActivity
        // reloads this list.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter1);//接收广播：发布公告，用于刷新
        linear_tongban = (LinearLayout) findViewById(R.id.linear_tongban);
        linear_lingqian = (LinearLayout) findViewById(R.id.linear_lingqian);
        ll_gonggao = (LinearLayout) findViewById(R.id.ll_gonggao);
        ll_dongtai = (LinearLayout) findViewById(R.id.ll_dongtai);
        rela_back = (RelativeLayout) findViewById(R.id.rela_back);
        line_tongban = findViewById(R.id.line_tongban);
        line_lingqian = findViewById(R.id.line_lingqian);
        pull_city_dongtai = (PullToRefreshListView) findViewById(R.id.pull_city_dongtai);
        pull_city_gonggao = (PullToRefreshListView) findViewById(R.id.pull_city_gonggao);
        Rell_dongtai = (RelativeLayout) findViewById(R.id.Rell_dongtai);
        Rell_gonggao = (RelativeLayout) findViewById(R.id.Rell_gonggao);
        pull_city_dongtai.setOnRefreshListener(this);
        pull_city_gonggao.setOnRefreshListener(this);
        tx_fabu = (TextView) findViewById(R.id.tx_fabu);
        relative_fabu = (RelativeLayout) findViewById(R.id.relative_fabu);
        linear_tongban.setOnClickListener(this);
        linear_lingqian.setOnClickListener(this);
        rela_back.setOnClickListener(this);
        tx_fabu.setOnClickListener(this);
        // The screen opens on the dongtai tab, which matches the initial flag of 0.
        ll_gonggao.setVisibility(View.GONE);
        ll_dongtai.setVisibility(View.VISIBLE);
        setDongtai();
        setGonggao();
        getCityDongtai(offset, limit);
        pull_city_gonggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only when the stored chengchi_type equals this fixed value does a row open for
                // editing. It passes flag "0" and the row's id, whereas the tx_fabu button passes
                // "1" and no id.
                String chengchi_type = SharedPreferences.getInstance().getString("chengchi_type", "");
                if (chengchi_type.equals("城主")) {
                    Intent intent = new Intent(GonggaoActivity.this, FabuGongaoActivity.class);
                    // List positions run one ahead of the list indices, so i - 1 picks the
                    // matching row.
                    intent.putExtra("title", gonggao_Title.get(i - 1));
                    intent.putExtra("content", gonggao_Content.get(i - 1));
                    intent.putExtra("id", (Serializable) gonggao_ID.get(i - 1));
                    intent.putExtra("flag", "0");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Message 1 ends the refresh animation only on the list that flag currently selects.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (flag == 0) {
                    if (pull_city_dongtai.isRefreshing()) {
                        pull_city_dongtai.onRefreshComplete();
                    }
                } else {
                    if (pull_city_gonggao.isRefreshing()) {
                        pull_city_gonggao.onRefreshComplete();
                    }
                }
            }

        }
    };
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down returns to the first page: offset 0 and total_counts 10, with the tab's rows
        // cleared before the reload.
        uptime=0;
        offset = 0;
        limit = 10;
        total_counts = limit;
        if (flag == 0) {
            clearDongtai();
            getCityDongtai(offset, limit);
        } else {
            clearGonGao();
            getCityGongao(offset, limit);
        }
        // Sent right after the request is started, so the spinner can close before the reply
        // arrives. The callbacks send the same message again when the reply arrives.
        mHandler.sendEmptyMessage(1);

    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: on the second pull-up, uptime is 2, so offset is 20 and total_counts is 30, and
        // the request asks for rows 20 to 29.
        uptime++;
        offset=uptime*limit;
        total_counts=(uptime+1)*limit;
        if (flag == 0) {
            if (isUpLoad) {
             getCityDongtai(offset, limit);
            } else {
                // With nothing more to load, the spinner is closed at once because no callback
                // will send message 1.
                mHandler.sendEmptyMessage(1);
                Toast.makeText(GonggaoActivity.this,"已经没有啦",Toast.LENGTH_SHORT).show();
            }
        } else {
                    if (isUpLoad) {
                        getCityGongao(offset, limit);
                    } else {
                        mHandler.sendEmptyMessage(1);
                        Toast.makeText(GonggaoActivity.this,"已经没有啦",Toast.LENGTH_SHORT).show();
                    }
                }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_back:
                finish();
                break;
            case R.id.tx_fabu:
                // Empty title and content with flag "1" open FabuGongaoActivity for a new entry.
                Intent intent = new Intent(this, FabuGongaoActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("content", "");
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            case R.id.linear_tongban:
                // A tab switch resets all paging state, since both tabs share the same counters.
                line_tongban.setVisibility(View.VISIBLE);
                line_lingqian.setVisibility(View.INVISIBLE);
                ll_gonggao.setVisibility(View.GONE);
                ll_dongtai.setVisibility(View.VISIBLE);
                flag = 0;
                uptime = 0;
                offset = 0;
                limit = 10;
                total_counts = limit;
                isUpLoad = true;
                clearDongtai();
                getCityDongtai(offset, limit);
                break;
            case R.id.linear_lingqian:
                flag = 1;
                uptime = 0;
                offset = 0;
                limit = 10;
                total_counts = limit;
                isUpLoad = true;
                line_lingqian.setVisibility(View.VISIBLE);
                line_tongban.setVisibility(View.INVISIBLE);
                ll_gonggao.setVisibility(View.VISIBLE);
                ll_dongtai.setVisibility(View.GONE);
                clearGonGao();
                getCityGongao(offset, limit);
                // The publish bar is shown only when the stored chengchi_type matches the same
                // value that enables row editing.
                String chengchi_type = SharedPreferences.getInstance().getString("chengchi_type", "");
                if (chengchi_type.equals("城主")) {
                    relative_fabu.setVisibility(View.VISIBLE);
                } else {
                    relative_fabu.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Handles gonggao replies. parseNetworkResponse fills gonggaoBean first, and onResponse then
     * reads it.
     */
    public class getDetailMethodCallBack<T> extends JsonCallback<T> {
        public getDetailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
            // A missing gonggaoBean is caught below. Replies with is_encrypt true cause no change
            // to the list or the UI.
            try {
                boolean is_encrypt = gonggaoBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    JSONObject body = JSON.parseObject(gonggaoBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    if (!success) {
                        String msg = body.getString("msg");
                        Toast.makeText(GonggaoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Example: with total_counts at 30, a server total of 35 leaves isUpLoad
                        // true, while a total of 30 sets it to false.
                        int total_counts1 = body.getInteger("total_counts");
                        if (total_counts1 > total_counts) {
                            isUpLoad = true;
                        } else {
                            isUpLoad = false;
                        }
                        JSONArray array = JSON.parseArray(body.getString("data"));
                        // An empty data array shows the Rell_gonggao placeholder on any page,
                        // including pull-up pages, which hides rows that are already loaded.
                        if (array.size() > 0) {
                            Rell_gonggao.setVisibility(View.GONE);
                            pull_city_gonggao.setVisibility(View.VISIBLE);
                            JSONObject obj;
                            for (int i = 0; i < array.size(); i++) {
                                obj = (JSONObject) array.get(i);
                                gonggao_TitleTime.add(ChangeTime.getStrTime4(obj.getString("create_time")));
                                Log.i("dsdefeq1",""+obj.getString("create_time"));
                                gonggao_Content.add(obj.getString("info"));
                                gonggao_Title.add(obj.getString("title"));
                                gonggao_Time.add(obj.getString("create_time_fmt"));
                                gonggao_ID.add(obj.getInteger("id"));
                            }
                            Log.i("dsdefeq",""+gonggao_TitleTime);
                            if (gonggaoAdapter == null) {
                                // The adapter is built once over these same list objects, so later
                                // appends need only notifyDataSetChanged.
                                gonggaoAdapter = new GonggaoAdapter(GonggaoActivity.this, gonggao_TitleTime, gonggao_Title, gonggao_Content, gonggao_Time);
                                pull_city_gonggao.setAdapter(gonggaoAdapter);
                            } else {
                                gonggaoAdapter.notifyDataSetChanged();
                            }

                        } else {
                            Rell_gonggao.setVisibility(View.VISIBLE);
                            pull_city_gonggao.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after every reply, including failed or encrypted ones, so the refresh spinner
            // always closes.
            mHandler.sendEmptyMessage(1);
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read once here and parsed into gonggaoBean. An empty body returns
                // null before the superclass is called, and gonggaoBean then keeps its earlier
                // value.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                gonggaoBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    private void getCityGongao(int offset, int limit) {
        // The page is requested as an offset and a limit; a JSONException from put is only logged,
        // and the request is still sent.
        org.json.JSONObject requestParams = new org.json.JSONObject();
        try {
            requestParams.put("offset", offset);
            requestParams.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(requestParams, "https://www.api.example/api/chengchi/query_notice_list",
                true, new getDetailMethodCallBack<RequestInfo>(RequestInfo.class), GonggaoActivity.this);
    }

    private void getCityDongtai(int offset, int limit) {
        // Uses the same offset/limit parameter shape as the gonggao request, but a separate
        // callback class fills the dongtai lists.
        org.json.JSONObject requestParams = new org.json.JSONObject();
        try {
            requestParams.put("offset", offset);
            requestParams.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(requestParams, "https://www.api.example/api/chengchi/dynamic_list", true, new
                getDongtailMethodCallBack<RequestInfo>(RequestInfo.class),
                GonggaoActivity.this);
    }

    /**
     * Handles dongtai replies with the same two steps as the gonggao callback:
     * parseNetworkResponse fills dongtaiBean, and onResponse reads it.
     */
    public class getDongtailMethodCallBack<T> extends JsonCallback<T> {
        public getDongtailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
            try {
                boolean is_encrypt = dongtaiBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    JSONObject body = JSON.parseObject(dongtaiBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    if (!success) {
                        String msg = body.getString("msg");
                        Toast.makeText(GonggaoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray array = JSON.parseArray(body.getString("data"));
                        // The same isUpLoad rule as the gonggao callback, compared against the
                        // shared total_counts.
                        int total_counts1 = body.getInteger("total_counts");
                        if (total_counts1 > total_counts) {
                            isUpLoad = true;
                        } else {
                            isUpLoad = false;
                        }
                        if (array.size() > 0) {
                            Rell_dongtai.setVisibility(View.GONE);
                            pull_city_dongtai.setVisibility(View.VISIBLE);
                            JSONObject obj;
                            for (int i = 0; i < array.size(); i++) {
                                obj = (JSONObject) array.get(i);
                                dongtai_Name.add(obj.getString("content"));
                                dongtai_Time.add(obj.getString("create_time_fmt"));
                            }
                            if (dongtaiAdapter == null) {
                                dongtaiAdapter = new DongtaiAdapter(GonggaoActivity.this, dongtai_Name, dongtai_Time);
                                pull_city_dongtai.setAdapter(dongtaiAdapter);
                            } else {
                                dongtaiAdapter.notifyDataSetChanged();
                            }
                        } else if (offset == 0) {
                            Rell_dongtai.setVisibility(View.VISIBLE);
                            pull_city_dongtai.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent whatever the outcome, so that a pending pull on the dongtai list is closed.
            mHandler.sendEmptyMessage(1);
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                // The bean outlives this call; onResponse reads it afterwards instead of reading
                // the typed result t.
                dongtaiBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);

        }
    }
    /**
     * Listens for "action.fabu" while registered and reloads the gonggao list.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.fabu")) {
                // Reloads every page shown so far, from the first.
                clearGonGao();
                // Example: after two pull-ups, offset is 20 and limit is 10, so this asks for 30
                // rows from offset 0 in a single request.
                getCityGongao(0, offset + limit);
            }
        }
    };
}
