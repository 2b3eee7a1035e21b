/*
 * Shows a paged list of messages of one type, loaded from a server, with a swipe button that
 * deletes one message, a title button that marks all as read, and a tap that opens a detail
 * screen. Six parallel lists hold one entry per message at the same index. The list callback
 * appends to them and posts message 1 to mHandler, which builds the adapter once and afterwards
 * only notifies it. Paging counters are shared by the pull gestures, the broadcast receiver and
 * the callbacks, and clear() resets them and the lists before every reload from the first page.
 * Each callback parses the raw reply into messageBean or deleBean in parseNetworkResponse, and its
 * onResponse then reads that field.
 */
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityMessageAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 消息列表
 */

public class CityMessageListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    PullToRefreshScrollView pullToRefreshScrollView;
    CityMessageAdapter adapter;

    private SwipeListView list_message;
    /**
     * Index i in each of the six lists describes the same message, so every append and every clear
     * must touch all of them together or rows will mismatch.
     */
    private List<String> mName;
    private List<String> mTime;
    private List<String> mContent;
    private List<Integer> mId;
    private List<Integer> mType;
    private List<Integer> mIs_read;//是否已读 0未读 1已读
    /**
     * Outer reply object of the latest list request, written by
     * MethodCallBack.parseNetworkResponse and read by its onResponse.
     */
    private JSONObject messageBean;
    /**
     * startPosition is the offset of the page being requested, uptime counts pages loaded after
     * the first, and pertotal holds the server's total_counts.
     */
    private int startPosition = 0;//开始请求位置
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    /**
     * Becomes false once the requested range reaches the server total, after which a pull-up shows
     * a toast instead of sending a request.
     */
    boolean isUpLoad = true;
    /**
     * End offset of the last requested page: on the third page with perlimit 10, uptime is 2 and
     * updatetotal is 30.
     */
    private int updatetotal = perlimit;
    private ImageView img_no_message;
    private int type;
    /**
     * Shared by both the delete callback and the all-read callback, each of which overwrites it
     * with its own reply.
     */
    private JSONObject deleBean;
    /**
     * Set to true when any loaded message has is_read 0; nothing in this class sets it back to
     * false.
     */
    private boolean flag;
    IntentFilter intentFilter;

    //界面刷新
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled. It is posted after data arrives and also when
            // paging has run out.
            if (msg.what == 1) {
                // The adapter is built on the first data and keeps the list instances it is given,
                // so later pages only need a notify.
                if (adapter == null) {
                    adapter = new CityMessageAdapter(CityMessageListActivity.this,
                            list_message.getRightViewWidth(), mName,
                            mTime, mContent, mIs_read);
                    list_message.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Scans every loaded entry, earlier pages included, and stops at the first unread
                // one.
                for (int i = 0; i < mIs_read.size(); i++) {
                    if (mIs_read.get(i) == 0) {
                        flag = true;
                        break;
                    }
                }
                // The listener is set again on each refresh. The position it receives indexes mId,
                // so the delete targets the id of the swiped row.
                adapter.setOnRightItemClickListener(new CityMessageAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
                        deleMessage(mId.get(position));
                    }
                });

                // Ends the refresh animation for both pull directions, including the no-more-data
                // path, where no request is sent.
                if (pullToRefreshScrollView.isRefreshing()) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Must run before the first getMessage, because the list callback appends to these lists
     * without checking them for null.
     */
    private void data() {
        mName = new ArrayList<String>();
        mTime = new ArrayList<String>();
        mType = new ArrayList<Integer>();
        mContent = new ArrayList<String>();
        mIs_read = new ArrayList<Integer>();
        mId = new ArrayList<Integer>();
    }

    /**
     * Lists are emptied in place, never reassigned. The adapter holds these same instances, so
     * notifyDataSetChanged only works if they stay the same objects. Every caller then asks for
     * the first page, so the paging counters start again too.
     */
    private void clear() {
        mName.clear();
        mTime.clear();
        mContent.clear();
        mType.clear();
        mId.clear();
        mIs_read.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.city_message_list);
        // The title text comes from the "title_flag" extra, and the right-hand title button starts
        // the mark-all-read request.
        BaseTitleother.setTitle(this, true, getIntent().getStringExtra("title_flag"), "全部已读");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allReadMessage();
            }
        });

    }

    @Override
    void initData() {
        // The receiver is registered here and unregistered in onDestroy, so it is live for the
        // activity's whole life.
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.messageread");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // If the extra is missing, -1 is sent to the server unchanged as the message type.
        type = getIntent().getIntExtra("type", -1);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        list_message = (SwipeListView) findViewById(R.id.list_message);
        img_no_message = (ImageView) findViewById(R.id.img_no_message);
        pullToRefreshScrollView.setOnRefreshListener(this);
        data();
        // Requests the first page, with limit 10 and offset 0 at this point.
        getMessage(perlimit, startPosition, type);
        list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position i is used directly as the index into the parallel lists.
                Intent intent = new Intent(CityMessageListActivity.this, WenBenMessageDetailActivity.class);
                intent.putExtra("title", mName.get(i));
                intent.putExtra("content", mContent.get(i));
                intent.putExtra("time", mTime.get(i));
                intent.putExtra("id", mId.get(i));
                startActivity(intent);
            }
        });

        // Both the back arrow and onBackPressed broadcast the flag, so the receiving screen hears
        // it on either way out.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("flag", flag);
                intent.setAction("action.homemessage");
                sendBroadcast(intent);
                CityMessageListActivity.this.finish();
            }
        });
    }

    /**
     * Builds a JSON object with limit, offset and type and sends it through
     * LazyRequest.requestukAes. A new MethodCallBack is made for each request, and its parse step
     * stores the reply in messageBean.
     */
    private void getMessage(int limit, int offset, int type) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("limit", limit);
            paramsContent.put("offset", offset);
            paramsContent.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://api.example/api/message/list", false,
                new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down resets every paging counter to the first page through clear(). perlimit
        // keeps whatever value it had, including 30 after a read broadcast.
        clear();
        Log.i("frgthy", perlimit + "");
        getMessage(perlimit, startPosition, type);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counters move forward before the isUpLoad check. After the first page, with perlimit
        // 10, uptime becomes 1, startPosition 10 and updatetotal 20.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getMessage(perlimit, startPosition, type);
        } else {
            // No request is sent here, so posting to the handler is what ends the refresh
            // animation.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    //获取消息成功或者失败
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request, @Nullable Response response) {
            // Only replies whose is_encrypt is false are handled; otherwise nothing happens. The
            // body field is itself a JSON string and is parsed a second time.
            if (!messageBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(messageBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        // On a failed page uptime steps back, so the next pull-up recomputes
                        // startPosition from it and asks for the same offset again.
                        if (uptime > 0) {
                            uptime--;
                        }
                        String errcode = jsonObject.getString("error_code");
                        // Error code "05" goes to TuiChuUtils.sendTuchu, and any other code shows
                        // the server's msg in a toast.
                        if (errcode.equals("05")) {
                            new TuiChuUtils(CityMessageListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityMessageListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // total_counts arrives as a string. A non-numeric value throws
                        // NumberFormatException, and the catch below then steps uptime back.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        // Paging stops once updatetotal reaches total_counts. updatetotal is the
                        // end of the page just asked for (perlimit on the first page). For
                        // example, with perlimit 10 and total 8, the first page sets isUpLoad to
                        // false.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // New rows are appended after earlier pages, so a first-page load depends
                        // on clear() having emptied the lists beforehand.
                        if (jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                mName.add(jsonObject1.getString("title"));
                                mContent.add(jsonObject1.getString("content"));
                                mTime.add(jsonObject1.getString("create_fmt_time"));
                                mType.add(jsonObject1.getInteger("type2"));
                                mId.add(jsonObject1.getInteger("id"));
                                mIs_read.add(jsonObject1.getInteger("is_read"));
                            }
                            Log.i("defrgt", "" + String.valueOf(mIs_read));
                            img_no_message.setVisibility(View.GONE);
                            pullToRefreshScrollView.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // The empty-state image appears only when the first page comes back
                            // empty; an empty later page leaves the current list on screen.
                            if (startPosition == 0) {
                                img_no_message.setVisibility(View.VISIBLE);
                                pullToRefreshScrollView.setVisibility(View.GONE);
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (uptime > 0) {
                        uptime--;
                    }
                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String aesjson = response.body().string();
                if (TextUtils.isEmpty(aesjson)) {
                    return null;
                }
                messageBean = JSON.parseObject(aesjson);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the flag broadcast is sent after that.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.setAction("action.homemessage");
        sendBroadcast(intent);
    }

    //广播监听是否有信息已读
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads from the first page with a larger page size. updatetotal is set after
            // perlimit changes, so it becomes 30 rather than the 10 that clear() left.
            if (action.equals("action.messageread")) {
                clear();
                //初始化一些东西
                startPosition = 0;
                // perlimit stays 30 for all later requests, so pull-up offsets then advance in
                // steps of 30.
                perlimit = 30;
                uptime = 0;
                pertotal = 0;
                isUpLoad = true;
                updatetotal = perlimit;
                getMessage(perlimit, startPosition, type);
            }
        }
    };

    /**
     * Sends only the message id, and deleMethodCallBack reloads the list once the server reports
     * success.
     */
    private void deleMessage(int id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://api.example/api/message/delete", false,
                new deleMethodCallBack<RequestInfo>(CityMessageListActivity.this, RequestInfo.class), CityMessageListActivity.this);
    }

    //全部已读网络请求
    private void allReadMessage() {
        // The parameter object is sent empty, so the request names no message ids.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent,
                "https://api.example/api/message/all_read", false,
                new allMethodCallBack<RequestInfo>(CityMessageListActivity.this, RequestInfo.class), CityMessageListActivity.this);
    }

    /**
     * Shows a progress dialog with its own text while the request runs. Its reply is kept in
     * deleBean, the same field the delete callback uses.
     */
    public class allMethodCallBack<T> extends DialogCallback<T> {
        public allMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在处理...");
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request, @Nullable Response response) {
            // Follows the same rules as the list callback: only unencrypted replies are handled,
            // and error code "05" goes to sendTuchu.
            if (!deleBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(deleBean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        String errcode = jsonObject.getString("error_code");
                        if (errcode.equals("05")) {
                            new TuiChuUtils(CityMessageListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityMessageListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // This reloads from the first page, with the page size of the last request.
                        clear();
                        getMessage(perlimit, startPosition, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Stores the parsed outer reply in deleBean before onResponse runs. An empty body
                // returns null before deleBean is replaced.
                String aesjson = response.body().string();
                if (TextUtils.isEmpty(aesjson)) {
                    return null;
                }
                deleBean = JSON.parseObject(aesjson);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    //消息删除网络请求
    public class deleMethodCallBack<T> extends DialogCallback<T> {
        public deleMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在删除...");
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request, @Nullable Response response) {
            if (!deleBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(deleBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        String errcode = jsonObject.getString("error_code");
                        if (errcode.equals("05")) {
                            new TuiChuUtils(CityMessageListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityMessageListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // This reloads from the first page, as the pull-down does.
                        clear();
                        getMessage(perlimit, startPosition, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Same parse step as the other callbacks: the body text is kept in deleBean, and
                // any parse error is swallowed.
                String aesjson = response.body().string();
                if (TextUtils.isEmpty(aesjson)) {
                    return null;
                }
                deleBean = JSON.parseObject(aesjson);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

}
