/*
 * Shows a paged, pull-to-refresh list of frozen copper-plate records and opens a detail screen for
 * a tapped row. getDetail posts offset, limit and is_frozen. The callback's parse step keeps the
 * raw envelope in detailBean. onResponse appends each record's fields to seven parallel lists and
 * creates or refreshes the adapter. Pulling down clears everything and reloads from offset 0.
 * Pulling up requests the next page until isUpLoad turns false. Every path that ends a request
 * sends message 1 to mHandler, which stops the refresh indicator.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.TransactionAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class DJTongPaiListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_tonban;
    /**
     * The seven lists are filled together per record, so one index refers to the same record in
     * each. mTitle and mType both hold typeName.
     */
    private List<String> mTitle;
    private List<String> mTime;
    private List<String> mMoney;
    private List<String> mType;
    private List<String> mSn;
    private List<String> remark;
    private List<String> balance;
    TransactionAdapter adapter;
    /**
     * Paging state. uptime counts pull-ups since the last reset, startPosition is the offset sent,
     * and updatetotal is the number of rows the latest request would reach. isUpLoad becomes false
     * once updatetotal reaches the server's total_counts.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;
    private JSONObject detailBean;

    @Override
    protected void initView() {
        setContentView(R.layout.layout_tongban_detail);
        BaseTitleother.setTitle(this, true, "铜牌冻结明细", "");


    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        pull_my_tonban.setOnRefreshListener(this);


        data();
        // The first page is loaded with offset 0 and limit 10. This and every other call pass "0"
        // as is_frozen.
        getDetail(startPosition, perlimit, "0");

        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DJTongPaiListActivity.this,DJTongPaiDetailsActivity.class);
                // The click position is one ahead of the data index, so i-1 selects the record.
                // zhexian has no source list and is sent empty.
                intent.putExtra("chuzhang",mMoney.get(i-1));
                intent.putExtra("zhexian","");
                intent.putExtra("type",mType.get(i-1));
                intent.putExtra("time",mTime.get(i-1));
                intent.putExtra("sn",mSn.get(i-1));
                intent.putExtra("balance",balance.get(i-1));
                intent.putExtra("beizhu",remark.get(i-1));
                startActivity(intent);

            }
        });



    }

    private void data() {
        mTitle = new ArrayList<>();
        balance = new ArrayList<>();
        mTime = new ArrayList<>();
        mMoney = new ArrayList<>();
        mType = new ArrayList<>();
        mSn = new ArrayList<>();
        remark = new ArrayList<>();

    }

    private void clear() {

        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
        mSn.clear();
        remark.clear();
        balance.clear();
    }



    /**
     * The fang argument is sent as is_frozen. A JSONException while building the parameters is
     * printed, and the request is still sent.
     */
    private void getDetail(int startPosition, int perlimit, String fang) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {

            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", perlimit);
            paramsContent.put("is_frozen", fang);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/finance/tongpai_list", false, new MethodCallBack(this, RequestInfo.class), this);

    }

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");

        }

        @Override
        public T parseNetworkResponse(Response response) {
            String data = null;
            // It is reset before parsing so that a failed or empty body leaves it null, rather
            // than replaying the previous page in onResponse.
            detailBean = null;
            try {
                data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return null;
                detailBean = JSON.parseObject(data);
            } catch (Exception ex) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean b,T t, Request request, @Nullable Response response) {

            // With no envelope, only the refresh indicator is stopped and the lists stay
            // unchanged.
            if (detailBean == null) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            boolean booleanValue = detailBean.getBoolean("is_encrypt");
            // Only unencrypted envelopes are processed. Otherwise the code falls through to
            // stopping the refresh indicator.
            if (!booleanValue) {

                try {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {

                        com.alibaba.fastjson.JSONArray jsonArrayData = JSON.parseArray(jsonObject.getString("data"));
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        Log.i("ftgth", updatetotal + "");
                        Log.i("ftgth", pertotal + "");
                        // Example with perlimit 10 and total_counts 25. The first load has
                        // updatetotal 10, the second pull-up gives 20, and both are under 25. The
                        // third gives 30, so isUpLoad becomes false and the next pull-up shows the
                        // no-more toast instead of requesting.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // Rows are appended, not replaced. A pull-down clears the lists before its
                        // request, so pages accumulate only between pull-downs.
                        for (int i = 0; i < jsonArrayData.size(); i++) {
                            JSONObject jsonObjectData = (JSONObject) jsonArrayData.get(i);
                            mTitle.add(jsonObjectData.getString("typeName"));
                            mTime.add(jsonObjectData.getString("create_time_fm"));
                            mMoney.add(jsonObjectData.getString("tongpai_frozen"));
                            balance.add(jsonObjectData.getString("tongpai_balance"));
                            remark.add(jsonObjectData.getString("remark"));
                            mSn.add(jsonObjectData.getString("sn"));
                            mType.add(jsonObjectData.getString("typeName"));

                        }
                        // The adapter is created once over the four list objects it displays.
                        // Because it holds these same lists, later appends and clears need only
                        // notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new TransactionAdapter(DJTongPaiListActivity.this, "1", mTitle, mTime, mMoney, mType);
                            pull_my_tonban.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(DJTongPaiListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent on success and on server errors alike, so the refresh indicator always stops
            // after a response.
            mHandler.sendEmptyMessage(1);


        }


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The adapter is notified right after clearing, so the list shows empty while the first
        // page reloads.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getDetail(startPosition, perlimit, "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        uptime++;
        // The offset moves one page per pull-up. For example, with uptime 2 the offset is 20 and
        // updatetotal is 30.
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {

            getDetail(startPosition, perlimit, "0");
        } else {
            // uptime has already advanced, and the refresh is ended here because no request will
            // end it.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(DJTongPaiListActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Handler is created with no Looper argument, so it runs on the thread that builds the
     * activity. Message 1 ends a running pull-to-refresh, and other codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pull_my_tonban.isRefreshing()) {
                    pull_my_tonban.onRefreshComplete();
                }

            }
        }
    };









}
