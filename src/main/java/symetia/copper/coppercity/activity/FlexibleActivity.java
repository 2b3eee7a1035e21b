/*
 * Shows a list of activities fetched a page of ten at a time from the activity list endpoint, with
 * pull-down to reload and pull-up to fetch the next page. MethodCallBack stores the raw reply in
 * taskBean, and its onResponse appends each item's fields to five parallel lists, so index i in
 * every list describes the same item. The adapter is built from those lists on the first non-empty
 * page and notified after later ones. A pull-down clears the lists and resets the paging counters
 * before it requests offset 0. A pull-up requests the next offset only while isUpLoad is true,
 * which the response clears once the server's total_counts has been reached.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.FlexAdater;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class FlexibleActivity  extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_task;
    /**
     * Parallel lists filled in the same loop; mId is not given to the adapter and is used only to
     * open an item's details.
     */
    private List<String> mPath;
    private List<String> mTitle;
    private List<String> mContent;
    private List<String> mTime;
    private List<Integer> mId;
    private ImageView img_huodong;
    /**
     * Offset sent with the latest request: 0 after a pull-down, then uptime * perlimit.
     */
    private int startPosition = 0;

    private int perlimit = 10;

    /**
     * Number of pull-ups since the last pull-down; it is incremented even when no request is sent.
     */
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    /**
     * Number of items covered once the current page arrives, for example 30 after two pull-ups; it
     * is compared with pertotal to stop paging.
     */
    private int updatetotal = perlimit;
    @Override
    protected void initView() {
        setContentView(R.layout.layout_flexible);
        BaseTitleother.setTitle(this,true,"活动","");
    }

    @Override
    void initData() {
        innitdata();
        getMyTask(startPosition, perlimit);
    }

    private void getMyTask(int offset, int limit) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/activity/list", true,
                new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }
    JSONObject taskBean;
    private void innitdata() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        img_huodong = (ImageView) findViewById(R.id.img_huodong);
        mPath = new ArrayList<>();
        mTitle = new ArrayList<>();
        mContent = new ArrayList<>();
        mTime = new ArrayList<>();
        mId = new ArrayList<>();
        pull_my_task.setOnRefreshListener(this);
        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FlexibleActivity.this,FlexibleDetailActivity.class);
                // Maps the clicked list position i to mId entry i-1 and passes that id to the
                // detail screen as "flex_id".
                intent.putExtra("flex_id",(Serializable) mId.get(i-1));
                startActivity(intent);
            }
        });
    }
    FlexAdater taskAdapter;
    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在获取活动....");
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            try {
                boolean booleanValue = taskBean.getBoolean("is_encrypt");
                if (!booleanValue) {
                    com.alibaba.fastjson.JSONObject  msgBody = JSON.parseObject(taskBean.getString("body"));
                    boolean success = msgBody.getBoolean("success");
                    if (!success) {
                        Toast.makeText(FlexibleActivity.this, msgBody.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = JSON.parseArray(msgBody.getString("data"));
                        // Paging stops once updatetotal reaches total_counts; a pull-down turns
                        // it on again.
                        pertotal = Integer.parseInt(msgBody.getString("total_counts"));
                        // Example: with total_counts 25, the first page (10) and the first pull-up
                        // (20) keep paging on, while the second pull-up (30) still fetches its
                        // page but then sets isUpLoad false, so a third pull-up only shows a
                        // toast.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // An empty page shows the placeholder image only on the first page; an
                        // empty later page leaves the loaded list visible.
                        if (jsonArray.size()<1){
                             //暂无活动
                            if (startPosition==0) {
                                img_huodong.setVisibility(View.VISIBLE);
                                pull_my_task.setVisibility(View.GONE);
                            }
                        }else {
                            img_huodong.setVisibility(View.GONE);
                            pull_my_task.setVisibility(View.VISIBLE);
                            for (int i = 0; i<jsonArray.size();i++){
                                com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);
                                mTitle.add(object.getString("title"));
                                mPath.add(object.getString("img"));
                                mTime.add(object.getString("create_time_fmt"));
                                mContent.add(object.getString("info"));
                                mId.add(object.getInteger("id"));
                            }
                            // The adapter holds these same list objects, so later pages only need
                            // a notify.
                            if (taskAdapter==null){
                                taskAdapter = new FlexAdater(FlexibleActivity.this,mPath,mTitle,mContent,mTime);
                                pull_my_task.setAdapter(taskAdapter);
                            }else {
                                taskAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Message 1 ends the refresh spinner. It is sent for every reply.
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                taskBean = JSON.parseObject(json);
            } catch (Exception e) {
                // A null taskBean makes onResponse throw into its own catch, and its finally block
                // still stops the spinner.
                taskBean = null;
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Clears all five lists together so their indexes stay aligned.
     */
    private void clearData(){
        mPath.clear();
        mTitle.clear();
        mContent.clear();
        mTime.clear();
        mId.clear();
    }
    //结束刷新状态
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The check matters because message 1 is also sent when no request was made.
                if (pull_my_task.isRefreshing()) {
                    pull_my_task.onRefreshComplete();
                }

            }
        }
    };

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Lists are cleared and the adapter notified before the reload, so old rows disappear
        // right away.
        clearData();
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
        // Resets every paging counter so that the next pull-ups start again at offset 10.
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getMyTask(startPosition, perlimit);

    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        uptime++;
        // The offset grows by whole pages: the first pull-up gives offset 10, the second 20.
        startPosition = uptime * perlimit;
        // Covers items up to the end of this page; for example, the first pull-up gives 20.
        updatetotal = (uptime + 1) * perlimit;
        //获取活动
        if (isUpLoad) {
            getMyTask(startPosition, perlimit);
        } else {
            // No request is made, so the spinner is stopped directly.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(FlexibleActivity.this, "已经没有活动啦", Toast.LENGTH_SHORT).show();
        }
    }
}
