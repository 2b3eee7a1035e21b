/*
 * Lists profit records page by page in a pull-to-refresh list fed by the profit_logs endpoint.
 * getList posts an offset and a limit. The callback's parseNetworkResponse keeps the raw reply in
 * cardBean, and onResponse appends each record to five parallel lists that MyAdapter reads
 * directly. Pull-down clears the lists and restarts at offset 0, while pull-up moves to the next
 * page until the server's total_counts is reached. Message 1 on mHandler ends the refresh
 * animation after every reply, error or refused pull-up. The two header tabs only swap their
 * underline and text colour.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 收益记录
 */
public class SuanliJiLuActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pull_my_task;
    MyAdapter adapter;
    TextView tx_shouyi,tx_goumai;
    private View view_01, view_02;

	/**
	 * Parallel lists where index i of each list describes the same record, so all five must grow
	 * and clear together.
	 */
	private List<String> mNum;
	private List<String> mTime;
	private List<String> mMuch;
    private List<String> mBtcNum;
    private List<String> mMoney;
    ImageView img_zanwu;

    /**
     * Raw outer reply JSON, set in parseNetworkResponse before onResponse reads it.
     */
    private JSONObject cardBean;

    /**
     * Paging state. startPosition is the offset sent to the server. uptime counts pull-ups since
     * the last pull-down. updatetotal = (uptime+1)*perlimit is compared with the server's
     * total_counts to decide isUpLoad.
     */
    private int startPosition = 0;
    /**
     * Page size, used both as the request limit and in the offset and updatetotal arithmetic.
     */
    private int perlimit = 10;
    private int uptime = 0;//加载的次数
    private int pertotal = 0;//总共的数据条数
    boolean isUpLoad = true;//可以加载的时候
    private int updatetotal = perlimit;//通过加载的次数计算出来的数据加载条数

    /**
	 * 初始化数据
	 */
	private void setData() {
		// Must run before the first getList, because onResponse appends to these lists; initData
		// calls it first.
		mNum = new ArrayList<>();
		mTime = new ArrayList<>();
		mMuch = new ArrayList<>();
        mBtcNum = new ArrayList<>();
        mMoney = new ArrayList<>();
	}

	private void clear() {
		// Empties the lists in place rather than replacing them, so the adapter, which holds these
		// same list objects, sees the change.
		mNum.clear();
		mTime.clear();
		mMuch.clear();
        mBtcNum.clear();
        mMoney.clear();
	}

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; it stops the spinner if a refresh is still showing.
            switch (msg.what) {
                case 1:
                    if (pull_my_task.isRefreshing()) {
                        pull_my_task.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView){
        // Clears the rows and notifies the adapter before the request, so old rows vanish even if
        // the reload fails.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Resets paging to the first page and re-enables loading, e.g. offset 0 and updatetotal
        // 10.
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getList(startPosition,perlimit);
    }

    /**
     * Each pull-up asks for the next page. With perlimit 10, the second pull-up sets uptime 2, so
     * offset is 20 and updatetotal 30. The counters advance even when isUpLoad is false.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //刷新次数增加计数
        uptime++;
        //刷新的起始数据量
        startPosition = uptime*perlimit;
        //通过刷新次数计算出来的数据加载条数
        updatetotal = (uptime+1)*perlimit;
        //符合加载的条件
        if (isUpLoad){
            // The next page is appended by onResponse.
            getList(startPosition,perlimit);
        } else {
            // When no pages remain, no request is made, so the spinner has to be stopped here
            // instead.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(SuanliJiLuActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void initView() {
        setContentView(R.layout.suanlijilu);
        BaseTitleother.setTitle(SuanliJiLuActivity.this, true, "收益记录", "");

    }

    @Override
    void initData() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        tx_shouyi = (TextView) findViewById(R.id.tx_shouyi);
        tx_goumai = (TextView) findViewById(R.id.tx_goumai);
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        img_zanwu = (ImageView) findViewById(R.id.img_zanwu);
        //事件处理
        tx_shouyi.setOnClickListener(this);
        tx_goumai.setOnClickListener(this);
        // Creates the row lists before the first page is requested at offset 0.
        setData();
        getList(startPosition,perlimit);
    }

    @Override
    public void onClick(View v) {
        // Tab taps only move the underline and swap colours between zhacolor and black1; the list
        // is not reloaded.
        switch (v.getId()) {
            case R.id.tx_shouyi:
                view_01.setVisibility(View.VISIBLE);
                view_02.setVisibility(View.INVISIBLE);
                tx_shouyi.setTextColor(getResources().getColor(R.color.zhacolor));
                tx_goumai.setTextColor(getResources().getColor(R.color.black1));
                break;
            case R.id.tx_goumai:
                view_02.setVisibility(View.VISIBLE);
                view_01.setVisibility(View.INVISIBLE);
                tx_goumai.setTextColor(getResources().getColor(R.color.zhacolor));
                tx_shouyi.setTextColor(getResources().getColor(R.color.black1));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's own list objects, so appends in onResponse show up after
     * notifyDataSetChanged; the row count comes from mNum.
     */
    class MyAdapter extends BaseAdapter {

        private List<String> mNum;
        private List<String> mTime;
        private List<String> mMuch;
        private List<String> mBtcNum;
        private List<String> mMoney;

        public MyAdapter(List<String> mNum,List<String> mTime,List<String> mMuch,List<String> mBtcNum,List<String> mMoney) {
            this.mNum = mNum;
            this.mTime = mTime;
            this.mMuch = mMuch;
            this.mBtcNum = mBtcNum;
            this.mMoney = mMoney;
        }

        @Override
        public int getCount() {
            return mNum.size();
        }

        @Override
        public Object getItem(int position) {
            return mNum.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its three TextViews in a ViewHolder tag only when no
            // recycled view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SuanliJiLuActivity.this).inflate(R.layout.mysuanli_item, null);
                holder.tx_dindan_no = (TextView) convertView.findViewById(R.id.tx_dindan_no);
                holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
                holder.tx_get = (TextView) convertView.findViewById(R.id.tx_get);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tx_dindan_no.setText("订单号："+mNum.get(position));
            holder.tx_time.setText(mTime.get(position));
            // Builds the daily line from work_power (T of computing power) and the btc amount for
            // this record.
            holder.tx_get.setText("今日"+mMuch.get(position)+"T算力共挖到"+mBtcNum.get(position)+"个比特币");

            return convertView;
        }


        public class ViewHolder {
            TextView tx_dindan_no;
            TextView tx_time;
            TextView tx_get;
        }
    }



    /**
     * 获取列表
     * @param offset 起始位置
     * @param limit 每页条数
     */
    private void getList(int offset, int limit) {
        // Request body is {"offset": offset, "limit": limit}, posted through
        // LazyRequest.requestukAes with a loading dialog.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/btc/profit_logs", false, new getMethodCallBack<>(SuanliJiLuActivity.this, RequestInfo.class), this);
    }

    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T formJson, Request request, @Nullable Response response) {
            // Only plain replies are read; when is_encrypt is true, rows, spinner and messages are
            // left unchanged.
            boolean is_encrypt = cardBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    JSONObject jsonObject = JSON.parseObject(cardBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        //获取到数据总数，判断加载条件
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {//当参加的数据条数超过了总数，或者等于总数。说明加载完毕不可以加载
                            isUpLoad = false;
                        }
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // An empty page shows the placeholder image only when it is the first
                        // page; an empty later page leaves the list as it is.
                        if (jsonArray.size() > 0) {
                            img_zanwu.setVisibility(View.GONE);
                            pull_my_task.setVisibility(View.VISIBLE);
                            for (int j = 0;j<jsonArray.size();j++){
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(j);
                                mNum.add(jsonObject1.getString("order_no"));
                                mTime.add(jsonObject1.getString("create_time"));
                                mMuch.add(jsonObject1.getString("work_power"));
                                mBtcNum.add(jsonObject1.getString("btc"));
                                mMoney.add(jsonObject1.getString("btc_price"));
                            }
                            // The adapter is created on the first non-empty page and only notified
                            // after that.
                            if (adapter == null) {
                                adapter = new MyAdapter(mNum,mTime,mMuch,mBtcNum,mMoney);
                                pull_my_task.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (startPosition==0) {
                                img_zanwu.setVisibility(View.VISIBLE);
                                pull_my_task.setVisibility(View.GONE);
                            }
                        }
                        // Stops the refresh spinner once the page has been handled.
                        mHandler.sendEmptyMessage(1);
                    }else {
                        mHandler.sendEmptyMessage(1);
                        String error_code = jsonObject.getString("error_code");
                        // Error code "05" is passed to TuiChuUtils.sendTuchu; any other code shows
                        // the server's msg text.
                        if (error_code.equals("05")){
                            TuiChuUtils utils = new TuiChuUtils(SuanliJiLuActivity.this);
                            utils.sendTuchu();
                        }else {
                            Toast.makeText(SuanliJiLuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Stops the spinner even when the request fails, so the list does not stay in its
            // refreshing state.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(SuanliJiLuActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the whole body text so the outer JSON can be kept in cardBean; an empty
                // body returns null at once.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                cardBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            // The base class still produces the typed result that is passed to onResponse.
            return super.parseNetworkResponse(response);
        }
    }
}
