/*
 * Shows a paged, pull-to-refresh list of cash records requested with is_frozen "0", in pages of 10
 * rows. Seven parallel lists hold one field per row at the same index; the callback appends each
 * page to them and creates or refreshes the adapter. Pull-down clears the lists and resets paging
 * to offset 0, and pull-up asks for the next offset until the loaded count reaches the server's
 * total_counts. Handler message 1 ends the refresh animation. Tapping a row passes that row's
 * fields to CashMingxiActivity.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class DjCashListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_tonban;

    //Model集合。
    private List<String> mTitle;
    private List<String> mMoney;
    private List<String> mTime;
    private List<String> mType;
    /**
     * Offset sent with the next request: uptime times perlimit.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Number of pull-ups since the last pull-down; it decides the next page.
     */
    private int uptime = 0;
    private List<String> mSn;
    private List<String> balance;
    /**
     * Total record count reported by the server in total_counts.
     */
    private int pertotal = 0;
    /**
     * Stays true while more pages may exist; it becomes false once updatetotal reaches pertotal.
     */
    boolean isUpLoad = true;
    /**
     * Rows expected after the page being requested: (uptime + 1) times perlimit.
     */
    private int updatetotal = perlimit;
    TransactionAdapter adapter;
    /**
     * Raw reply envelope written by parseNetworkResponse and read by onResponse.
     */
    private JSONObject detailBean;
    private List<String> remark;

    @Override
    protected void initView() {
        setContentView(R.layout.layout_tongban_detail);
        BaseTitleother.setTitle(DjCashListActivity.this, true, "现金冻结明细", "");

    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        pull_my_tonban.setOnRefreshListener(this);
        // The lists must exist before the first request, since the callback appends to them.
        data();
        getDetail(startPosition, perlimit, "0");
        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(DjCashListActivity.this, CashMingxiActivity.class);
                // List positions are one ahead of the data indices, so row position 1 reads index
                // 0 of every parallel list.
                intent.putExtra("chuzhang", mMoney.get(position - 1));
                intent.putExtra("zhexian", "");
                intent.putExtra("type", mType.get(position - 1));
                intent.putExtra("time", mTime.get(position - 1));
                intent.putExtra("sn", mSn.get(position - 1));
                intent.putExtra("balance", balance.get(position - 1));
                intent.putExtra("beizhu", remark.get(position - 1));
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

    /**
     * All seven lists are cleared together so their indices stay aligned.
     */
    private void clear() {
        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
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
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/finance/cash_list", false,
                new MethodCallBack(DjCashListActivity.this, RequestInfo.class), DjCashListActivity.this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        clear();
        if (adapter != null) {
            // Notifying the adapter right after clearing empties the list on screen before the
            // reload arrives.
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
        // The second pull-up gives uptime 2, offset 20 and updatetotal 30; uptime also grows when
        // no request is sent.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getDetail(startPosition, perlimit, "0");
        } else {
            // With no request sent, message 1 is needed to stop the refresh animation.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message 1 completes the pull-to-refresh only when it is running, so sending it twice is
     * harmless.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pull_my_tonban.isRefreshing()) {
                        pull_my_tonban.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The envelope must hold is_encrypt; only plain replies are unpacked.
            boolean booleanValue = detailBean.getBoolean("is_encrypt");
            try {
                if (!booleanValue) {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(DjCashListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArrayData = JSON.parseArray(jsonObject.getString("data"));
                        // A non-numeric total_counts throws, and the exception is caught below, so
                        // none of that page's rows are added.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        Log.i("ftgth", updatetotal + "");
                        Log.i("ftgth", pertotal + "");
                        // With 25 records in total, page one gives updatetotal 10 < 25 and keeps
                        // loading; page three gives 30 ≥ 25 and stops further pull-ups.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // The "#.00" pattern always prints two decimals and drops a leading zero:
                        // 12.5 becomes "+12.50", -3 becomes "-3.00" and 0.5 becomes "+.50".
                        DecimalFormat df = new DecimalFormat("#.00");
                        for (int i = 0; i < jsonArrayData.size(); i++) {
                            JSONObject jsonObjectData = (JSONObject) jsonArrayData.get(i);
                            mTitle.add(jsonObjectData.getString("typeName"));
                            mTime.add(jsonObjectData.getString("create_time_fm"));
                            // Only amounts above zero get a "+" sign; zero and negative amounts
                            // are formatted as they are.
                            if (Double.valueOf(jsonObjectData.getString("amount_frozen")) > 0) {
                                mMoney.add("+" + df.format(Double.valueOf(jsonObjectData.getString("amount_frozen"))));
                            } else {
                                mMoney.add(df.format(Double.valueOf(jsonObjectData.getString("amount_frozen"))));
                            }
                            balance.add(jsonObjectData.getString("balance"));
                            remark.add(jsonObjectData.getString("remark"));
                            mSn.add(jsonObjectData.getString("sn"));
                            // The type list is filled from typeName, the same field as the title.
                            mType.add(jsonObjectData.getString("typeName"));
                        }
                        // The adapter is built once, on the first successful page; later pages
                        // only call notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new TransactionAdapter(DjCashListActivity.this, "2", mTitle, mTime, mMoney, mType);
                            pull_my_tonban.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent again on every path, including server errors and caught exceptions, so the
            // refresh indicator always stops.
            mHandler.sendEmptyMessage(1);

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                // An empty body returns null and leaves detailBean as it was; parse errors are
                // swallowed.
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                detailBean = JSON.parseObject(string);
            } catch (Exception ex) {

            }
            return super.parseNetworkResponse(response);
        }

    }
}
