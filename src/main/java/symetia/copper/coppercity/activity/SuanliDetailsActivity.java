/*
 * Shows the detail screen for one item picked by the "id" intent extra. It requests that item's
 * details, fills the price, residual, profit, surplus and progress views from the reply, and
 * renders its HTML content in a WebView. A quantity stepper keeps Buy_Num between 1 and the
 * surplus sent by the server and recomputes the total from the per-unit price. A second tab loads
 * purchase records ten at a time into three parallel lists, driven by the pull-to-refresh
 * callbacks and by a Handler that ends the refresh spinner. Each request uses an inner callback
 * whose parseNetworkResponse saves the raw JSON envelope into a field, and its onResponse later
 * reads that field.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.adpter.SuanliJiluAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.RoundProgressBar;

import io.vov.vitamio.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/***
 * 算力详情
 */
public class SuanliDetailsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2{
    private ImageView img_jian;
    private ImageView img_jia;
    private ImageView img_max;
    private TextView tx_num;
    private TextView tx_peice;
    private TextView tx_canzhi;
    private TextView tx_fanxian;
    private TextView tx_shengyu;
    private TextView tx_current_num;
    private TextView tx_cunrent_name;
    private TextView tx_cunrent_buy_list;
    private TextView tx_right_buy;
    private TextView tx_total_price;
    private LinearLayout ll_buy_suan;
    RoundProgressBar roundProgressBar1;
    private WebView web;
    LinearLayout ll_jilu_list;
    /**
     * Quantity to send with the order; the stepper keeps it at 1 or more and does not raise it
     * past Buy_Max.
     */
    private int Buy_Num=1;
    private String length;
    /**
     * Upper bound for Buy_Num, taken from the "surplus" field of the detail reply; it stays 0
     * until that reply has been handled.
     */
    private int Buy_Max;
    /**
     * Raw envelope saved by addMethodCallBack.parseNetworkResponse and read afterwards by its
     * onResponse.
     */
    private JSONObject addBean;
    /**
     * Raw envelope saved by xiaMethodCallBack.parseNetworkResponse and read afterwards by its
     * onResponse.
     */
    private JSONObject xiaBean;
    /**
     * Unit price as the server's string; null until the detail reply arrives, and the stepper
     * skips the total update while it is null.
     */
    private String perprice;
    /**
     * Set from the detail reply and passed on to EnsureOrderActivity when an order succeeds.
     */
    private int cycle_id;
    /**
     * Read from the "statue" extra; judgeHistory shows the purchase controls only when it equals
     * "2".
     */
    private String statue;


    //购买列表
    PullToRefreshListView pull_my_task;
    /**
     * Offset sent with the record request; it is always a multiple of perlimit.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Number of pages loaded after the first one; it is reset to 0 whenever the list restarts.
     */
    private int uptime = 0;
    private int pertotal = 0;
    /**
     * Count of records expected after the current page; once it reaches total_counts, isUpLoad is
     * cleared.
     */
    private int updatetotal = perlimit;
    /**
     * While true, a pull-up fetches the next page; once false, a pull-up only ends the spinner and
     * shows a toast.
     */
    boolean isUpLoad = true;
    JSONObject taskBean;
    SuanliJiluAdapter suanliJiluAdapter;
    /**
     * mDatime, mPhonenum and mTotal are parallel lists: index i in each one describes the same
     * record. SuanliJiluAdapter is built on these same list objects, so they are cleared in place
     * and never replaced.
     */
    private List<String> mDatime;
    private List<String> mPhonenum;
    private List<String> mTotal;

    /**
     * Formats money with two decimals, for example 3 × 1.5 = 4.5 becomes "4.50".
     */
    DecimalFormat df;

    /**
     * Must run before any record request, because cleardata and the record callback use these
     * lists directly.
     */
    private void setData() {
        mDatime = new ArrayList<>();
        mPhonenum = new ArrayList<>();
        mTotal = new ArrayList<>();
    }

    private void cleardata() {
        mDatime.clear();
        mPhonenum.clear();
        mTotal.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.suanli_details);
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "算力详情", "");
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    void initData() {
        img_jian = (ImageView) findViewById(R.id.img_jian);
        img_jia = (ImageView) findViewById(R.id.img_jia);
        img_max = (ImageView) findViewById(R.id.img_max);
        tx_num= (TextView) findViewById(R.id.tx_num);
        tx_peice= (TextView) findViewById(R.id.tx_peice);
        tx_canzhi= (TextView) findViewById(R.id.tx_canzhi);
        tx_fanxian= (TextView) findViewById(R.id.tx_fanxian);
        tx_shengyu= (TextView) findViewById(R.id.tx_shengyu);
        tx_current_num= (TextView) findViewById(R.id.tx_current_num);
        tx_cunrent_name= (TextView) findViewById(R.id.tx_cunrent_name);
        tx_cunrent_buy_list= (TextView) findViewById(R.id.tx_cunrent_buy_list);
        tx_right_buy= (TextView) findViewById(R.id.tx_right_buy);
        tx_total_price= (TextView) findViewById(R.id.tx_total_price);
        roundProgressBar1= (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        pull_my_task= (PullToRefreshListView) findViewById(R.id.pull_my_task);
        ll_buy_suan= (LinearLayout) findViewById(R.id.ll_buy_suan);
        pull_my_task.setOnRefreshListener(this);
        web= (WebView) findViewById(R.id.web);
        ll_jilu_list= (LinearLayout) findViewById(R.id.ll_jilu_list);

        img_jian.setOnClickListener(this);
        img_jia.setOnClickListener(this);
        img_max.setOnClickListener(this);
        tx_cunrent_name.setOnClickListener(this);
        tx_cunrent_buy_list.setOnClickListener(this);
        tx_right_buy.setOnClickListener(this);
        // The total label starts from the server price and is then recalculated with this format
        // on every stepper change.
        df = new DecimalFormat( "#.00");
        tx_num.setText(""+Buy_Num);

        WebSettings webSettings = web.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//根据传入的参数再去加载新的网页
                return true; //表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
        });

        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler hander, SslError error) {
                hander.cancel();
            }
        });

        setData();

        // A missing "id" extra is sent as -1.
        getSuanliDetail(getIntent().getIntExtra("id",-1));
        statue=getIntent().getStringExtra("statue");
        length=getIntent().getStringExtra("length");
        // Needs the "statue" and "length" extras, since statue is compared with equals and length
        // is parsed as an integer.
        judgeHistory();

    }

    /**
     * Shows the buy button and the quantity row only when statue is "2" and length is a positive
     * integer; every other combination hides both.
     */
    private void judgeHistory() {
        if (statue.equals("2")){
           if (Integer.parseInt(length)>0){
               tx_right_buy.setVisibility(View.VISIBLE);
               ll_buy_suan.setVisibility(View.VISIBLE);
           }else {
                    tx_right_buy.setVisibility(View.GONE);
                        ll_buy_suan.setVisibility(View.GONE);
                        }
        }else {
            tx_right_buy.setVisibility(View.GONE);
            ll_buy_suan.setVisibility(View.GONE);

        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts paging from the first page and discards the records already shown.
        cleardata();
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
    startPosition = 0;
    getJilu(startPosition, perlimit);
}

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Moves to the next page: after two pull-ups, uptime is 2, the offset is 20 and
        // updatetotal is 30.
        uptime += 1;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        // isUpLoad is checked before the request, so the request that first reaches total_counts
        // still loads its page.
        if (isUpLoad)
            getJilu(startPosition, perlimit);
    else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created as an activity field, so it is bound to the main thread's looper; message 1 means
     * "stop the refresh animation".
     */
    public Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Only ends the refresh when one is running, since message 1 is also sent after loads
            // that were not started by a pull.
            if (pull_my_task.isRefreshing()) {
                pull_my_task.onRefreshComplete();
            }
        }
    }
};

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tx_right_buy:
                // Sends the current quantity for the same id that the detail screen was opened
                // with.
                xiaDan(getIntent().getIntExtra("id",-1),Buy_Num);
                break;
            case R.id.img_jian:
                // Floors the quantity at 1; the total is recomputed as Buy_Num × perprice.
                if (Buy_Num>1){
                    Buy_Num-=1;
                }
                tx_num.setText(""+Buy_Num);
                if (perprice != null)
                    tx_total_price.setText("总计金额： "+df.format(Buy_Num*Float.valueOf(perprice))+"元");
                break;
            case R.id.img_jia:
                // Before the detail reply, Buy_Max is 0, so this step cannot raise the quantity.
                if (Buy_Num<Buy_Max){
                    Buy_Num+=1;
                }
                tx_num.setText(""+Buy_Num);
                if (perprice != null)
                    tx_total_price.setText("总计金额： "+df.format(Buy_Num*Float.valueOf(perprice))+"元");
                break;
            case R.id.img_max:
                // Jumps straight to the surplus; before the detail reply this sets the quantity to
                // 0.
                Buy_Num=Buy_Max;
                tx_num.setText(""+Buy_Num);
                if (perprice != null)
                    tx_total_price.setText("总计金额： "+df.format(Buy_Num*Float.valueOf(perprice))+"元");
                break;
            case R.id.tx_cunrent_name:
                tx_cunrent_name.setTextColor(getResources().getColor(R.color.t_color));
                tx_cunrent_buy_list.setTextColor(getResources().getColor(R.color.black1));
                web.setVisibility(View.VISIBLE);
                ll_jilu_list.setVisibility(View.GONE);
                break;
            case R.id.tx_cunrent_buy_list:
                tx_cunrent_name.setTextColor(getResources().getColor(R.color.black1));
                tx_cunrent_buy_list.setTextColor(getResources().getColor(R.color.t_color));
                web.setVisibility(View.GONE);
                ll_jilu_list.setVisibility(View.VISIBLE);
                // Each switch to the record tab reloads from offset 0 instead of keeping what was
                // loaded before.
                cleardata();
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                getJilu(startPosition, perlimit);
                break;
        }
    }

    /**
     * Sends the id as a JSON parameter; addMethodCallBack then fills the views from the reply.
     */
    private void getSuanliDetail(int id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/detail", false,new addMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * Sends the id and the chosen amount; xiaMethodCallBack opens the confirmation screen when the
     * server reports success.
     */
    private void xiaDan(int id,int num) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
            paramsContent.put("amount", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/order", false,new xiaMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * Requests one page of records, offset and limit, for the current id; the page is appended by
     * jiuluMethodCallBack.
     */
    private void getJilu(int offset,int limit) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
            paramsContent.put("id", getIntent().getIntExtra("id",-1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/order_logs", false,new jiuluMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * Handles record pages without a progress dialog, so a pull-to-refresh does not block the
     * screen.
     */
    public class jiuluMethodCallBack<T> extends JsonCallback<T> {
        /**
         * Instance field of this callback; onResponse reads this field, not the activity field of
         * the same name.
         */
        private JSONObject taskBean;

        public jiuluMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        /**
         * Reads the envelope stored by parseNetworkResponse, not requestResult. Only bodies with
         * is_encrypt false are handled; others are ignored.
         */
        @Override
        public void onResponse(boolean isFromCache, T requestResult, Request request, @Nullable Response response) {
            // Ends the spinner first, so it stops even when the body reports failure or the
            // parsing throws.
            mHandler.sendEmptyMessage(1);
            boolean have = taskBean.getBoolean("is_encrypt");
            try {
                if (!have) {
                    JSONObject body = JSON.parseObject(taskBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        Toast.makeText(SuanliDetailsActivity.this, body.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // For example, with total_counts 25 and updatetotal 30, there is no
                        // further page and isUpLoad becomes false.
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        JSONArray jsonArray1 = JSON.parseArray(body.getString("data"));
                        // An empty page shows the "no records" toast only on the first page; later
                        // empty pages just refresh the list.
                        if (jsonArray1.size() < 1) {
                            if (startPosition == 0) {
                                Toast.makeText(SuanliDetailsActivity.this, "暂无购买记录", Toast.LENGTH_SHORT).show();
                            }
                            if (suanliJiluAdapter != null) {
                                suanliJiluAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Appends the fields of each record to the three lists at the same
                            // index, with amount stored as text.
                            for (int i = 0; i < jsonArray1.size(); i++) {
                                JSONObject object = (JSONObject) jsonArray1.get(i);
                                mDatime.add(object.getString("create_time"));
                                mPhonenum.add(object.getString("mobile"));
                                mTotal.add(String.valueOf(object.getInteger("amount")));
                            }
                            // The adapter is created once on the first non-empty page; later pages
                            // only notify it, because it shares the lists.
                            if (suanliJiluAdapter == null){
                                suanliJiluAdapter = new SuanliJiluAdapter(SuanliDetailsActivity.this,mDatime,mPhonenum,mTotal);
                                pull_my_task.setAdapter(suanliJiluAdapter);
                            }else {
                                suanliJiluAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the body as text and stores the parsed envelope before delegating to the base
         * parser; an empty body returns null at once.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                taskBean = JSON.parseObject(json);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        /**
         * After the base error handling, it also stops the pull-to-refresh spinner so the list
         * does not stay in a loading state.
         */
        @Override
        public void onError(boolean is304, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(is304, call, response, e);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Posts the order behind a progress dialog and, on success, forwards the returned order fields
     * to EnsureOrderActivity.
     */
    public class xiaMethodCallBack<T> extends DialogCallback<T> {
        public xiaMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T requestResult, Request request, @Nullable Response response) {
            // Only envelopes whose is_encrypt is false are read; for any other value, nothing
            // happens.
            boolean have = xiaBean.getBoolean("is_encrypt");
            if (!have) {
                try {
                    JSONObject body = JSON.parseObject(xiaBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        Toast.makeText(SuanliDetailsActivity.this, body.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The "data" field holds an embedded JSON string, so it is parsed a second
                        // time to reach the order fields.
                        JSONObject jsonObject1 = JSON.parseObject(body.getString("data"));
                        Intent intent=new Intent(SuanliDetailsActivity.this,EnsureOrderActivity.class);
                        intent.putExtra("id",getIntent().getIntExtra("id",-1));
                        intent.putExtra("dindan_id",jsonObject1.getInteger("id"));
                        intent.putExtra("order_no",jsonObject1.getString("order_no"));
                        intent.putExtra("price",jsonObject1.getString("price"));
                        intent.putExtra("amount",jsonObject1.getInteger("amount"));
                        intent.putExtra("total_price",jsonObject1.getString("total_price"));
                        intent.putExtra("residual",jsonObject1.getString("residual"));
                        intent.putExtra("periods_name",jsonObject1.getString("periods_name"));
                        intent.putExtra("cycle_name",jsonObject1.getString("cycle_name"));
                        intent.putExtra("profit",jsonObject1.getString("profit"));
                        intent.putExtra("effect_time",jsonObject1.getString("effect_time"));
                        intent.putExtra("cash",jsonObject1.getString("cash"));
                        // cycle_id comes from the earlier detail reply, not from this order reply.
                        intent.putExtra("cycle_id",cycle_id);
                        Log.i("defrgr",""+jsonObject1.getString("price"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same capture as the other callbacks: the raw envelope goes into xiaBean for onResponse
         * to read.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                xiaBean = JSON.parseObject(json);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean is304, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(is304, call, response, e);
            Toast.makeText(SuanliDetailsActivity.this,"网络异常，请重新加载",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads the item details behind a progress dialog and fills the screen from them.
     */
    public class addMethodCallBack<T> extends DialogCallback<T> {
        public addMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T requestResult, Request request, @Nullable Response response) {
            // As with the other callbacks, only plain envelopes (is_encrypt false) are applied to
            // the views.
            boolean have = addBean.getBoolean("is_encrypt");
            if (!have) {
                try {
                    JSONObject body = JSON.parseObject(addBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        Toast.makeText(SuanliDetailsActivity.this, body.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        JSONObject jsonObject1 = JSON.parseObject(body.getString("data"));
                        // Stored as a string and converted with Float.valueOf each time the total
                        // is recomputed.
                        perprice=jsonObject1.getString("price");
                        tx_peice.setText(jsonObject1.getString("price")+"元/T");
                        tx_canzhi.setText(jsonObject1.getString("residual")+"元");
                        tx_fanxian.setText(jsonObject1.getString("profit")+"元");
                        // Drops the last character of rate before parsing, so a value like "45%"
                        // gives a progress of 45.
                        roundProgressBar1.setProgress(Integer.valueOf(jsonObject1.getString("rate").substring(0,jsonObject1.getString("rate").length()-1)));
                        tx_shengyu.setText(jsonObject1.getInteger("surplus")+"T");
                        // surplus sets both the label and the stepper ceiling Buy_Max.
                        Buy_Max=Integer.valueOf(jsonObject1.getString("surplus"));
                        tx_current_num.setText("您当前最多可购买"+Buy_Max+"T");
                        // The content field is HTML loaded with no base URL, so any relative links
                        // in it have nothing to resolve against.
                        web.loadDataWithBaseURL(null, jsonObject1.getString("content"), "text/html", "utf-8", null);
                        tx_cunrent_name.setText(jsonObject1.getString("cycle_name")+"算力介绍");
                        cycle_id=jsonObject1.getInteger("cycle_id");
                        // The starting total is the unit price as given, since Buy_Num starts at
                        // 1.
                        tx_total_price.setText("总计金额："+perprice+"元");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Saves the envelope into addBean; an empty body returns null before addBean is touched.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                addBean = JSON.parseObject(json);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        /**
         * Shows a network-error toast after the base error handling.
         */
        @Override
        public void onError(boolean is304, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(is304, call, response, e);
            Toast.makeText(SuanliDetailsActivity.this,"网络异常，请重新加载",Toast.LENGTH_SHORT).show();

        }
    }


}
