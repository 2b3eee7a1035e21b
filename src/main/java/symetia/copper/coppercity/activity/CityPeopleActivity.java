/*
 * Shows a paged list of join applications for a city, fetched from the applylist endpoint, and
 * lets the user accept or reject each one. Pull-down and pull-up on the PullToRefreshListView
 * reset or advance the offset and call ApplyList. Its MethodCallBack keeps the raw reply in
 * taskBean during parseNetworkResponse, then in onResponse appends each record to six parallel
 * lists that MyAdapter reads by position. Each row's two buttons call JudgeJion with the record
 * id; a successful reply clears the lists, reloads every row shown so far and sets isJudege, which
 * makes leaving the screen send the action.tongyi broadcast. initData must run setdata and
 * setDialog before the first request, since replies write into the lists and ApplyList may show
 * the dialog.
 */
package symetia.copper.coppercity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CityPeopleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    PullToRefreshListView pull_city_apply;
    MyAdapter adapter;
    /**
     * Offset sent with the latest page request: uptime * perlimit, or 0 after a pull-down.
     */
    private int startPosition = 0;
    /**
     * Page size; every paging request asks for this many rows.
     */
    private int perlimit = 10;
    /**
     * Zero-based index of the last page requested; pull-down resets it to 0 and pull-up increments
     * it.
     */
    private int uptime = 0;
    /**
     * Six parallel lists with one entry per application at the same index; MyAdapter holds the
     * same list objects for the first five, and row clicks read mID by position.
     */
    private List<String> mName;
    private List<String> mType;
    private List<String> mTime;
    private List<String> mContent;
    private List<Integer> mStatue;
    private List<Integer> mID;
    /**
     * total_counts from the last successful list reply.
     */
    private int pertotal = 0;
    /**
     * Whether more pages remain; cleared once updatetotal reaches total_counts, and set again only
     * by a pull-down.
     */
    boolean isUpLoad = true;
    /**
     * Row count expected once the current page arrives, (uptime + 1) * perlimit; compared with
     * total_counts to decide whether pull-up may request again.
     */
    private int updatetotal = perlimit;
    private ProgressDialog dialog;
    /**
     * Raw JSON of the last list reply, written in parseNetworkResponse and read in onResponse;
     * judgeBean plays the same role for accept/reject replies.
     */
    JSONObject taskBean;
    private RelativeLayout relative_no;
    private int isAgree = 0;
    JSONObject judgeBean;
    /**
     * True until the first pull; while true ApplyList shows the progress dialog, and after that
     * the list's own refresh indicator is the only feedback.
     */
    private boolean isFirstLoading = true;
    /**
     * Set once an accept or reject succeeds; leaving the screen then sends the action.tongyi
     * broadcast.
     */
    private boolean isJudege = false;
    private void setdata() {
        mName = new ArrayList<>();
        mType = new ArrayList<>();
        mTime = new ArrayList<>();
        mContent = new ArrayList<>();
        mStatue = new ArrayList<>();
        mID = new ArrayList<>();
    }

    /**
     * Empties all six lists together so their indexes stay aligned, and redraws at once so old
     * rows vanish before the new page arrives; adapter is still null before the first successful
     * reply.
     */
    private void clear() {
        mName.clear();
        mType.clear();
        mTime.clear();
        mContent.clear();
        mStatue.clear();
        mID.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts paging from offset 0: with perlimit 10 this requests rows 0 to 9 and puts
     * updatetotal back to 10, so the end-of-data check starts over.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        clear();
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = uptime;
        ApplyList(startPosition, perlimit);

    }

    /**
     * Moves to the next page; from uptime 0 it becomes 1, requests offset 10 with limit 10 and
     * sets updatetotal to 20. If total_counts is 15, the reply finds 20 >= 15 and clears isUpLoad,
     * so the next pull-up only ends the spinner and shows a toast.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        isFirstLoading = false;
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            ApplyList(startPosition, perlimit);
        } else {
            // No request is made here, so the refresh must be ended explicitly; the message is
            // queued and handled after this callback returns.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity; message 1 ends the
     * pull-to-refresh indicator if it is running, and is sent after every finished, failed or
     * skipped list load.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pull_city_apply.isRefreshing()) {
                    pull_city_apply.onRefreshComplete();
                }
            }
        }
    };
    /**
     * Builds the spinner shown on first load; the back key dismisses it, a touch outside does not.
     */
    private void setDialog() {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消Title
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }
    /**
     * Sets the layout and styles the shared title bar through BaseTitleother's static views; its
     * back arrow sends action.tongyi first when a decision has succeeded, then closes.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.city_people);
        BaseTitleother.setTitle(this, true, "申请入城", "");
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isJudege) {
                    Intent intent = new Intent();
                    intent.setAction("action.tongyi");
                    sendBroadcast(intent);
                }
                finish();
            }
        });
    }

    /**
     * Order matters: the listener and lists must exist before ApplyList, and setDialog must run
     * first because ApplyList shows the dialog while isFirstLoading is true.
     */
    @Override
    void initData() {
        pull_city_apply=(PullToRefreshListView)findViewById(R.id.pull_city_apply);
        pull_city_apply.setOnRefreshListener(this);
        setdata();
        setDialog();
        ApplyList(startPosition,perlimit);
    }
    /**
     * Sends offset and limit as a JSON body to the applylist endpoint through
     * LazyRequest.requestukAes; the new MethodCallBack appends rows rather than replacing them, so
     * callers clear the lists first when they reload.
     */
    private void ApplyList(int offset,int limit){
        if (isFirstLoading) {
            dialog.show();
        }
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/applylist", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);

    }
    /**
     * Posts a decision on one application: chengchi_log_id is the row's server id from mID and
     * type is 0 from the reject button or 1 from the accept button.
     */
    private void JudgeJion(int id,int type){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_log_id",id);
            paramsContent.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/apply_join", false, new judgeMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }
    public class judgeMethodCallBack<T> extends JsonCallback<T> {
        public judgeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        /**
         * Reads judgeBean as stored by parseNetworkResponse; when is_encrypt is false its body
         * string is parsed again as JSON to get success, error_code and msg.
         */
        @Override
        public void onResponse(boolean isFromCache, T responseObj, Request request, @Nullable Response response) {

            if (judgeBean == null) {
                return;
            }
            boolean isEncrypt = judgeBean.getBoolean("is_encrypt");
            if(isEncrypt==false){
                try {
                    JSONObject jsumdata= JSON.parseObject(judgeBean.getString("body"));
                    boolean success = jsumdata.getBoolean("success");
                    if (success) {
                        // Empties the lists and requests every page loaded so far again so the
                        // changed status is redrawn.
                        clear();
                        // After two pages startPosition is 10, so offset 0 with limit 20 covers
                        // every row shown.
                        ApplyList(0, startPosition + perlimit);
                        isJudege = true;

                    } else {
                        String errorcode = jsumdata.getString("error_code");
                        // Error code "05" is passed on to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg text.
                        if (errorcode.equals("05")) {
                            TuiChuUtils re = new TuiChuUtils(CityPeopleActivity.this);
                            re.sendTuchu();
                        } else {
                            Toast.makeText(CityPeopleActivity.this,jsumdata.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the body text and keeps it parsed in judgeBean for onResponse; a body that cannot
         * be read or parsed sets judgeBean to null so onResponse returns early, and an empty body
         * returns null here without the super call.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                } else {
                    judgeBean = JSON.parseObject(result);
                }
            } catch (Exception e) {
                judgeBean = null;
            }

            return super.parseNetworkResponse(response);
        }

    }
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T responseObj, Request request, @Nullable Response response) {

            // A reply that could not be parsed still ends the refresh and hides the dialog, so the
            // list does not stay in a loading state.
            if (taskBean == null) {
                mHandler.sendEmptyMessage(1);
                dialog.dismiss();
                return;
            }
            boolean isEncrypt = taskBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject jsumdata = JSON.parseObject(taskBean.getString("body"));
                    boolean success = jsumdata.getBoolean("success");
                    if (success) {
                        JSONArray data = JSON.parseArray(jsumdata.getString("data"));
                        // total_counts is the server's full count; 25 with updatetotal 30 means
                        // the third page was the last, so isUpLoad turns false.
                        pertotal = Integer.parseInt(jsumdata.getString("total_counts"));
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // Each record adds one entry to every list, keeping them index-aligned;
                        // btc_vip is stored as text so the adapter can compare it with "0".
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject chumetoken = (JSONObject) data.get(i);
                            mName.add(chumetoken.getString("nickname"));
                            mType.add(String.valueOf(chumetoken.getInteger("btc_vip")));
                            mTime.add(chumetoken.getString("create_time_fmt"));
                            mContent.add(chumetoken.getString("remark"));
                            mStatue.add(chumetoken.getInteger("status"));
                            mID.add(chumetoken.getInteger("id"));
                        }
                        // The adapter is created on the first successful reply and shares the list
                        // objects, so later replies only need notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new MyAdapter(mName, mType, mTime, mContent, mStatue);
                            pull_city_apply.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    } else {
                        String errorcode = jsumdata.getString("error_code");
                        if (errorcode.equals("05")) {
                            TuiChuUtils re = new TuiChuUtils(CityPeopleActivity.this);
                            re.sendTuchu();
                        } else {
                            Toast.makeText(CityPeopleActivity.this,jsumdata.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                        // Failed replies also end the refresh and hide the dialog.
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same handling as in judgeMethodCallBack, with taskBean as the target that onResponse
         * reads.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                } else {
                    taskBean = JSON.parseObject(result);
                }
            } catch (Exception e) {
                taskBean = null;
            }

            return super.parseNetworkResponse(response);
        }
        /**
         * Network failures show a retry toast and end both the pull indicator and the dialog.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(CityPeopleActivity.this,"网络异常，请重新加载",Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(1);
            dialog.dismiss();
        }
    }
    /**
     * Lets the activity finish first, then notifies action.tongyi listeners when a decision
     * succeeded during this visit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isJudege) {
            Intent intent = new Intent();
            intent.setAction("action.tongyi");
            sendBroadcast(intent);
        }
    }

    /**
     * Row adapter over the lists passed in, which are the activity's own lists, so appends and
     * clear() show after notifyDataSetChanged; mID is read from the activity instead.
     */
    class MyAdapter extends  BaseAdapter{
        private List<String> mName;
        private List<String> mType;
        private List<String> mTime;
        private List<String> mContent;
        private List<Integer> mStatue;
        public MyAdapter(List<String> mName, List<String> mType, List<String> mTime, List<String> mContent, List<Integer> mStatue) {
            this.mName = mName;
            this.mType = mType;
            this.mTime = mTime;
            this.mContent = mContent;
            this.mStatue = mStatue;
        }
        /**
         * The name list's size stands for all six lists, which grow and shrink together.
         */
        @Override
        public int getCount() {

            return mName.size();
        }

        @Override
        public Object getItem(int i) {
            return mName.get(i);
        }

        /**
         * Position doubles as the id; the server id is kept in mID.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views through a ViewHolder stored as the view's tag, so views are looked up
         * by id only when a row is first inflated.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(CityPeopleActivity.this).inflate(R.layout.city_people_item,null);
                holder.tx_user_name=(TextView)view.findViewById(R.id.tx_user_name);
                holder.tx_user_vip=(TextView)view.findViewById(R.id.tx_user_vip);
                holder.tx_time=(TextView)view.findViewById(R.id.tx_time);
                holder.tx_user_content=(TextView)view.findViewById(R.id.tx_user_content);
                holder.tx_show=(TextView)view.findViewById(R.id.tx_show);
                holder.img_jujue=(ImageView)view.findViewById(R.id.img_jujue);
                holder.img_tongyi=(ImageView)view.findViewById(R.id.img_tongyi);
                view.setTag(holder);
            }else {
                holder=(ViewHolder)view.getTag();
            }
            holder.tx_user_name.setText("用户："+mName.get(i));
            holder.tx_time.setText("申请时间："+mTime.get(i));
            holder.tx_user_content.setText(mContent.get(i));
            // btc_vip 0 picks the first membership label; any other value picks the second.
            if(mType.get(i).equals("0")){
                holder.tx_user_vip.setText("普通会员");
            }else {
                holder.tx_user_vip.setText("高级会员");
            }
            // Status 1 shows both decision buttons and hides the label; statuses 2, 3 and 4 hide
            // the buttons and show a fixed label text instead.
            if(mStatue.get(i)==1) {
                holder.img_jujue.setVisibility(View.VISIBLE);
                holder.img_tongyi.setVisibility(View.VISIBLE);
                holder.tx_show.setVisibility(View.GONE);
            }else if(mStatue.get(i)==2){
                holder.img_jujue.setVisibility(View.GONE);
                holder.img_tongyi.setVisibility(View.GONE);
                holder.tx_show.setVisibility(View.VISIBLE);
                holder.tx_show.setText("已同意");
            }else if(mStatue.get(i)==3){
                holder.img_jujue.setVisibility(View.GONE);
                holder.img_tongyi.setVisibility(View.GONE);
                holder.tx_show.setVisibility(View.VISIBLE);
                holder.tx_show.setText("已拒绝");
            }else if(mStatue.get(i)==4){
                holder.img_jujue.setVisibility(View.GONE);
                holder.img_tongyi.setVisibility(View.GONE);
                holder.tx_show.setVisibility(View.VISIBLE);
                holder.tx_show.setText("已加入别的城池");
            }
            // Listeners are set on every bind because a recycled view may now show a different
            // position; each passes that position's mID entry to JudgeJion, with 0 here for
            // reject.
            holder.img_jujue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   JudgeJion(mID.get(i),0);
                }
            });
            // Same as above with type 1 for accept.
            holder.img_tongyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JudgeJion(mID.get(i),1);
                }
            });
            return view;

        }
        /**
         * Caches the row's views so getView need not look them up again on reuse.
         */
        public class ViewHolder{
            TextView tx_user_name,tx_user_vip,tx_time,tx_show,tx_user_content;
            ImageView img_jujue,img_tongyi;
        }

    }

}
