/*
 * Shows two paged income lists for the stored chengchi_id, switched by two tab buttons and loaded
 * on pull-down and pull-up. The field type, 1 or 2, selects the active tab. Every load goes
 * through getDetail, whose callback appends the returned rows to that tab's parallel string lists
 * and creates or refreshes its adapter. Paging state is shared by both tabs and is reset on each
 * tab switch and pull-down. Message 1 to mHandler ends the active list's refresh spinner after a
 * handled reply.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.QianZhuangAdapter;
import symetia.copper.coppercity.adpter.ShouyiAdapter1;
import symetia.copper.coppercity.adpter.ShouyiAdapter2;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class QianZhuangActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView tx_has_buy, tx_no_buy, tx_tongban, tx_people;
    private LinearLayout ll_shouyi_01, ll_shouyi_02, ll_show;
    private PullToRefreshListView pull_shouyi_01, pull_shouyi_02;
    private QianZhuangAdapter adapter;
    /**
     * Tab 1 uses the four mName/mTime/mNum/mShouyi lists with pull_shouyi_01. Tab 2 uses the three
     * lists ending in 1 with pull_shouyi_02. Each reply is checked against this value on arrival.
     */
    private Integer type = 1;

    ShouyiAdapter1 shouyiAdapter1;
    ShouyiAdapter2 shouyiAdapter2;
    /**
     * Parallel lists: index i of every list in a group is one row, so rows are added to all lists
     * together and the lists are cleared together.
     */
    private List<String> mName, mTime, mNum, mShouyi;
    private List<String> mName1, mTime1, mPoneNum1;

    private RelativeLayout rela_back;
    private ImageView other_title;
    private ImageView img_show;

    /**
     * startPosition is the offset sent and perlimit the page size. uptime counts pull-ups since
     * the last reset, and updatetotal is how many rows the loaded pages would cover. isUpLoad
     * turns false once updatetotal reaches the server total, which stops further page requests.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;


    private void setData2() {
        mName1 = new ArrayList<>();
        mTime1 = new ArrayList<>();
        mPoneNum1 = new ArrayList<>();
    }

    /**
     * Clears in place instead of reassigning, so the list objects passed to the adapter
     * constructor stay the ones later filled. The null check covers clearing before the first
     * reply has built the adapter.
     */
    private void clear2() {
        mName1.clear();
        mTime1.clear();
        mPoneNum1.clear();
        if (shouyiAdapter2 != null) {
            shouyiAdapter2.notifyDataSetChanged();
        }
    }

    private void setDate1() {
        mName = new ArrayList<>();
        mTime = new ArrayList<>();
        mNum = new ArrayList<>();
        mShouyi = new ArrayList<>();
    }

    private void clear1() {
        mName.clear();
        mTime.clear();
        mNum.clear();
        mShouyi.clear();
        if (shouyiAdapter1 != null) {
            shouyiAdapter1.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.qian_zhuang);
    }

    /**
     * Created with the activity on the main thread, so it binds to the main looper and its
     * messages run on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Ends the refresh spinner of whichever tab is active. Sent after each handled
                // response and when there is nothing more to load.
                case 1:
                    if (type == 1) {
                        if (pull_shouyi_01.isRefreshing()) {
                            pull_shouyi_01.onRefreshComplete();
                        }
                    } else {
                        if (pull_shouyi_02.isRefreshing()) {
                            pull_shouyi_02.onRefreshComplete();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts the active tab from offset 0. Its rows are dropped first so the new first page
        // is not appended after old ones, and paging is reset so a list that had reached its end
        // can load again.
        if (type == 1) {
            clear1();
        } else {
            clear2();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getDetail(SharedPreferences.getInstance().getString("chengchi_id", ""), type, startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With perlimit 10, the first pull-up makes uptime 1, startPosition 10 and updatetotal 20.
        // If the reply's total_counts is 18, then 20 >= 18 sets isUpLoad false. The next pull-up
        // still increments uptime but only ends the spinner and shows a toast.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getDetail(SharedPreferences.getInstance().getString("chengchi_id", ""), type, startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    void initData() {
        tx_has_buy = (TextView) findViewById(R.id.tx_has_buy);
        tx_no_buy = (TextView) findViewById(R.id.tx_no_buy);
        tx_tongban = (TextView) findViewById(R.id.tx_tongban);
        tx_people = (TextView) findViewById(R.id.tx_people);
        ll_shouyi_01 = (LinearLayout) findViewById(R.id.ll_shouyi_01);
        ll_shouyi_02 = (LinearLayout) findViewById(R.id.ll_shouyi_02);
        rela_back = (RelativeLayout) findViewById(R.id.rela_back);
        img_show = (ImageView) findViewById(R.id.img_show);

        pull_shouyi_01 = (PullToRefreshListView) findViewById(R.id.pull_shouyi_01);
        pull_shouyi_02 = (PullToRefreshListView) findViewById(R.id.pull_shouyi_02);

        ll_show = (LinearLayout) findViewById(R.id.ll_show);

        other_title = (ImageView) findViewById(R.id.other_title);

        pull_shouyi_01.setOnRefreshListener(this);
        pull_shouyi_02.setOnRefreshListener(this);

        tx_has_buy.setOnClickListener(this);
        tx_no_buy.setOnClickListener(this);
        other_title.setOnClickListener(this);
        rela_back.setOnClickListener(this);

        setDate1();
        setData2();

        judgeIsChengzhu();

        // First load is tab 1 at offset 0. The lists are created just above, before any reply can
        // arrive.
        getDetail(SharedPreferences.getInstance().getString("chengchi_id", ""), type, startPosition, perlimit);
    }

    private void judgeIsChengzhu() {
        // Compares the stored chengchi_type with a fixed literal. A missing value defaults to
        // empty, takes the else branch and shows img_show instead of the ll_show panel.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            img_show.setVisibility(View.GONE);
            ll_show.setVisibility(View.VISIBLE);
        } else {
            ll_show.setVisibility(View.GONE);
            img_show.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_back:
                this.finish();
                break;
            case R.id.other_title:
                Intent intentg = new Intent(QianZhuangActivity.this, SuanliGuizeActivity.class);
                intentg.putExtra("sign","5");
                startActivity(intentg);
                break;
            case R.id.tx_has_buy:
                // Each tab switch resets the shared paging state and clears the target tab's lists
                // before fetching its first page. The other tab's rows stay in memory until that
                // tab is selected again.
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                clear1();
                type = 1;
                tx_has_buy.setBackgroundResource(R.drawable.yellow);
                tx_has_buy.setTextColor(getResources().getColor(R.color.white));
                tx_no_buy.setBackgroundResource(R.drawable.gray);
                tx_no_buy.setTextColor(getResources().getColor(R.color.black));
                ll_shouyi_01.setVisibility(View.VISIBLE);
                ll_shouyi_02.setVisibility(View.GONE);
                getDetail(SharedPreferences.getInstance().getString("chengchi_id", ""), type, startPosition, perlimit);
                break;
            case R.id.tx_no_buy:
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                type = 2;
                clear2();
                tx_no_buy.setBackgroundResource(R.drawable.yellow);
                tx_no_buy.setTextColor(getResources().getColor(R.color.white));
                tx_has_buy.setBackgroundResource(R.drawable.gray);
                tx_has_buy.setTextColor(getResources().getColor(R.color.black));
                ll_shouyi_02.setVisibility(View.VISIBLE);
                ll_shouyi_01.setVisibility(View.GONE);
                getDetail(SharedPreferences.getInstance().getString("chengchi_id", ""), type, startPosition, perlimit);
                break;
        }
    }

    /**
     * The type parameter hides the field here. A response whose request type no longer matches
     * the field's value when it arrives is dropped.
     */
    private void getDetail(String chengchi_log_id, int type, int offset, int limit) {
        // Request parameters are built with org.json while replies are parsed with fastjson; the
        // two JSONObject types are distinct.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_log_id);
            paramsContent.put("type", type);
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call gets its own callback instance, so the saved tab and the parsed body belong to
        // that request alone.
        addMethodCallBack<RequestInfo> callBack = new addMethodCallBack<RequestInfo>(RequestInfo.class);
        callBack.requestType = type;
        LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/income_list", false, callBack, this);
    }

    private JSONObject addBean;

    /**
     * parseNetworkResponse stores the raw reply as a fastjson object in bean. onResponse then
     * reads that envelope rather than the typed result.
     */
    public class addMethodCallBack<T> extends JsonCallback<T> {

        int requestType;
        private JSONObject bean;

        public addMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean cached, T result, Request request, @Nullable Response response) {

            if (requestType != type) {
                return;
            }
            // This request's own envelope, not the field that another reply may have set since.
            JSONObject addBean = bean;
            try {
                // Only envelopes with is_encrypt false are read. A null bean or a missing field
                // throws into the catch below, which still ends the spinner.
                boolean booleanValue = addBean.getBoolean("is_encrypt");
                if (!booleanValue) {
                    JSONObject jsonObject = JSON.parseObject(addBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        tx_tongban.setText("" + jsonObject.getInteger("chengchi_tongban_sum"));
                        tx_people.setText("" + jsonObject.getInteger("chengchi_user_count"));
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // total_counts is parsed from a string. A non-numeric value throws to the
                        // catch after the header totals have already been set.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));

                        // Same as updatetotal >= pertotal. For example, a first page with
                        // total_counts 7 gives 10 >= 7, so isUpLoad turns false at once and later
                        // pull-ups make no request.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        // Rows are appended and never replace earlier pages; only pull-down and
                        // tab switches reset the lists.
                        if (type == 1) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject bean = (JSONObject) jsonArray.get(i);

                                mName.add(bean.getString("nickname"));
                                mTime.add(bean.getString("create_time"));
                                mNum.add(bean.getString("amount"));
                                mShouyi.add(bean.getString("cash"));
                            }
                            // The adapter is built on the first successful reply for this tab and
                            // reused afterwards, only notified of the grown lists.
                            if (shouyiAdapter1 == null) {
                                shouyiAdapter1 = new ShouyiAdapter1(QianZhuangActivity.this, mName, mTime, mNum, mShouyi);
                                pull_shouyi_01.setAdapter(shouyiAdapter1);
                            } else {
                                shouyiAdapter1.notifyDataSetChanged();
                            }

                        } else if (type == 2) {
                            for (int i1 = 0; i1 < jsonArray.size(); i1++) {
                                JSONObject bean1 = (JSONObject) jsonArray.get(i1);
                                mName1.add(bean1.getString("nickname"));
                                mTime1.add(bean1.getString("create_time"));
                                mPoneNum1.add(bean1.getString("mobile"));
                            }
                            if (shouyiAdapter2 == null) {
                                shouyiAdapter2 = new ShouyiAdapter2(QianZhuangActivity.this, mName1, mTime1, mPoneNum1);
                                pull_shouyi_02.setAdapter(shouyiAdapter2);
                            } else {
                                shouyiAdapter2.notifyDataSetChanged();
                            }
                        }
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // error_code "05" is handed to TuiChuUtils.sendTuchu. Any other failure
                        // shows the server's msg as a toast.
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(QianZhuangActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(QianZhuangActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read once here and kept in bean. An empty body returns null and
                // leaves bean unchanged.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                bean = JSON.parseObject(responseData);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return super.parseNetworkResponse(response);
        }
    }
}
