/*
 * Shows a paged list of invitations to join a city and lets the user accept or reject each one.
 * initData creates the row lists and requests the first page; pull-down resets paging and reloads
 * from offset 0, and pull-up asks for the next page of ten until the server's total is reached.
 * MethodCallBack appends each page to parallel lists that MyAdapter reads, and its row buttons
 * call JudgeJion, whose success reloads from the first page. mHandler's message 1 ends the refresh
 * animation and clears isFlag, and the list callback's onResponse posts it on each of its
 * branches.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 加入城池的邀请消息列表
 */
public class CityJionMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pull_city_apply;
    /**
     * Parallel lists indexed by row: Name, Content, user_id and Status get one entry per
     * invitation, while Head and Vip are only created and cleared here.
     */
    private List<String> Head;
    private List<String> Vip;
    private List<String> Name;
    private List<String> Content;
    private List<Integer> user_id;
    private List<Integer> Status;
    JSONObject judgeBean;
    JSONObject taskBean;
    MyAdapter myAdapter;
    /**
     * Paging state: startPosition is the request offset, uptime counts pages loaded beyond the
     * first, and updatetotal is the row count covered once the current page arrives. isUpLoad
     * turns false when updatetotal reaches total_counts.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;
    /**
     * Message 1 is the single signal that a list request has finished, whatever its outcome.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pull_city_apply.isRefreshing()) {
                    pull_city_apply.onRefreshComplete();//下拉完成时UI显示
                }
                isFlag = false;
            }
        }
    };
    /**
     * Set by the accept and reject buttons. While it is true, the next list response also calls
     * GetServerUpdatinfo, before message 1 resets it.
     */
    private boolean isFlag = false;

    private void setdata() {
        Head = new ArrayList<>();
        Vip = new ArrayList<>();
        Name = new ArrayList<>();
        Content = new ArrayList<>();
        user_id = new ArrayList<>();
        Status = new ArrayList<>();
    }

    /**
     * Notifying the adapter right after clearing empties the visible list before the reload
     * arrives.
     */
    private void cleardata() {
        Head.clear();
        Name.clear();
        Content.clear();
        user_id.clear();
        Vip.clear();
        Status.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.city_jion_message);
        BaseTitleother.setTitle(this, true, "申请列表", "");
        // The title bar's back arrow broadcasts action.message_apply before finishing, whereas the
        // system back key broadcasts action.homemessage.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("action.message_apply");
                CityJionMessageActivity.this.sendBroadcast(intent);
                CityJionMessageActivity.this.finish();
            }
        });
    }

    @Override
    void initData() {
        pull_city_apply = (PullToRefreshListView) findViewById(R.id.pull_city_apply);
        setdata();
        // The first page is requested before the refresh listener is attached, so a pull cannot
        // start a second request while the view is being set up.
        ApplyList(startPosition, perlimit);
        pull_city_apply.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cleardata();
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        ApplyList(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            ApplyList(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取申请列表
     */
    private void ApplyList(int startPosition, int perlimit) {
        // Paging parameters go to the server as offset and limit. The result is handled by a new
        // MethodCallBack, which shows a progress dialog with the given text.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", perlimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/message/chengchi_list", false,
                new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * 接受/拒绝申请
     */
    private void JudgeJion(int chengchi_log_id, int type) {
        // id is the invitation id stored in user_id, and type is 1 for the agree button or 2 for
        // the reject button.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", chengchi_log_id);
            paramsContent.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/message/chengchi_handle", false,
                new judgeMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction("action.homemessage");
        this.sendBroadcast(intent);
        finish();
    }

    /**
     * 数据请求回调接口
     */
    public class MethodCallBack<T> extends DialogCallback<T> {

        private JSONObject taskBean;

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // taskBean is filled by this callback's parseNetworkResponse. An empty body returns
            // before assigning it, so taskBean stays null.
            // Encrypted bodies are skipped with no UI change apart from releasing the refresh
            // indicator.
            try {
                boolean is_encrypt = taskBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    JSONObject bodyStr = JSON.parseObject(taskBean.getString("body"));
                    if (!bodyStr.getBoolean("success")) {
                        // Rolling uptime back on failure means the next pull-up recomputes the
                        // same offset and retries that page.
                        if (uptime > 0) {
                            uptime--;
                        }
                        // Error code "05" goes to TuiChuUtils.sendTuchu instead of showing the
                        // server's msg as a toast.
                        if (bodyStr.getString("error_code").equals("05")) {
                            new TuiChuUtils(CityJionMessageActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityJionMessageActivity.this, bodyStr.getString("msg"), Toast
                                    .LENGTH_SHORT)
                                    .show();
                        }
                    } else {

                        JSONArray array = JSON.parseArray(bodyStr.getString("data"));
                        // Example: on the second page updatetotal is 20; a total_counts of 15 or
                        // 20 sets isUpLoad false, so further pull-ups only toast. A non-numeric
                        // total throws into the catch below.
                        pertotal = Integer.parseInt(bodyStr.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = (JSONObject) array.get(i);
                            Name.add(json.getString("chengchi_name") + "城邀请");
                            Content.add("城主" + json.getString("manage_user_name") + "想要邀请你入城");
                            user_id.add(json.getInteger("id"));
                            Status.add(json.getInteger("status"));
                        }
                        // A new adapter is built on every successful page, over the same lists
                        // that have just been appended to, so it shows all rows loaded so far.
                        myAdapter = new MyAdapter(Name, Content, Status);
                        pull_city_apply.setAdapter(myAdapter);

                    }
                    // This check has to run before message 1 is posted, because the handler resets
                    // isFlag.
                    if (isFlag) {
                        new GetServerUpdatinfo(CityJionMessageActivity.this, 22).getInfo();
                    }
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The catch also covers a null taskBean from an empty body and any missing JSON
                // field. The page counter is rolled back and the refresh indicator is released.
                if (uptime > 0) {
                    uptime--;
                }
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                //下面使用fastJosn进行解析
                taskBean = JSON.parseObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the accept or reject reply. Its parsed envelope goes to the activity's judgeBean
     * field, and it never posts message 1 itself.
     */
    public class judgeMethodCallBack<T> extends JsonCallback<T> {
        public judgeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                boolean is_encrypt = judgeBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    JSONObject bodyStr = JSON.parseObject(judgeBean.getString("body"));
                    if (!bodyStr.getBoolean("success")) {
                        if (bodyStr.getString("error_code").equals("05")) {
                            new TuiChuUtils(CityJionMessageActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CityJionMessageActivity.this, bodyStr.getString("msg"), Toast
                                    .LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // The reload resets the paging state and refills the emptied lists from
                        // offset 0.
                        cleardata();
                        uptime = 0;
                        updatetotal = perlimit;
                        isUpLoad = true;
                        startPosition = 0;
                        ApplyList(startPosition, perlimit);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Clearing judgeBean first ensures that an empty or unparsable body leaves null rather
            // than the previous reply, which onResponse then turns into a caught exception.
            judgeBean = null;
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                //下面使用fastJosn进行解析
                judgeBean = JSON.parseObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Row count and items come from the name list passed in. The agree and reject handlers read
     * the activity's user_id list at the same position.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> mHead;
        private List<String> mVip;
        private List<String> mName;
        private List<String> mContent;
        private List<Integer> mStatus;

        public MyAdapter(List<String> name, List<String> content, List<Integer> status) {
            this.mHead = mHead;
            this.mName = name;
            this.mContent = content;
            this.mStatus = status;
            this.mVip = mVip;
        }

        @Override
        public int getCount() {
            return mName.size();
        }

        @Override
        public Object getItem(int position) {
            return mName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CityJionMessageActivity.this).inflate(R.layout.jioned_item, null);
                viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
                viewHolder.tx_apply_content = (TextView) convertView.findViewById(R.id.tx_apply_content);
                viewHolder.tx_agree = (TextView) convertView.findViewById(R.id.tx_agree);
                viewHolder.tx_jujue = (TextView) convertView.findViewById(R.id.tx_jujue);
                viewHolder.tx_show = (TextView) convertView.findViewById(R.id.tx_show);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_name.setText(mName.get(position));
            viewHolder.tx_apply_content.setText(mContent.get(position));
            // Status 1 is pending and shows both buttons. Statuses 2, 3 and 4 hide the buttons and
            // show agreed, rejected or joined another city.
            if (mStatus.get(position) == 1) {
                viewHolder.tx_agree.setVisibility(View.VISIBLE);
                viewHolder.tx_jujue.setVisibility(View.VISIBLE);
                viewHolder.tx_show.setVisibility(View.GONE);
            } else if (mStatus.get(position) == 2) {
                viewHolder.tx_agree.setVisibility(View.GONE);
                viewHolder.tx_jujue.setVisibility(View.GONE);
                viewHolder.tx_show.setVisibility(View.VISIBLE);
                viewHolder.tx_show.setText("已同意");
            } else if (mStatus.get(position) == 3) {
                viewHolder.tx_agree.setVisibility(View.GONE);
                viewHolder.tx_jujue.setVisibility(View.GONE);
                viewHolder.tx_show.setVisibility(View.VISIBLE);
                viewHolder.tx_show.setText("已拒绝");
            } else if (mStatus.get(position) == 4) {
                viewHolder.tx_agree.setVisibility(View.GONE);
                viewHolder.tx_jujue.setVisibility(View.GONE);
                viewHolder.tx_show.setVisibility(View.VISIBLE);
                viewHolder.tx_show.setText("已加入别的城池");
            }

            // Listeners are bound again on every getView call, so a recycled row acts on its
            // current position and not the one it was created for.
            viewHolder.tx_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFlag = true;
                    JudgeJion(user_id.get(position), 1);
                }
            });
            viewHolder.tx_jujue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFlag = true;
                    JudgeJion(user_id.get(position), 2);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            TextView tx_agree, tx_jujue, tx_apply_content, tx_name, tx_show;
        }
    }
}
