/*
 * Shows a paged, pull-to-refresh list of withdrawal records fetched from the server, and opens a
 * detail screen for a tapped record. initData creates the parallel record lists and requests the
 * first page. Pull-down resets paging and fetches again from offset zero. Pull-up moves the offset
 * forward one page and only sends a request while isUpLoad is true. The nested callback stores the
 * raw JSON reply in detailBean while parsing, then onResponse reads it, adds each order to every
 * list at the same index, and refreshes the adapter; success and error replies both post message 1
 * to dismiss the refresh indicator.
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
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 提现记录
 */
public class TiXianListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{

    private PullToRefreshListView pull_my_tonban;

    /**
     * Offset sent to the server; pull-up sets it to uptime * perlimit, and pull-down resets it to
     * 0.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Number of pull-ups since the last reset, used as the page index.
     */
    private int uptime = 0;
    /**
     * Total record count the server reports in total_counts.
     */
    private int pertotal = 0;
    /**
     * Cleared once the requested count reaches the server total; after that, pull-up sends no
     * request.
     */
    boolean isUpLoad = true;
    /**
     * Count of records covered once the current page arrives, (uptime + 1) * perlimit.
     */
    private int updatetotal=perlimit;
    TransactionAdapter adapter;
    //标题
    private List<String> mTitle;
    //金额
    private List<String> mMoney;
    //时间
    private List<String> mTime;
    //类型
    private List<String> mType;
    //流水号
    private List<String> mSn;
    //备注
    private List<String> remark;
    private List<String> balance;
    /**
     * Raw reply parsed in parseNetworkResponse and read later in onResponse, so parsing must
     * happen first.
     */
    private JSONObject detailBean;
    /**
     * Per-record balance, passed only to the detail screen and not shown in the list.
     */
    private List<String> balance_price;


    @Override
    protected void initView() {
        setContentView(R.layout.tixian_list);
        BaseTitleother.setTitle(this,true,"提现记录","");

    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        pull_my_tonban.setOnRefreshListener(this);
        // The lists must exist before the first request's callback adds to them and before any
        // click reads them.
        data();
        getDetail(startPosition,perlimit);

        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TiXianListActivity.this,TianXianDetialActivity.class);
                // The click position is shifted by one, so position 1 reads index 0 of every
                // parallel list.
                intent.putExtra("title",mTitle.get(i-1));
                intent.putExtra("time",mTime.get(i-1));
                intent.putExtra("money",mMoney.get(i-1));
                intent.putExtra("remark",remark.get(i-1));
                intent.putExtra("sn",mSn.get(i-1));
                intent.putExtra("balance_price",balance_price.get(i-1));
                startActivity(intent);
            }
        });

    }

    /**
     * Each record takes the same index in every list, which the click handler and adapter depend
     * on.
     */
    private void data() {
        mTitle = new ArrayList<>();
        balance = new ArrayList<>();
        mTime = new ArrayList<>();
        mMoney = new ArrayList<>();
        mType = new ArrayList<>();
        mSn = new ArrayList<>();
        remark = new ArrayList<>();
        balance_price = new ArrayList<>();
    }

    private void clear(){
        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
        mSn.clear();
        remark.clear();
        balance.clear();
        balance_price.clear();
    }

    /**
     * 网络请求
     */
    private void getDetail(int start,int pea){
        // The request body carries offset, limit and a fixed type of 1.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", start);
            paramsContent.put("limit", pea);
            paramsContent.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is typed with RequestInfo, but onResponse takes its data from detailBean
        // instead.
        LazyRequest.requestukAes(paramsContent , "https://www.app.example/api/pay/get_daifu_order", false, new MethodCallBack<>(TiXianListActivity.this, RequestInfo.class),this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Emptying the lists first makes the fetched page replace the rows rather than append to
        // them.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getDetail(startPosition,perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: on the second pull-up, uptime is 2, the offset is 20 and updatetotal is 30.
        uptime ++;
        startPosition = uptime*perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if(isUpLoad){
            getDetail(startPosition,perlimit);
        }else {
            // No request is made here, so the indicator is dismissed directly.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(TiXianListActivity.this,"已经没有啦",Toast.LENGTH_SHORT).show();
        }
    }

    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 ends the refresh animation only if one is running.
            if (msg.what == 1) {
                if (pull_my_tonban.isRefreshing()) {
                    pull_my_tonban.onRefreshComplete();
                }
            }
        }
    };

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }


        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean is_encrypt = detailBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    JSONObject body = JSON.parseObject(detailBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        String error_code = body.getString("error_code");
                        // Error code "05" is handed to TuiChuUtils; any other failure shows the
                        // server's msg text.
                        if (error_code.equals("05")) {
                            new TuiChuUtils(TiXianListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(TiXianListActivity.this, body.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        mHandler.sendEmptyMessage(1);
                    } else {
                        JSONArray orders = JSON.parseArray(body.getString("data"));
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        Log.i("ftgth", ""+updatetotal);
                        Log.i("ftgth",""+pertotal);
                        // Example: with a total of 8 and updatetotal 10 after the first page, no
                        // further pages are requested.
                        if (updatetotal > pertotal|| updatetotal == pertotal){
                            isUpLoad = false;
                        }
                        for (int i = 0; i< orders.size(); i++) {
                            JSONObject jsonChild = (JSONObject) orders.get(i);
                            mTitle.add("提现");
                            mTime.add(jsonChild.getString("create_time_fm"));
                            // Withdrawal amounts are shown with a leading minus sign.
                            mMoney.add("-"+jsonChild.getString("order_price"));
                            remark.add(jsonChild.getString("info"));
                            mSn.add(jsonChild.getString("sn"));
                            balance_price.add(jsonChild.getString("balance_price"));
                            mType.add("2");
                        }
                        // The adapter is built once over the lists; later pages only notify it.
                        if (adapter == null){
                            adapter = new TransactionAdapter(TiXianListActivity.this,"2",mTitle,mTime,mMoney,mType);
                            pull_my_tonban.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        mHandler.sendEmptyMessage(1);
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
                // An empty body returns null without reaching the superclass parser, and
                // detailBean keeps its previous value.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                detailBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }


}
