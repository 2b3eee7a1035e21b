/*
 * Pages through the records of one auction, given by the auction_id intent extra, with
 * limit/offset requests. Responses append rows to four parallel lists that back the adapter.
 * Pull-down resets the paging state and empties the lists, while pull-up moves the offset forward.
 * After each response, updatetotal is compared with the server's total_counts to decide through
 * isUpLoad whether further pages are requested. The callback stores the raw envelope in jiluBean
 * in parseNetworkResponse and reads it in onResponse. Message 1 on mHandler stops the refresh
 * indicator.
 */
package symetia.copper.coppercity.activity;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.JinpaiJiluAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyListview;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Lists the entries of one auction page by page; entry 0 of the first page fills the top panel and
 * the rest go to the list.
 */
public class JinpaiJiluActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private ImageView img_curent_head;
    /**
     * The four lists are parallel: index n in each describes the same row, so they are always
     * appended together in onResponse and emptied together in clear().
     */
    private List<String> mHead;
    private List<String> mName;
    private List<String> mStatue;
    private List<String> mPrice;
    /**
     * The default of -1 is used when the intent carries no id, and it is still sent to the server.
     */
    int auction_id;
    private LinearLayout ll_first;
    private TextView tx_curent_statue, tx_curent_price, tx_curent_dangxuian, tx_curent_name;
    MyListview my_list;
    JinpaiJiluAdapter jinpaiJiluAdapter;
    /**
     * limit is the page size, and offset is the index of the first record requested.
     */
    private int limit = 10;
    private int offset = 0;
    /**
     * Becomes false once the loaded count reaches the server total; pull-up then stops making
     * requests.
     */
    boolean isUpLoad = true;
    /**
     * uptime counts pull-ups since the last reset, and updatetotal is the number of records
     * expected to be loaded once the current page arrives.
     */
    private int uptime = 0;
    private int updatetotal = limit;
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Created without a Looper on the activity's thread, so messages are handled on that thread.
     * what == 1 only ends the pull-to-refresh animation if it is running.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pullToRefreshScrollView.isRefreshing())
                        pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Must run before the first request, since onResponse appends to these lists and clear()
     * empties them.
     */
    private void data() {
        mHead = new ArrayList<>();
        mName = new ArrayList<>();
        mStatue = new ArrayList<>();
        mPrice = new ArrayList<>();
    }

    private void clear() {
        mHead.clear();
        mName.clear();
        mStatue.clear();
        mPrice.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.jinpai_jilu);
        BaseTitleother.setTitle(this, true, "本场记录", "");
    }

    @Override
    void initData() {
        auction_id = getIntent().getIntExtra("auction_id", -1);
        tx_curent_statue = (TextView) findViewById(R.id.tx_curent_statue);
        tx_curent_price = (TextView) findViewById(R.id.tx_curent_price);
        tx_curent_dangxuian = (TextView) findViewById(R.id.tx_curent_dangxuian);
        tx_curent_name = (TextView) findViewById(R.id.tx_curent_name);
        img_curent_head = (ImageView) findViewById(R.id.img_curent_head);
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        my_list = (MyListview) findViewById(R.id.my_list);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // The listener is registered before the first fetch, so pull gestures work as soon as data
        // starts loading.
        pullToRefreshScrollView.setOnRefreshListener(this);
        data();
        // The first request uses offset 0, which makes entry 0 of the response fill the top panel.
        getHistory(limit, offset);
    }

    /**
     * The parameters shadow the fields of the same name; the values sent are the ones passed in.
     */
    private void getHistory(int limit, int offset) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();// 封装的json参数传递
        try {
            paramsContent.put("auction_id", auction_id);
            paramsContent.put("limit", limit);
            paramsContent.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/auction/get_user", false, new MethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Envelope of the latest response, written by parseNetworkResponse and read by onResponse.
     */
    private JSONObject jiluBean;

    public class MethodCallBack<T> extends JsonCallback<T> {


        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Envelopes with is_encrypt true skip all processing, so nothing is added and the
            // refresh animation is not ended.
            Boolean booleanYES = jiluBean.getBoolean("is_encrypt");
            try {
                if (!booleanYES) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(jiluBean.getString("body"));
                    Boolean booleanLogin = jsonObject.getBoolean("success");
                    if (!booleanLogin) {
                        Toast.makeText(JinpaiJiluActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObjectdate = JSON.parseObject(jsonObject.getString("data"));
                        //顶部显示
                        tx_curent_statue.setText(jsonObjectdate.getString("status"));

                        JSONArray jsonArrayList = JSON.parseArray(jsonObjectdate.getString("list"));
                        // total_counts is read from the body's top level, not from data. If it is
                        // missing or not numeric, parseInt throws and the catch below ends the
                        // method.
                        int pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        // Example with total 25 and limit 10: after the first page, updatetotal is
                        // 10 < 25, so paging continues. After the first pull-up it is 20, and
                        // paging still continues. After the second pull-up it is 30 >= 25, so
                        // isUpLoad becomes false.
                        if ((updatetotal > pertotal) || (updatetotal == pertotal)) {
                            isUpLoad = false;
                        }
                        if (jsonArrayList.size() > 0) {
                            // The top panel is shown for any non-empty page, including later
                            // pages.
                            ll_first.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArrayList.size(); i++) {
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) jsonArrayList.get(i);
                                // On the first page entry 0 is not added to the lists, so that page
                                // of 10 adds 9 rows to the adapter.
                                if (i == 0 && offset == 0) {
                                    tx_curent_name.setText(json.getString("nickname"));
                                    tx_curent_dangxuian.setText(json.getString("status"));
                                    tx_curent_price.setText("￥" + json.getString("cash"));
                                    ImageManager.getInstance().loadCircleImage(JinpaiJiluActivity.this, json.getString("avatar"), img_curent_head);
                                } else {
                                    mHead.add(json.getString("avatar"));
                                    mName.add(json.getString("nickname"));
                                    mStatue.add(json.getString("status"));
                                    mPrice.add(json.getString("cash"));

                                }
                            }
                            // The adapter is built once, on the first non-empty page, from these
                            // lists. Later responses append to the same lists and only call
                            // notifyDataSetChanged.
                            if (jinpaiJiluAdapter == null) {
                                jinpaiJiluAdapter = new JinpaiJiluAdapter(JinpaiJiluActivity.this, mHead, mName, mStatue, mPrice);
                                my_list.setAdapter(jinpaiJiluAdapter);
                            } else {
                                jinpaiJiluAdapter.notifyDataSetChanged();
                            }

                            // Both branches end the refresh animation once the page has been
                            // handled.
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // An empty first page hides the top panel.
                            if (offset == 0) {
                                ll_first.setVisibility(View.GONE);
                            }
                            mHandler.sendEmptyMessage(1);

                        }


                    }
                }

            } catch (Exception e) {
                // Exceptions are printed, and no handler message is sent from this path.
                e.printStackTrace();
            }


        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                jiluBean = JSON.parseObject(result);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Every paging field returns to its initial value so the next pull-up starts again from
        // the second page.
        uptime = 0;
        updatetotal = limit;
        isUpLoad = true;
        offset = 0;
        // The lists are cleared and the adapter notified before the refetch, so old rows disappear
        // while the first page loads.
        clear();
        if (jinpaiJiluAdapter != null) {
            jinpaiJiluAdapter.notifyDataSetChanged();
        }
        getHistory(limit, offset);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With limit 10: the first pull-up gives uptime 1, offset 10, updatetotal 20; the second
        // gives offset 20, updatetotal 30.
        uptime = uptime + 1;
        offset = uptime * limit;
        updatetotal = (uptime + 1) * limit;
        // isUpLoad reflects the check made by the last response. offset has already advanced even
        // when no request is made.
        if (isUpLoad) {
            getHistory(limit, offset);
        } else {
            // When no request is sent, the refresh animation is stopped here instead of by a
            // response.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }
}
