/*
 * Shows a paged, pull-to-refresh list of orders from the orders_list endpoint, ten per request.
 * Each row carries cycle_name, amount, btc, btc_price, create_time and deadline. getList posts the
 * offset and limit. getMethodCallBack.parseNetworkResponse stores the raw reply in cardBean, and
 * onResponse reads it to append to six parallel lists that MyAdapter renders directly. Pulling
 * down clears the lists and restarts at offset 0. Pulling up requests the next page unless
 * isUpLoad, derived from total_counts, says all rows are loaded; mHandler message 1 ends the
 * refresh animation after each reply or error.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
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

public class MySuanliActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
    private PullToRefreshListView pull_my_task;
    ImageView img_zanwu;
    MyAdapter adapter;
    /**
     * Six parallel lists, where index i of each describes the same order. MyAdapter holds these
     * very objects, so after setdate they are only cleared or appended.
     */
    private List<String> mTitle;
    private List<String> mData1;
    private List<String> mData2;
    private List<String> mData3;
    private List<String> mData4;
    private List<String> mData5;
    /**
     * Offset of the last requested page; only an empty reply at 0 shows the empty image.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Pull-ups since the last reset; the next offset is uptime * perlimit.
     */
    private int uptime = 0;
    private int pertotal = 0;
    /**
     * Goes false once requested rows reach total_counts, after which pull-up only ends the
     * animation and shows a toast.
     */
    boolean isUpLoad = true;
    /**
     * Rows covered once the pending page arrives, (uptime + 1) * perlimit: 10 for the first page,
     * 30 after two pull-ups.
     */
    private int updatetotal = perlimit;
    // Message 1 ends the pull-to-refresh animation
    public Handler mHandler = new Handler() {

        // The isRefreshing guard matters because the first load from initData has no pull in
        // progress.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pull_my_task.isRefreshing()) {
                        pull_my_task.onRefreshComplete();
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Creates the lists; it must run before getList or clear, both of which use them.
     */
    private void setdate(){
        mTitle = new ArrayList<>();
        mData1 = new ArrayList<>();
        mData2 = new ArrayList<>();
        mData3 = new ArrayList<>();
        mData4 = new ArrayList<>();
        mData5 = new ArrayList<>();

    }
    /**
     * Clears all six lists together so their indexes stay aligned.
     */
    private void clear(){
        mTitle.clear();
        mData1.clear();
        mData2.clear();
        mData3.clear();
        mData4.clear();
        mData5.clear();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Back to the first page. Rows are removed now and the adapter is notified at once.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getList(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Worked example: with total_counts 25, the first pull-up asks for offset 10 with
        // updatetotal 20, still below 25. The second asks for offset 20 with updatetotal 30, whose
        // reply sets isUpLoad false.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getList(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_suanli);
        BaseTitleother.setTitle(MySuanliActivity.this,true,"我的算力","收益记录");
        // The title's right-hand action opens SuanliJiLuActivity.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MySuanliActivity.this, SuanliJiLuActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        img_zanwu = (ImageView)findViewById(R.id.img_zanwu);
        // The lists must exist before the first request, because its reply appends to them.
        setdate();
        getList(startPosition, perlimit);

     }
    /**
     * Sends offset and limit as a JSON body through LazyRequest.requestukAes; a JSONException
     * while building it is only printed.
     */
    private void getList(int offset,int limit){
        org.json.JSONObject jsona = new org.json.JSONObject();
        try {
            jsona.put("offset",offset);
            jsona.put("limit",limit);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(jsona, "https://www.service-host.example/api/btc/orders_list", false, new getMethodCallBack(this, RequestInfo
                .class), this);
     }
    /**
     * Raw reply saved by parseNetworkResponse for onResponse, holding is_encrypt and a body
     * string.
     */
    private JSONObject cardBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {


        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // Ending the animation before the reply is inspected means it also ends on failure and
            // on the logout path.
            mHandler.sendEmptyMessage(1);
            // Only replies with is_encrypt false are handled; any other reply changes no rows.
            boolean isEncrypt = cardBean.getBoolean("is_encrypt");
            try {
                if (!isEncrypt) {
                    JSONObject body = JSON.parseObject(cardBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    if (!success) {
                        String error_code = body.getString("error_code");
                        // error code "05": the session is no longer valid, log out
                        if(error_code.equals("05")){
                            TuiChuUtils tuiChu =new TuiChuUtils(MySuanliActivity.this);
                            tuiChu.sendTuchu();
                            // Returning here skips the message toast.
                            return;
                        }
                        Toast.makeText(MySuanliActivity.this, body.getString
                                ("msg"), Toast.LENGTH_SHORT).show();

                    } else {
                        // total_counts is checked before the rows: once updatetotal reaches it,
                        // isUpLoad turns false.
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        JSONArray data1 = JSON.parseArray(body.getString("data"));
                        // A non-empty page shows the list and appends one entry per order to each
                        // list; amount is read as an integer and stored as text.
                        if (data1.size() > 0) {
                            img_zanwu.setVisibility(View.GONE);
                            pull_my_task.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data1.size(); i++) {
                                JSONObject news = (JSONObject) data1.get(i);
                                mTitle.add(news.getString("cycle_name"));
                                mData1.add(String.valueOf(news.getInteger("amount")));
                                mData2.add(news.getString("btc"));
                                mData3.add(news.getString("btc_price"));
                                mData4.add(news.getString("create_time"));
                                mData5.add(news.getString("deadline"));
                            }

                        // The adapter is created on the first non-empty page and afterwards only
                        // notified, because it reads the same lists.
                        if (adapter == null) {
                            adapter = new MyAdapter(mTitle,mData1,mData2,mData3,mData4,mData5);
                            pull_my_task.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        } else {
                            // An empty first page swaps the list for the empty image; an empty
                            // later page leaves the screen unchanged.
                            if (startPosition == 0) {
                                img_zanwu.setVisibility(View.VISIBLE);
                                pull_my_task.setVisibility(View.GONE);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // A parse failure is printed; rows appended before it stay in the lists.
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the body as a string and parses it into cardBean; an empty body returns
                // null, and a parse error is swallowed, leaving cardBean unchanged.
                String s = response.body().string();
                if (!TextUtils.isEmpty(s)) {
                    cardBean = JSON.parseObject(s);
                } else {
                    return null;
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            mHandler.sendEmptyMessage(1);
            Toast.makeText(MySuanliActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders one row per entry of mTitle, so the other five lists must be at least as long;
     * getItem returns only the title.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> mTitle;
        private List<String> mData1;
        private List<String> mData2;
        private List<String> mData3;
        private List<String> mData4;
        private List<String> mData5;

        public MyAdapter(List<String> mTitle,List<String> mData1 ,List<String> mData2,List<String> mData3,List<String> mData4,List<String> mData5) {
            this.mTitle = mTitle;
            this.mData1 = mData1;
            this.mData2 = mData2;
            this.mData3 = mData3;
            this.mData4 = mData4;
            this.mData5 = mData5;
        }

        @Override
        public int getCount() {
            return mTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated and its six TextViews cached in a ViewHolder tag only when
            // convertView is null. A recycled view gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MySuanliActivity.this).inflate(R.layout.my_suanli_item, null);
                holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
                holder.tx_01 = (TextView) convertView.findViewById(R.id.tx_01);
                holder.tx_02 = (TextView) convertView.findViewById(R.id.tx_02);
                holder.tx_03 = (TextView) convertView.findViewById(R.id.tx_03);
                holder.tx_04 = (TextView) convertView.findViewById(R.id.tx_04);
                holder.tx_05 = (TextView) convertView.findViewById(R.id.tx_05);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each stored value is shown with a fixed label or unit around it.
            holder.tx_title.setText(mTitle.get(position)+"算力");
            holder.tx_01.setText("获取总数："+mData1.get(position));
            holder.tx_02.setText("总获比特币："+mData2.get(position));
            holder.tx_03.setText(mData3.get(position)+"元");
            holder.tx_04.setText("交割日："+mData4.get(position));
            holder.tx_05.setText("到期日期："+mData5.get(position));

            return convertView;
        }

        /**
         * Caches a row's TextViews so findViewById runs once per inflated view.
         */
        public class ViewHolder {
            TextView  tx_title;
            TextView tx_01;
            TextView tx_02;
            TextView tx_03;
            TextView tx_04;
            TextView tx_05;
        }

    }
}
