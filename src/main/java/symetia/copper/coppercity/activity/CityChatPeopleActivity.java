/*
 * Lists chat users a page at a time in a pull-to-refresh list and opens a chat screen for the
 * tapped user. getPeople posts an offset and limit; MethodCallBack stores the raw reply in
 * CityPeopleBean in parseNetworkResponse, then onResponse appends each user to parallel lists and
 * creates or refreshes ChatPeopleAdapter. Pull-down clears the lists and restarts at page 0;
 * pull-up advances uptime and fetches the next page until isUpLoad turns false once the page count
 * reaches total_counts. Each unencrypted reply posts message 1 to mHandler to end the refresh
 * animation.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChatPeopleAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CityChatPeopleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private LinearLayout ll_search;
    private PullToRefreshListView pull_my_task;
    /**
     * Paging state: uptime is the page number, startPosition = uptime * perlimit, and updatetotal
     * = (uptime + 1) * perlimit is the user count once that page is loaded. For example, with
     * uptime 2 and perlimit 10, the offset is 20 and updatetotal is 30; if total_counts is 25,
     * then 30 > 25 sets isUpLoad false.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;
    /**
     * nickname, id, avatar, jg_username and type are parallel: index i in each describes the same
     * user, in server order.
     */
    private List<String> nickname;
    private List<Integer> id;
    private List<String> avatar;
    private List<String> jg_username;
    ChatPeopleAdapter adapter;
    JSONObject CityPeopleBean;
    private List<Integer> type;
    private void data() {
        nickname = new ArrayList<>();
        id = new ArrayList<>();
        type = new ArrayList<>();
        avatar = new ArrayList<>();
        jg_username = new ArrayList<>();
    }

    private void clear() {
        nickname.clear();
        id.clear();
        avatar.clear();
        jg_username.clear();
        type.clear();
    }

    /**
     * Message 1 ends the pull-to-refresh animation, and only while a refresh is running.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pull_my_task.isRefreshing()) {
                    pull_my_task.onRefreshComplete();
                }
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.chat_people_list);
        BaseTitleother.setTitle(this, true, "列表", "");

    }

    @Override
    void initData() {
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityChatPeopleActivity.this,SearchPeopleActivity.class);
                startActivity(intent);
            }
        });
        data();
        // First load fetches page 0 with the default limit of 10.
        getPeople(startPosition,perlimit);
        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(CityChatPeopleActivity.this,ChatCityActivity.class);
                // Click position p is read as list entry p - 1, so row 1 opens the first user,
                // whose jg_username is passed as jpush_name.
                intent.putExtra("jpush_name",jg_username.get(position - 1));
                intent.putExtra("nickname",nickname.get(position - 1));
                startActivity(intent);

            }
        });

    }
    /**
     * 获取用户列表
     *
     * @param page
     * @param psize
     */
    private void getPeople(int page, int psize) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        try {
            paramsContent.put("offset", page);
            paramsContent.put("limit", psize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/chengchi/userlist", false, new MethodCallBack<RequestInfo>(RequestInfo.class), CityChatPeopleActivity.this);

    }
    /**
     * 下拉
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Lists are cleared and the adapter notified before the request, so old rows vanish at
        // once and new ones are not appended after them.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = uptime * perlimit;
        getPeople(startPosition, perlimit);
    }
    /**
     * 上拉
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Moves to the next page before checking isUpLoad; the failure paths in onResponse step
        // uptime back so a retry asks for the same page.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getPeople(startPosition,perlimit);

        } else {
            // No request is made here, so the refresh animation is ended directly.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            boolean booleanValue = CityPeopleBean.getBoolean("is_encrypt");
            if (!booleanValue) {
                try {
                    String jsonData = CityPeopleBean.getString("body");
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(jsonData);
                    if(!object.getBoolean("success")){
                        // A failed page rolls uptime back by one, never below 0, so the next
                        // pull-up requests the same offset again.
                        if (uptime > 0) {
                            uptime--;
                        }
                        // Server error_code 05 triggers TuiChuUtils.sendTuchu instead of a toast;
                        // any other code shows the server's msg.
                        if(object.getString("error_code").equals("05")){
                            new TuiChuUtils(CityChatPeopleActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(CityChatPeopleActivity.this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        pertotal = object.getInteger("total_counts");
                        // Stops further paging once the count requested so far covers
                        // total_counts, meaning equal to or past the end.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        com.alibaba.fastjson.JSONArray arrdata = JSON.parseArray(object.getString("data"));
                        // Users are appended, so pull-down's clear is what keeps the rows from
                        // being duplicated.
                        for (int j = 0;j<arrdata.size();j++){
                            JSONObject jsonObject = (JSONObject) arrdata.get(j);
                            String nickname1 = jsonObject.getString("nickname");
                            String contact1 = jsonObject.getString("avatar");
                            String jg_username1 = jsonObject.getString("jg_username");
                            Integer id1 = jsonObject.getInteger("id");
                            Integer type1 = jsonObject.getInteger("type");
                            nickname.add(nickname1);
                            avatar.add(contact1);
                            jg_username.add(jg_username1);
                            id.add(id1);
                            type.add(type1);

                        }
                        // The adapter is created once with these lists and set on the view; later
                        // pages only call notifyDataSetChanged.
                        if(adapter == null){
                            adapter =new ChatPeopleAdapter(CityChatPeopleActivity.this,nickname,type,avatar);
                            pull_my_task.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    // A parse error also rolls the page back, just as a server failure does.
                    if (uptime > 0) {
                        uptime--;
                    }
                }
                // Sent after success and after failure alike, so the refresh spinner always stops
                // for an unencrypted reply.
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                // The parsed body is kept in CityPeopleBean for onResponse, because the body can
                // be read only once; an empty body returns null and leaves the previous value in
                // place.
                CityPeopleBean = JSON.parseObject(body);

            } catch (Exception ignored) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
