/*
 * Loads the city's members page by page into six parallel lists that ChengyuanAdapter draws, and
 * reports removals through a broadcast. getMembers posts an offset and a limit. MethodCallBack
 * first keeps the raw reply in memberBean from parseNetworkResponse; onResponse then reads its
 * body, appends one entry to each list per member and refreshes the adapter. Pull-down clears
 * everything and starts again from offset 0, and pull-up asks for the next page while isUpLoad
 * holds. A data-set observer compares the list size with loadedCount, so a shrink seen on any
 * notify is broadcast.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChengyuanAdapter;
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
 * Members of the user's city, paged, drawn by ChengyuanAdapter (where the lord
 * removes members). A removal is broadcast as "action.movechengyuan" so the city tab reloads.
 */
public class ChengyuanActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_chengyuan;
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Number of pages requested after the first one; a pull-up asks for offset uptime * perlimit.
     */
    private int uptime = 0;
    /**
     * Cleared once the loaded count reaches the server's total_counts; after that a pull-up only
     * shows a toast.
     */
    private boolean isUpLoad = true;
    /** Parallel lists in the order ChengyuanAdapter takes them. */
    private List<String> mHead = new ArrayList<>();
    private List<String> mVipType = new ArrayList<>();
    private List<String> mName = new ArrayList<>();
    private List<String> mHashrate = new ArrayList<>();
    private List<String> mContribution = new ArrayList<>();
    private List<String> mId = new ArrayList<>();
    private ChengyuanAdapter adapter;
    /** Rows this screen has loaded; the adapter shrinking below it means a member was removed. */
    private int loadedCount = 0;
    /**
     * Raw reply stored by parseNetworkResponse for onResponse: an "is_encrypt" flag and a "body"
     * string that holds the JSON with success, msg, data and total_counts.
     */
    private JSONObject memberBean;

    @Override
    protected void initView() {
        setContentView(R.layout.chengyuan);
        BaseTitleother.setTitle(this, true, "城池成员", "");
    }

    @Override
    void initData() {
        pull_chengyuan = (PullToRefreshListView) findViewById(R.id.pull_chengyuan);
        pull_chengyuan.setOnRefreshListener(this);
        adapter = new ChengyuanAdapter(this, mHead, mVipType, mName, mHashrate, mContribution, mId);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Growth never triggers the broadcast. After a removal, loadedCount follows the
                // smaller size, so the next notify compares against it.
                if (mHead.size() < loadedCount) {
                    loadedCount = mHead.size();
                    sendBroadcast(new Intent("action.movechengyuan"));
                }
            }
        });
        pull_chengyuan.setAdapter(adapter);
        // First page, at offset 0.
        getMembers(startPosition, perlimit);
    }

    /**
     * Empties all six lists together so their indexes stay aligned. loadedCount goes to 0 so the
     * notify that follows is not taken as a removal.
     */
    private void clear() {
        mHead.clear();
        mVipType.clear();
        mName.clear();
        mHashrate.clear();
        mContribution.clear();
        mId.clear();
        loadedCount = 0;
    }

    /**
     * Offset and limit go in a JSON body through LazyRequest.requestukAes. The reply is handled by
     * MethodCallBack, which shows a loading dialog meanwhile.
     */
    private void getMembers(int offset, int limit) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/chengchi/userlist", false,
                new MethodCallBack<>(this, RequestInfo.class), this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging so a refresh rebuilds the list from the first page. The adapter is told at
        // once so it does not draw rows from the emptied lists.
        clear();
        adapter.notifyDataSetChanged();
        uptime = 0;
        isUpLoad = true;
        startPosition = 0;
        getMembers(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (isUpLoad) {
            uptime++;
            // Example: the third pull-up makes uptime 3 and asks for offset 30, which is rows 31
            // to 40 with perlimit 10.
            startPosition = uptime * perlimit;
            getMembers(startPosition, perlimit);
        } else {
            // Releases the pull indicator, which would otherwise stay shown because no request
            // follows.
            pull_chengyuan.onRefreshComplete();
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Done before any early return, so the indicator is released on every reply.
            pull_chengyuan.onRefreshComplete();
            // A missing or encrypted reply adds nothing.
            if (memberBean == null || memberBean.getBoolean("is_encrypt")) {
                return;
            }
            try {
                JSONObject object = JSON.parseObject(memberBean.getString("body"));
                if (!object.getBoolean("success")) {
                    // Steps back the page counter so the next pull-up asks for the same offset
                    // again.
                    if (uptime > 0) uptime--;
                    if ("05".equals(object.getString("error_code"))) {
                        new TuiChuUtils(ChengyuanActivity.this).sendTuchu();
                    } else {
                        Toast.makeText(ChengyuanActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                JSONArray arrdata = JSON.parseArray(object.getString("data"));
                // Each member adds one entry to every list, so a row has the same index in all
                // six.
                for (int j = 0; j < arrdata.size(); j++) {
                    JSONObject member = arrdata.getJSONObject(j);
                    mHead.add(member.getString("avatar"));
                    mVipType.add(member.getString("chengchi_type"));
                    mName.add(member.getString("nickname"));
                    mHashrate.add(member.getString("hashrate"));
                    mContribution.add(member.getString("contribution"));
                    mId.add(member.getString("id"));
                }
                loadedCount = mHead.size();
                // Paging stops once every member the server counts has been loaded.
                if (mHead.size() >= object.getIntValue("total_counts")) {
                    // Example: with total_counts 23, pages of 10, 10 and 3 bring the size to 23
                    // and paging stops.
                    isUpLoad = false;
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            pull_chengyuan.onRefreshComplete();
            // Undoes the increment of a failed pull-up, so the same page is requested next time.
            if (uptime > 0) uptime--;
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The raw body is kept in memberBean before the parent parses the response. An
                // empty body returns null and leaves memberBean as it was.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                memberBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
