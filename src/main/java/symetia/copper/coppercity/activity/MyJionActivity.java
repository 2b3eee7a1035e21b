/*
 * Shows a paged, pull-to-refresh list of invited people from the get_invite endpoint, ten rows per
 * request. Jion posts the offset and limit. MethodCallBack.parseNetworkResponse saves the raw
 * reply in taskBean, and onResponse reads it to append to seven parallel lists, update the
 * counters and end the refresh through mHandler. Pulling down clears the lists and restarts at
 * offset 0. Pulling up requests the next page unless isUpLoad, derived from total_counts, says
 * every row is already loaded. Tapping a row opens JionPeopleDetailActivity with that row's
 * values.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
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
import symetia.copper.coppercity.adpter.MyJionAdapter;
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

public class MyJionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_task;
    private ImageView img_zanwu;

    /**
     * Offset of the page last requested. An empty result shows the empty-state image only when
     * this is 0.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Number of pull-ups since the last reset; page n starts at n * perlimit, so uptime 2 gives
     * offset 20.
     */
    private int uptime = 0;
    private int pertotal = 0;
    /**
     * Goes false once the rows requested reach total_counts; while false, a pull-up only ends the
     * animation and shows a toast.
     */
    boolean isUpLoad = true;
    /**
     * Rows covered once the pending page arrives, (uptime + 1) * perlimit; starts at 10 for the
     * first page and is compared with total_counts.
     */
    private int updatetotal = perlimit;
    MyJionAdapter taskAdapter;

    /**
     * Parallel per-row lists: index i of every list describes the same invitee, so they are
     * appended and cleared together.
     */
    private List<String> mName;
    private List<String> mZhanghao;
    private List<String> mIsvip;
    private List<String> mTime;
    private List<String> mVatar;
    private List<String> mVip;
    /**
     * One list of tag names per row, kept in step with the other lists.
     */
    private List<ArrayList<String>> mTag;


    private TextView tx_count;
    private TextView tx_vip_count;
    private LinearLayout ll_title;

    // Message 1 ends the pull-to-refresh animation
    public Handler mHandler = new Handler() {

        // The isRefreshing guard matters because the first load from initData starts without a
        // pull gesture.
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

    @Override
    protected void initView() {
        setContentView(R.layout.layout_my_jion);
        BaseTitleother.setTitle(MyJionActivity.this, true, "我的邀请", "邀请");
        // The title's right-hand action opens NewJionActivity.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inent = new Intent(MyJionActivity.this, NewJionActivity.class);
                startActivity(inent);
            }
        });


    }

    @Override
    void initData() {
        // innitdata must run first, since it finds pull_my_task and creates the lists that the
        // response and the click listener use.
        innitdata();

        tx_count = (TextView) findViewById(R.id.tx_count);
        tx_vip_count = (TextView) findViewById(R.id.tx_vip_count);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);

        Jion(startPosition, perlimit);

        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyJionActivity.this, JionPeopleDetailActivity.class);
                // Positions from the list run one ahead of the list indexes, so tapping position 3
                // sends the values at index 2.
                intent.putExtra("name", mName.get(position - 1));
                intent.putExtra("vip", mVip.get(position - 1));
                intent.putExtra("head", mVatar.get(position - 1));
                intent.putExtra("zhanghao", mZhanghao.get(position - 1));
                // Each tag list is an ArrayList, which lets it travel as a Serializable extra.
                intent.putExtra("mtag", (Serializable) mTag.get(position - 1));
                startActivity(intent);
            }
        });
    }

    /**
     * Sends offset and limit as a JSON body through LazyRequest.requestukAes, with a new
     * MethodCallBack for the reply; a JSONException while building the body is only printed.
     */
    private void Jion(int offset, int limit) {
        org.json.JSONObject jsona = new org.json.JSONObject();
        try {
            jsona.put("offset", offset);
            jsona.put("limit", limit);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(jsona, "https://www.service-host.example/api/user/get_invite", false, new MethodCallBack(this, RequestInfo
                .class), this);

    }

    private void innitdata() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        img_zanwu = (ImageView) findViewById(R.id.img_zanwu);

        mName = new ArrayList<>();
        mZhanghao = new ArrayList<>();
        mIsvip = new ArrayList<>();
        mTime = new ArrayList<>();
        mVatar = new ArrayList<>();
        mVip = new ArrayList<>();
        mTag = new ArrayList<ArrayList<String>>();


        pull_my_task.setOnRefreshListener(this);
    }

    /**
     * Clears all seven lists together so their indexes stay aligned for the next load.
     */
    private void clearData() {
        mName.clear();
        mIsvip.clear();
        mTime.clear();
        mVatar.clear();
        mVip.clear();
        mZhanghao.clear();
        mTag.clear();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // This resets paging to the first page. The rows leave the lists now, and the adapter
        // is told at once so the list view stays in step with them.
        clearData();
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        Jion(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Worked example: if the first page reported total_counts 15, the first pull-up asks for
        // offset 10 with updatetotal 20, its reply sets isUpLoad false, and the next pull-up
        // requests nothing.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {

            Jion(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Raw reply saved by parseNetworkResponse and read by onResponse; it carries is_encrypt and a
     * body that is itself a JSON string.
     */
    JSONObject taskBean;

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // Only replies with is_encrypt false are processed; any other reply changes no rows,
            // views or refresh state.
            boolean isEncrypt = taskBean.getBoolean("is_encrypt");
            try {
                if (!isEncrypt) {
                    JSONObject body = JSON.parseObject(taskBean.getString("body"));
                    boolean success = body.getBoolean("success");
                    if (!success) {
                        Toast.makeText(MyJionActivity.this, body.getString
                                ("msg"), Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(1);
                    } else {

                        JSONArray data1 = JSON.parseArray(body.getString("data"));
                        // total_counts arrives as text. When updatetotal has reached it, for
                        // example 20 against 15, isUpLoad turns false.
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }


                        // An empty page at offset 0 means there is nothing to show, so the empty
                        // image replaces the list and the header. An empty later page leaves the
                        // screen unchanged.
                        if (data1.size() < 1) {
                            if (startPosition == 0) {
                                img_zanwu.setVisibility(View.VISIBLE);
                                pull_my_task.setVisibility(View.GONE);
                                ll_title.setVisibility(View.GONE);
                            }
                        } else {
                            // Both counters are rewritten from every non-empty page.
                            tx_vip_count.setText("其中已开通VIP" + body.getInteger("vip_counts") + "人。");
                            tx_count.setText("已邀请" + body.getInteger("total_counts") + "人，");
                            img_zanwu.setVisibility(View.GONE);
                            pull_my_task.setVisibility(View.VISIBLE);
                            ll_title.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data1.size(); i++) {
                                JSONObject nike = (JSONObject) data1.get(i);
                                mName.add(nike.getString("nickname"));
                                mIsvip.add(nike.getString("vipname"));
                                mTime.add(nike.getString("create_time_fmt"));
                                mVatar.add(nike.getString("avatar"));
                                mVip.add(nike.getString("vip_id"));
                                mZhanghao.add(nike.getString("mobile"));

                                // Each row's tag field is a JSON array string, and only the name
                                // of each element is kept.
                                JSONArray dat = JSON.parseArray(nike.getString("tag"));

                                ArrayList<String> msmtab = new ArrayList<>();
                                for (int j = 0; j < dat.size(); j++) {
                                    JSONObject tag = (JSONObject) dat.get(j);
                                    msmtab.add(tag.getString("name"));
                                }
                                mTag.add(msmtab);
                            }
                            Log.i("frgthy",""+String.valueOf(mTag));

                            // The adapter is built once, on the first non-empty page; later pages
                            // append to the same lists and only notify it.
                            if (taskAdapter == null) {
                                taskAdapter = new MyJionAdapter(MyJionActivity.this, mName, mIsvip, mTime, mVatar, mVip);
                                pull_my_task.setAdapter(taskAdapter);
                            } else {
                                taskAdapter.notifyDataSetChanged();
                            }
                        }

                        // This is sent for every successful response, including empty pages. The
                        // branch for success false sends it as well.
                        mHandler.sendEmptyMessage(1);
                    }

                }

            } catch (Exception e) {
                // A parse failure, such as a missing field, is printed. Rows appended before it
                // stay in the lists.
                e.printStackTrace();
            }


        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the body as a string and parses it into taskBean; an empty body returns
                // null, and a parse error is swallowed, leaving taskBean unchanged.
                String s = response.body().string();
                if (!TextUtils.isEmpty(s)) {
                    taskBean = JSON.parseObject(s);
                } else {
                    return null;
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
