/*
 * Shows the paged history of results for one chengchi_id in a pull-to-refresh list. initData reads
 * the id from the Intent and requests the first page. Pull-down clears the seven parallel lists,
 * resets the paging counters and fetches from offset 0; pull-up moves the offset on by perlimit.
 * Each request goes through LazyRequest.requestukAes with a MethodCallBack: parseNetworkResponse
 * parses the reply into the shared taskBean, and onResponse reads it back, appends the records and
 * updates the CityHistoryAdapter. Message 1 on mHandler ends the refresh indicator.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityHistoryAdapter;
import symetia.copper.coppercity.adpter.MyJionAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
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

public class ChallegeHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
    private PullToRefreshListView pull_my_task;
    /**
     * Envelope of the latest reply, filled by parseNetworkResponse and read by onResponse, which
     * expects an is_encrypt flag and a body string in it.
     */
    JSONObject taskBean;
    /**
     * Taken from the Intent extra in initData; it is -1 when the extra is absent, and that value
     * is sent as is.
     */
    private int chengchi_id;
    /**
     * Offset of the next request; each pull recomputes it and pull-down sets it back to 0.
     */
    private int startPosition = 0;
    /**
     * Page size, used as the limit of every request and as the step between offsets.
     */
    private int perlimit = 10;
    /**
     * The offset is uptime times perlimit, so after two pull-ups it is 2 * 10 = 20.
     */
    private int uptime =0;//记录当前刷新了多少次
    /**
     * Parallel lists in which index i of each list belongs to the same record; they are created
     * once in data() and afterwards only cleared or appended to, never reassigned.
     */
    private List<String> mTime;
    private List<String> mFenshu;
    private List<String> mHead;
    private List<String> mFlag_isvip;
    private List<String> mName;
    private List<String> mRonyu;
    private List<String> mTongpai;
    /**
     * Set false by onResponse once the covered range reaches total_counts, and set back to true
     * only by pull-down; while it is false, pull-up sends no request.
     */
    boolean isUpLoad = true; //判断是否加载完成
    /**
     * Compared with total_counts in each response to decide whether pull-up may still request. For
     * example, with perlimit 10 and total 20, the first pull-up sets it to 20, which equals the
     * total, so later pull-ups only show a toast.
     */
    private int updatetotal = perlimit;//进行比较的值
    /**
     * The most recent total_counts returned by the server.
     */
    private int pertotal = 0;
    MyJionAdapter taskAdapter;
    CityHistoryAdapter cityHistoryAdapter;
    /**
     * Message 1 stops the list's refresh indicator if it is showing; it is sent on both the
     * success and failure paths of onResponse and after a refused pull-up.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pull_my_task.isRefreshing())
                        pull_my_task.onRefreshComplete();
                    break;
                default:
                    break;
            }

        };
    };
    /**
     * Must run before clear() or any response appends to the lists; initData calls it first for
     * that reason.
     */
    private void data(){
        mTime = new ArrayList<String>();
        mFenshu = new ArrayList<String>();
        mHead = new ArrayList<String>();
        mFlag_isvip = new ArrayList<String>();
        mName = new ArrayList<String>();
        mRonyu = new ArrayList<String>();
        mTongpai = new ArrayList<String>();
    }

    private void clear(){
        mTime.clear();
        mFenshu.clear();
        mHead.clear();
        mFlag_isvip.clear();
        mName.clear();
        mRonyu.clear();
        mTongpai.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.challege_histoty);
        BaseTitleother.setTitle(this,true,"历史记录","");

    }

    /**
     * Order matters: the lists and pull_my_task must exist before getHistory, whose response
     * appends to the lists and stops the list's refresh.
     */
    @Override
    void initData() {
        data();
        chengchi_id = getIntent().getIntExtra("chengchi_id",-1);
        pull_my_task = (PullToRefreshListView)findViewById(R.id.pull_my_task);
        pull_my_task.setOnRefreshListener(this);
        getHistory(chengchi_id,startPosition,perlimit);

    }

    //向下滑动刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The old rows are removed and the adapter is notified before the request goes out, so the
        // first page lands in empty lists rather than after stale records.
        clear();//清空初始集合
        if (cityHistoryAdapter != null){
            cityHistoryAdapter.notifyDataSetChanged();
        }
        // Resetting the counters and the flag lets a list that had reached its end load further
        // pages again.
        uptime=0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition= 0;
        getHistory(chengchi_id,startPosition,perlimit);
    }

    //向上拉动刷新
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // With perlimit 10, the first pull-up gives offset 10 and updatetotal 20, and the second
        // gives offset 20 and updatetotal 30. These counters advance even when no request is sent;
        // only pull-down resets them.
        uptime = uptime + 1;
        startPosition = uptime*perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad){
            getHistory(chengchi_id,startPosition,perlimit);
        }else {
            // A refused pull-up still has to end the refresh indicator that the gesture started.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this,"已经没有啦",Toast.LENGTH_SHORT).show();
        }

    }

    //获取城池历史记录
    private void getHistory(int chengchi_id,int offset,int limit){
        // Request body: offset and limit select the page, and chengchi_id selects whose history is
        // listed.
        org.json.JSONObject paramsContent  = new org.json.JSONObject();
        try{
            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);
            paramsContent.put("chengchi_id",chengchi_id);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Every request gets a new MethodCallBack, whose constructor supplies the loading text to
        // DialogCallback.
        LazyRequest.requestukAes(paramsContent, "https://www.service-host.example/api/chengchi/past_chatelain_list", false, new MethodCallBack<RequestInfo>(this, RequestInfo.class),this);
    }

    /**
     * Callback for one page request; it works from taskBean rather than from the typed value t.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity,Class<T> clazz) {
            super(activity,clazz,"正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // When is_encrypt is true nothing further happens: no records are added and no message
            // is sent to mHandler.
            boolean is_encrypt = taskBean.getBoolean("is_encrypt");
            try{
                if (!is_encrypt){
                    JSONObject objs = JSON.parseObject(taskBean.getString("body"));
                    boolean success = objs.getBoolean("success");
                    if (success){
                        JSONArray data = JSON.parseArray(objs.getString("data"));
                        // total_counts is read as a string and then parsed, so a non-numeric value
                        // throws into the catch below.
                        pertotal = Integer.parseInt(objs.getString("total_counts"));//总的条数
                        // updatetotal is how many records are covered once this page arrives. With
                        // total_counts 25 and perlimit 10, the first page covers 10 and loading
                        // stays on. After two pull-ups it covers 30, which exceeds 25, so the flag
                        // turns false and the next pull-up only shows the toast.
                        if (updatetotal > pertotal){//如此时间更新的量已经大于总的量就不发请求
                            isUpLoad = false;
                        }else if(updatetotal == pertotal){
                            isUpLoad = false;
                        }
                        // The fields of each record are appended to the lists in response order,
                        // after any earlier pages.
                        for (int i = 0; i < data.size();i++){
                            JSONObject objData = (JSONObject) data.get(i);
                            mTime.add(objData.getString("month_fmt"));
                            mFenshu.add(String.valueOf(objData.getInteger("point")));
                            mHead.add(objData.getString("avatar"));
                            mFlag_isvip.add(String.valueOf(objData.getInteger("vip")));
                            mName.add(objData.getString("nickname"));
                            mRonyu.add(objData.getString(""));
                            mTongpai.add(objData.getString("tongpai"));

                        }
                        // The adapter is created and attached on the first successful page only;
                        // later pages and the pull-down clear are shown through
                        // notifyDataSetChanged.
                        if (cityHistoryAdapter == null){
                            cityHistoryAdapter = new CityHistoryAdapter(ChallegeHistoryActivity.this,mTime,mFenshu,mHead,mFlag_isvip,mName,mRonyu,mTongpai);
                            pull_my_task.setAdapter(cityHistoryAdapter);
                        }else {
                            cityHistoryAdapter.notifyDataSetChanged();
                        }
                        mHandler.sendEmptyMessage(1);
                    }else{
                        mHandler.sendEmptyMessage(1);
                        String error_code = objs.getString("error_code");
                        // error_code "05" is handed to TuiChuUtils.sendTuchu; any other code shows
                        // the server's msg.
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(ChallegeHistoryActivity.this);
                            tuiChuUtils.sendTuchu();
                        }else {
                            Toast.makeText(ChallegeHistoryActivity.this,objs.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }catch (Exception e){
                // Any exception while reading the body is printed, and the rest of this response
                // is skipped.
                e.printStackTrace();
            }
        }

        /**
         * Parses the body text into taskBean, then returns whatever the superclass produces. An
         * empty body returns null and leaves taskBean as it was, and parse failures are ignored.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                taskBean = JSON.parseObject(result);
            }catch (Exception e){

            }
            return super.parseNetworkResponse(response);
        }
    }
}
