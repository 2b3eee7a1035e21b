/*
 * Shows a paged history list with date, t_num, price and t_profit per row, loaded ten rows at a
 * time, with pull-down to reload and pull-up for more. Jion posts offset and limit; MethodCallBack
 * stores the raw reply in taskBean, then appends rows to four parallel lists that Adapter reads by
 * index. The paging fields are shared between the refresh callbacks and the reply handler:
 * pull-down resets them to the first page, pull-up advances them, and the reply decides from
 * total_counts whether more pages exist. mHandler ends the refresh animation after replies and
 * errors.
 */
package symetia.copper.coppercity.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 比特币历史记录界面
 */

public class BitebiListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pull_my_task;
    private ImageView img_zanwu;
    //加载等待条
    private ProgressDialog dialog;

    //默认刷新
    private int startPosition = 0;
    /**
     * Page size; the offset of page n is n * perlimit.
     */
    private int perlimit = 10;
    /**
     * Number of pull-ups since the last reset, which is the index of the page last requested.
     */
    private int uptime = 0;
    /**
     * Total row count reported by the server in the last reply.
     */
    private int pertotal = 0;
    /**
     * Cleared once updatetotal reaches pertotal; pull-up then stops requesting.
     */
    boolean isUpLoad = true;
    /**
     * Rows that will exist once the current page arrives, (uptime + 1) * perlimit.
     */
    private int updatetotal = perlimit;
    /**
     * Parallel columns: index i of each list forms row i, so they must always be added to and
     * cleared together.
     */
    private List<String> Date1, Date2, Date3, Date4;
    Adapter adapter;
    JSONObject taskBean;
    /**
     * True only until the first pull, so the progress dialog is shown for the initial load alone.
     */
    private boolean isFirstLoading = true;


    /**
     * Message 1 ends the pull-to-refresh animation if one is running; pull-up with no more data,
     * replies and errors all send it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pull_my_task.isRefreshing()) {
                        pull_my_task.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    private void setDate() {
        Date1 = new ArrayList<>();
        Date2 = new ArrayList<>();
        Date3 = new ArrayList<>();
        Date4 = new ArrayList<>();
    }

    private void clearDate() {
        Date1.clear();
        Date2.clear();
        Date3.clear();
        Date4.clear();

    }

    @Override
    protected void initView() {

        // Status bar styling uses setStatusBarColor and the light-icon flag, and the light-icon
        // flag needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //设置透明状态栏,这样才能让 ContentView 向上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能设置状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.zhang_color));
            //状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.bitebilsit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //让 ContentView 用户可见
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 使其不为系统 View 预留空间 .
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }

        BaseTitleother.setTitle(this, true, "历史记录", "");
        // Recolours the shared title views so the header matches the zhang_color status bar, with
        // a white back arrow and title.
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
    }


    @Override
    void initData() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        // 设置刷新监听
        pull_my_task.setOnRefreshListener(this);
        img_zanwu = (ImageView) findViewById(R.id.img_zanwu);
        //创建加载等待条
        setDialog();
        // The lists must exist before the first request, since the reply handler appends to them.
        setDate();
        //初始化时加载网络
        Jion(startPosition, perlimit);
    }

    private void setDialog() {
        dialog = new ProgressDialog(this);
        // No title on the dialog; back cancels it but touches outside do not.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        //默认刷新，向下加载
        clearDate();
        // Notify right after clearing so the list drops old rows before the new first page
        // arrives.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // All paging state returns to page zero, and more pages are assumed until the reply says
        // otherwise.
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        //刷新时加载网络
        Jion(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //记录改变一次
        isFirstLoading = false;
        // Example: after two pull-ups uptime is 2, so startPosition is 20 and updatetotal is 30;
        // if total_counts is 25, the reply sets isUpLoad to false and the next pull-up only shows
        // the toast.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            Jion(startPosition, perlimit);
        } else {
            //更新listview
            mHandler.sendEmptyMessage(1);
            Toast.makeText(BitebiListActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }


    }

    private void Jion(int offset, int limit) {
        // The dialog appears only for the initial load; pulls rely on the list's own indicator.
        if (isFirstLoading) {
            dialog.show();
        }
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/everyday/index", false, new MethodCallBack<>(RequestInfo.class), this);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Reads the envelope stored by parseNetworkResponse; replies marked encrypted add
            // nothing but still end the dialog and the refresh.
            boolean encrypt = taskBean.getBoolean("is_encrypt");
            try {
                if (!encrypt) {
                    String body = taskBean.getString("body");
                    JSONObject body1 = JSON.parseObject(body);
                    boolean success = body1.getBoolean("success");
                    if (success) {
                        String data = body1.getString("data");
                        JSONArray jsonArrayData = JSON.parseArray(data);
                        pertotal = Integer.parseInt(body1.getString("total_counts"));
                        // updatetotal >= pertotal means this page reaches the end; with 10 per
                        // page and 20 in total, the second page (updatetotal 20) stops further
                        // loading.
                        if (updatetotal > pertotal ||
                                updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // An empty first page shows the placeholder image and hides the list; an
                        // empty later page leaves the list unchanged.
                        if (jsonArrayData.size() < 1) {
                            if (startPosition == 0) {
                                img_zanwu.setVisibility(View.VISIBLE);
                                pull_my_task.setVisibility(View.GONE);
                            }
                        } else {
                            for (int i = 0; i < jsonArrayData.size(); i++) {
                                JSONObject dateObject = (JSONObject) jsonArrayData.get(i);
                                Date1.add(dateObject.getString("date"));
                                Date2.add(dateObject.getString("t_num"));
                                Date3.add(dateObject.getString("price"));
                                Date4.add(dateObject.getString("t_profit"));
                            }
                            // The adapter keeps references to the same lists, so after the first
                            // page a notify is enough to show appended rows.
                            if (adapter == null) {
                                adapter = new Adapter(Date1, Date2, Date3, Date4);
                                pull_my_task.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        Toast.makeText(BitebiListActivity.this, body1.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whatever happens inside the try block, so the dialog and refresh indicator
            // close even when parsing fails.
            dialog.dismiss();
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                // An empty body returns null and parse errors are swallowed; in both cases
                // taskBean keeps the previous reply.
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else
                    taskBean = JSON.parseObject(string);
            } catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // A network failure keeps the rows already shown and the paging state as advanced by
            // the pull.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(BitebiListActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            mHandler.sendEmptyMessage(1);
        }
    }

    //    ListView 数据适配器
    public class Adapter extends BaseAdapter {
        private List<String> mDate1;
        private List<String> mDate2;
        private List<String> mDate3;
        private List<String> mDate4;


        public Adapter(List<String> mDate1, List<String> mDate2, List<String> mDate3, List<String> mDate4) {
            this.mDate1 = mDate1;
            this.mDate2 = mDate2;
            this.mDate3 = mDate3;
            this.mDate4 = mDate4;
        }

        @Override
        public int getCount() {
            // Counts from mDate1 only; this holds because all four lists grow together.
            return mDate1.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns only the date column.
            return mDate1.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused via the ViewHolder stored in the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(BitebiListActivity.this).inflate(R.layout.layout_bite_history_item, null);
                viewHolder.tx_curent_time = (TextView) view.findViewById(R.id.tx_curent_time);
                viewHolder.tx_zuori = (TextView) view.findViewById(R.id.tx_zuori);
                viewHolder.tx_zuori_fenbi = (TextView) view.findViewById(R.id.tx_zuori_fenbi);
                viewHolder.tx_zuori_meit = (TextView) view.findViewById(R.id.tx_zuori_meit);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Columns map in order to the four text views: date, t_num, price, t_profit.
            viewHolder.tx_curent_time.setText(mDate1.get(i));
            viewHolder.tx_zuori.setText(mDate2.get(i));
            viewHolder.tx_zuori_fenbi.setText(mDate3.get(i));
            viewHolder.tx_zuori_meit.setText(mDate4.get(i));
            return view;
        }

        public class ViewHolder {
            TextView tx_curent_time, tx_zuori, tx_zuori_fenbi, tx_zuori_meit;
        }
    }

}
