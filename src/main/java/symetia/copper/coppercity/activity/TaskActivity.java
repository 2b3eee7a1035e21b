package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.adpter.TaskAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 说明：视频列表
 */

public class TaskActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pull_my_task;
    private ImageView img_zanwu;
    private LinearLayout ll_fail_upload;
    private TextView tx_upload_again;
    private int startPosition = 0; //当前启始条数
    private int perlimit = 10; //每页显示数据条数
    private int uptime = 0; //加载次数
    private int pertotal = 0;
    private List<String> mType, mFace, mName, mMoney, mVideo_url, mIsvalidity;
    private List<Integer> mStaus, mId, mTime, mCishu;
    TaskAdapter taskAdapter;
    JSONObject taskBean;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;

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

    @Override
    protected void initView() {
        setContentView(R.layout.task);
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "视频", "");
        // 右边按钮打开奖励规则
        BaseTitleother.re_imge.setVisibility(View.GONE);
        // The listener is attached while the button is hidden, so it only fires once re_imge is
        // made visible.
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskActivity.this,
                        TaskGuiZeActivity.class);
                startActivity(intent);
            }
        });

        // 广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.hasfinish");
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws.
        registerReceiver(mRefreshBroadcastReceiver, filter);
    }

    @Override
    void initData() {
        // The views and lists must exist before getMyTask and the listeners below use them.
        innitdata();
        // 获取视频列表
        getMyTask(startPosition, perlimit);
        // 点击进入视频
        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskActivity.this, BaseInfoActivity.class);
                // The click position is one ahead of the mId index: position 1 reads mId.get(0).
                intent.putExtra("task_id", (Serializable) mId.get(position - 1));
                intent.putExtra("flag_detail", "0");
                startActivity(intent);
            }
        });
        tx_upload_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyTask(startPosition, perlimit);
            }
        });
    }

    /**
     * 我的任务方法
     */
    private void getMyTask(int offset, int limit) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
            paramsContent.put("status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/media/list", false,
                new TaskActivity.MethodCallBack<>(TaskActivity.this, RequestInfo.class), this);
    }

    private void innitdata() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        img_zanwu = (ImageView) findViewById(R.id.img_zanwu);
        ll_fail_upload = (LinearLayout) findViewById(R.id.ll_fail_upload);
        tx_upload_again = (TextView) findViewById(R.id.tx_upload_again);
        mType = new ArrayList<>();
        mFace = new ArrayList<>();
        mName = new ArrayList<>();
        mMoney = new ArrayList<>();
        mStaus = new ArrayList<>();
        mId = new ArrayList<>();
        mTime = new ArrayList<>();
        mCishu = new ArrayList<>();
        mIsvalidity = new ArrayList<>();
        mVideo_url = new ArrayList<>();
        pull_my_task.setOnRefreshListener(this);
    }

    private void clearData() {
        mType.clear();
        mFace.clear();
        mName.clear();
        mMoney.clear();
        mStaus.clear();
        mId.clear();
        mIsvalidity.clear();
        mTime.clear();
        mCishu.clear();
        mVideo_url.clear();
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 下拉的数据
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down resets paging to its first state: offset 0, updatetotal = perlimit, and more
        // pages allowed.
        clearData(); //1.清空数据
        startPosition = 0;//2.置为最初的startindex
        updatetotal = perlimit;
        uptime = 0; //下拉数据置为0
        isUpLoad = true; //是否还有更多数据
        getMyTask(startPosition, perlimit);
    }


    /**
     * 上拉更多数据
     */

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // uptime advances even when isUpLoad is false, so startPosition keeps growing until a
        // pull-down resets it.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getMyTask(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有任务啦", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取视频列表回调
     *
     * @param <T>
     */
    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取任务....");
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // taskBean is filled in parseNetworkResponse before this runs. On an empty body that
            // method returns early and taskBean keeps the previous response. Only unencrypted
            // bodies are handled; when is_encrypt is true nothing is shown and the refresh
            // indicator keeps running.
            boolean is_encrypt = taskBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    JSONObject data1 = JSON.parseObject(taskBean.getString("body"));
                    if (!data1.getBoolean("success")) {
                        mHandler.sendEmptyMessage(1);

                        String eorror_code = data1.getString("error_code");

                        // Error code "05" goes to TuiChuUtils.sendTuchu() instead of showing msg.
                        if (eorror_code.equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(TaskActivity.this);
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(TaskActivity.this, data1.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        ll_fail_upload.setVisibility(View.GONE);
                        pull_my_task.setVisibility(View.VISIBLE);
                        JSONArray array = JSON.parseArray(data1
                                .getString("data"));
                        // total_counts arrives as a string. A non-numeric value throws, and the
                        // catch below drops the whole response without stopping the refresh
                        // indicator.
                        pertotal = Integer.parseInt(data1.getString("total_counts"));
                        // updatetotal counts the rows requested so far, this page included. With
                        // total_counts 25, isUpLoad turns false on the response for offset 20.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        if (array.size() < 1) {
                            // An empty first page swaps the list for the img_zanwu placeholder. An
                            // empty later page leaves the rows already shown.
                            if (startPosition == 0) {
                                pull_my_task.setVisibility(View.GONE);
                                img_zanwu.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pull_my_task.setVisibility(View.VISIBLE);
                            img_zanwu.setVisibility(View.GONE);
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                mFace.add(object.getString("video_img"));
                                mName.add(object.getString("name"));
                                mId.add((object.getInteger("id")));
                                // video_time and click_num are parsed from strings. A bad value
                                // stops the loop in the catch below, and the items already added
                                // stay in the lists.
                                mTime.add(Integer.parseInt(object.getString("video_time")));
                                mCishu.add(Integer.parseInt(object.getString("click_num")));
                                mVideo_url.add((object.getString("video_url")));
                            }
                            Log.i("dedefrfgr", "" + String.valueOf(mName));
                            // The adapter is created on the first non-empty response. Later pages
                            // append to the same lists and only notify it, so clearData must empty
                            // these instances rather than replace them.
                            if (taskAdapter == null) {
                                taskAdapter = new TaskAdapter(TaskActivity.this, mName, mFace, mCishu, mTime);
                                pull_my_task.setAdapter(taskAdapter);

                            } else {
                                taskAdapter.notifyDataSetChanged();
                            }

                        }
                        // Message 1 ends the pull-to-refresh animation. It is sent here, on an
                        // unsuccessful answer, on a request error, and from onPullUpToRefresh when
                        // no more data is expected.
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
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                taskBean = JSON.parseObject(json);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // A failed request swaps the list for the retry layout. tx_upload_again then
            // re-requests the page at startPosition.
            ll_fail_upload.setVisibility(View.VISIBLE);
            pull_my_task.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(1);
        }
    }

    // 广播
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action.hasfinish")) {
                Log.i("tyteuu1", startPosition
                        + "");
                Log.i("tyteuu2", perlimit
                        + "");
                // Reloads from the first page, as the pull-down does.
                onPullDownToRefresh(pull_my_task);
                Log.i("tyteuu", "asdasdd");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
