/*
 * Shows a paged list of strategy articles in one of three categories, chosen by tabs, and opens an
 * article page on tap. Tab 0, 1 and 2 (kept in flag) map to category ids "33", "34" and "35".
 * Switching tabs and pulling down both reset the paging state, clear the four parallel row lists
 * and request offset 0, while pulling up requests the next block of perlimit rows. Each request
 * gets its own MethodCallBack, which keeps the requestSeq current at creation, and clearDate bumps
 * requestSeq so replies to earlier requests are dropped. The callback stores the raw reply in
 * parseNetworkResponse, then onResponse appends rows and creates or refreshes the adapter.
 */
package symetia.copper.coppercity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.GonglueAdapter;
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

public class GonglueActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private ImageView img_zanwu;
    private TextView tx_01, tx_02, tx_03;
    private View view_01, view_02, view_03;
    private PullToRefreshListView pull_my_task;
    private ProgressDialog dialog;
    /**
     * Offset of the page being requested, always uptime * perlimit.
     */
    private int startPosition = 0;
    private int perlimit = 10;//每页显示数
    /**
     * Number of pull-ups since the last reset, used as the page index.
     */
    private int uptime = 0;
    /**
     * Value of total_counts from the latest successful reply.
     */
    private int pertotal = 0;
    /**
     * Whether another page may be requested; cleared once updatetotal reaches pertotal and set
     * again on every reset.
     */
    boolean isUpLoad = true;
    /**
     * Rows covered once the current page arrives, (uptime + 1) * perlimit, compared against
     * pertotal.
     */
    private int updatetotal = perlimit;
    /**
     * Decides whether getGonglue shows the progress dialog: true for the first load and tab
     * switches, false for pull gestures, which show their own indicator.
     */
    private boolean isFirstLoading = true;
    GonglueAdapter adapter;
    private int flag = 0;
    /**
     * Counter bumped by clearDate, so any callback created before a reset sees a different value
     * and ignores its reply.
     */
    private int requestSeq = 0;
    JSONObject taskBean;
    /**
     * Parallel lists of image, title, description and url, where index i in each describes the
     * same row.
     */
    private List<String> Date1, Date2, Date3, Date4;

    /**
     * Message 1 ends the pull-to-refresh animation if one is running; both the callbacks and a
     * pull-up with no more pages send it.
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

    /**
     * Creates the lists once; clearDate, the callbacks and the item click all assume they exist.
     */
    private void setDate() {
        Date1 = new ArrayList<>();
        Date2 = new ArrayList<>();
        Date3 = new ArrayList<>();
        Date4 = new ArrayList<>();
    }

    /**
     * Bumping requestSeq before clearing means a reply already on its way cannot add rows from the
     * old tab or page set to the emptied lists.
     */
    private void clearDate() {
        requestSeq++;
        Date1.clear();
        Date2.clear();
        Date3.clear();
        Date4.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back can cancel the dialog, but a touch outside it cannot.
     */
    private void setDialog() {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        clearDate();
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        if (flag == 0) {
            getGonglue("33", startPosition, perlimit);
        } else if (flag == 1) {
            getGonglue("34", startPosition, perlimit);
        } else {
            getGonglue("35", startPosition, perlimit);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        uptime = uptime + 1;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            if (flag == 0) {
                getGonglue("33", startPosition, perlimit);
            } else if (flag == 1) {
                getGonglue("34", startPosition, perlimit);
            } else {
                getGonglue("35", startPosition, perlimit);
            }

        } else {
            // No request is made here, so the refresh animation must be stopped directly.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(GonglueActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.zhang_color));
        }
        setContentView(R.layout.gonglue);
        BaseTitleother.setTitle(this, true, "攻略", "");
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
        // The dialog and lists built here are needed by getGonglue and the callbacks.
        setDialog();
        setDate();
    }

    @Override
    void initData() {
        tx_01 = (TextView) findViewById(R.id.tx_01);
        tx_02 = (TextView) findViewById(R.id.tx_02);
        tx_03 = (TextView) findViewById(R.id.tx_03);
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        view_03 = findViewById(R.id.view_03);
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        tx_01.setOnClickListener(this);
        tx_02.setOnClickListener(this);
        tx_03.setOnClickListener(this);
        getGonglue("33", startPosition, perlimit);


        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GonglueActivity.this, NewsFlashActivity.class);
                // Item positions are one higher than list indexes, so position 1 reads index 0;
                // the url in Date4 is passed as "pi".
                intent.putExtra("title", Date2.get(position - 1));
                intent.putExtra("pi", Date4.get(position - 1));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_01:
                flag = 0;
                isFirstLoading = true;
                // clearDate runs before getGonglue, so the new callback captures the already
                // bumped requestSeq and its reply is accepted.
                clearDate();
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                getGonglue("33", startPosition, perlimit);

                tx_01.setTextColor(getResources().getColor(R.color.zhang_color));
                tx_02.setTextColor(getResources().getColor(R.color.black1));
                tx_03.setTextColor(getResources().getColor(R.color.black1));

                view_01.setVisibility(View.VISIBLE);
                view_02.setVisibility(View.INVISIBLE);
                view_03.setVisibility(View.INVISIBLE);
                break;

            case R.id.tx_02:
                flag = 1;
                tx_02.setTextColor(getResources().getColor(R.color.zhang_color));
                tx_01.setTextColor(getResources().getColor(R.color.black1));
                tx_03.setTextColor(getResources().getColor(R.color.black1));

                view_01.setVisibility(View.INVISIBLE);
                view_02.setVisibility(View.VISIBLE);
                view_03.setVisibility(View.INVISIBLE);

                isFirstLoading = true;
                clearDate();
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                getGonglue("34", startPosition, perlimit);
                break;

            case R.id.tx_03:
                flag = 2;
                isFirstLoading = true;
                clearDate();
                uptime = 0;
                updatetotal = perlimit;
                isUpLoad = true;
                startPosition = 0;
                getGonglue("35", startPosition, perlimit);

                tx_03.setTextColor(getResources().getColor(R.color.zhang_color));
                tx_01.setTextColor(getResources().getColor(R.color.black1));
                tx_02.setTextColor(getResources().getColor(R.color.black1));

                view_01.setVisibility(View.INVISIBLE);
                view_02.setVisibility(View.INVISIBLE);
                view_03.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void getGonglue(String category_id, int offset, int limit) {
        // Shows the dialog only on loads not started by a pull gesture.
        if (isFirstLoading) {
            dialog.show();
        }
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("category_id", category_id);
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new MethodCallBack takes its seq from requestSeq at this moment.
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-host.example/api/strategy/list", false, new MethodCallBack<>(RequestInfo.class), GonglueActivity.this);
    }


    public class MethodCallBack<T> extends JsonCallback<T> {

        /**
         * Set by the field initializer when the callback is built; a request made at requestSeq 3
         * whose tab is then switched (requestSeq 4) is ignored.
         */
        private final int seq = requestSeq;
        private JSONObject taskBean;

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request,
                               @Nullable Response response) {
            if (seq != requestSeq) {
                return;
            }
            // taskBean stays null when the body was empty or not valid JSON; the dialog and pull
            // indicator are still closed.
            if (taskBean == null) {
                dialog.dismiss();
                mHandler.sendEmptyMessage(1);
                return;
            }
            // Only replies with is_encrypt false are read below.
            boolean booleanValue = taskBean.getBoolean("is_encrypt");
            try {
                if (!booleanValue) {
                    // The payload is a JSON string nested in the "body" field, so it is parsed a
                    // second time.
                    com.alibaba.fastjson.JSONObject jsonOBe = JSON.parseObject(taskBean.getString("body"));
                    // When success is false the server message is shown and no rows are added.
                    if (!jsonOBe.getBoolean("success")) {
                        Toast.makeText(GonglueActivity.this, jsonOBe.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = JSON.parseArray(jsonOBe.getString("data"));
                        JSONObject jsonObject1;
                        // A non-numeric total_counts throws here and is caught by the outer catch.
                        pertotal = Integer.parseInt(jsonOBe.getString("total_counts"));
                        // Paging stops once the rows requested reach the total. With a total of
                        // 25, offset 10 still allows another pull, while offset 20 sets isUpLoad
                        // to false.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // Rows are appended in reply order to all four lists, keeping their
                        // indexes aligned.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            jsonObject1 = (JSONObject) jsonArray.get(i);
                            Date1.add(jsonObject1.getString("img"));
                            Date2.add(jsonObject1.getString("title"));
                            Date3.add(jsonObject1.getString("desc"));
                            Date4.add(jsonObject1.getString("url"));
                        }
                        // The adapter is built on the first successful page with image, title and
                        // description lists; later pages only notify it.
                        if (adapter == null) {
                            adapter = new GonglueAdapter(GonglueActivity.this, Date1, Date2, Date3);
                            pull_my_task.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Reached for both success and failure replies.
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {


            String responseData;
            try {
                responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                taskBean = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(GonglueActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            mHandler.sendEmptyMessage(1);
        }
    }


}
