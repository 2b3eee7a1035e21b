/*
 * Shows one user's frozen-balance records as a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. getDetail sends offset, limit and is_frozen "0" to the finance list
 * endpoint. MethodCallBack.parseNetworkResponse keeps the raw reply in detailBean, and onResponse
 * reads it there, appends each record to eight parallel lists and updates the adapter. Pulling
 * down clears the lists and restarts at offset 0. Pulling up asks for the next page until isUpLoad
 * is cleared. Every path that ends a load posts message 1 so the refresh indicator stops.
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

public class DjTongbanActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_tonban;
    private int startPosition = 0;
    private int perlimit = 10;// 每次加载的数据条数
    /**
     * Number of pull-ups since the last reset. The next request offset is uptime * perlimit.
     */
    private int uptime = 0;
    /**
     * total_counts from the latest successful reply.
     */
    private int pertotal = 0;
    /**
     * Cleared once the loaded rows reach pertotal. Only a pull-down sets it back to true.
     */
    boolean isUpLoad = true;
    /**
     * All eight lists are appended in one loop per record, so index k refers to the same record in
     * every list.
     */
    private List<String> mTitle;// 账户类型
    private List<String> mMoney;
    private List<String> mTime;
    private List<String> mType;
    private List<String> balance;//余额
    private List<String> mZhexian;//资金明细的折现
    /**
     * Written by parseNetworkResponse before onResponse reads it. It holds is_encrypt and the body
     * string.
     */
    private JSONObject detailBean;
    private List<String> remark;//备注
    private List<String> mSn;//交易流水号

    /**
     * Rows loaded once the current page arrives. After each load it is compared with the server's
     * total_counts to decide whether another pull-up may send a request.
     */
    private int updatetotal = perlimit;//上提加载时总条数
    TransactionAdapter adapter;
    /**
     * Message 1 ends the pull-to-refresh animation. It is sent after success, after a server
     * error, after an exception, and when paging has already stopped.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 下拉刷新完成了
                    if (pull_my_tonban.isRefreshing()) {
                        pull_my_tonban.onRefreshComplete();
                    }

                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.layout_tongban_detail);
        BaseTitleother.setTitle(this, true, "铜板冻结明细", "");

    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        pull_my_tonban.setOnRefreshListener(this);
        // The lists must exist before the first reply or a click uses them.
        data();
        getDetail(startPosition, perlimit, "0");
        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DjTongbanActivity.this, JiaoyiMingxiActivity.class);
                // List positions run one ahead of the list indices, so the row at position 1 reads
                // index 0.
                intent.putExtra("chuzhang", mMoney.get(i - 1));
                intent.putExtra("cash", mZhexian.get(i - 1));
                intent.putExtra("type", mType.get(i - 1));
                intent.putExtra("time", mTime.get(i - 1));
                intent.putExtra("sn", mSn.get(i - 1));
                intent.putExtra("balance", balance.get(i - 1));
                intent.putExtra("beizhu", remark.get(i - 1));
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
        mZhexian = new ArrayList<>();
        mSn = new ArrayList<>();
        remark = new ArrayList<>();
    }

    private void clear() {
        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
        mZhexian.clear();
        mSn.clear();
        remark.clear();
        balance.clear();
    }

    private void getDetail(int offset, int limit, String is_frozen) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
            paramsContent.put("is_frozen", is_frozen);

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The reply arrives through MethodCallBack. If putting a parameter fails, the error is
        // printed and the request is still sent with the fields set so far.
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/finance/tongban_list", false, new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The lists are emptied and the adapter notified before the request, so old rows vanish at
        // once rather than when the first page returns.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        // The first page covers rows up to perlimit, so the loaded-row target restarts at 10.
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getDetail(startPosition, perlimit, "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example with 25 records: pulls ask for offsets 10, then 20. The reply to offset 20
        // makes updatetotal (30) reach total_counts and stops paging.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getDetail(startPosition, perlimit, "0");
        } else {
            // No request is sent here, so this message is the only thing that stops the refresh
            // indicator.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 自定义网络请求回调接口
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // is_encrypt comes from the outer wrapper. Only when it is false is the body parsed
            // and shown.
            boolean is_encrypt = detailBean.getBoolean("is_encrypt");
            try {

                if (!is_encrypt) {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));

                    boolean success = jsonObject.getBoolean("success");

                    if (success) {

                        JSONArray arry = JSON.parseArray(jsonObject.getString("data"));
                        // A missing or non-numeric total_counts throws here, and the catch below
                        // still ends the refresh.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));

                        
                        Log.i("ftgth",updatetotal+"");
                        Log.i("ftgth",pertotal+"");

                        // Paging stops when the target reaches or passes the total. With 25
                        // records, the first reply has updatetotal 10, which is less than 25, so
                        // pull-ups stay enabled.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        JSONObject detailObject;
                        for (int i = 0; i < arry.size(); i++) {
                            detailObject = (JSONObject) arry.get(i);
                            // typeName fills both mTitle and mType.
                            mTitle.add(detailObject.getString("typeName"));
                            mTime.add(detailObject.getString("create_time_fm"));
                            mMoney.add(detailObject.getString("amount_frozen"));

                            balance.add(detailObject.getString("tongban_balance"));
                            remark.add(detailObject.getString("remark"));
                            mSn.add(detailObject.getString("sn"));
                            mZhexian.add(detailObject.getString("cash_frozen"));
                            mType.add(detailObject.getString("typeName"));
                        }

                        // The adapter is built on the first successful reply. Later replies append
                        // to the same lists and only call notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new TransactionAdapter(DjTongbanActivity.this, "1", mTitle, mTime, mMoney, mType);
                            pull_my_tonban.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        mHandler.sendEmptyMessage(1);
                    } else {
                        // The server's msg text is shown as is, and no rows are changed.
                        Toast.makeText(DjTongbanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // The body is read here, and the parsed wrapper is kept in detailBean for
                // onResponse. For an empty body this returns null and detailBean keeps its earlier
                // value. Parse errors are ignored.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                detailBean = JSON.parseObject(result);

            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
