/*
 * Loads a paged list of items from a remote list endpoint, four rows per request, and shows them
 * in two list views. The first item of a first page goes to a header list, and every other item
 * goes to the main list. getSuanli sends the offset and limit, and addMethodCallBack parses the
 * reply into parallel per-item lists, each with a nested list per item for its sub-entries; the
 * adapters are built over those lists once and then notified. Pull-down, pull-up and two broadcast
 * actions each reset or advance the shared paging fields before calling getSuanli, and the
 * response reads isFirst to decide whether to clear or append. mHandler ends the pull-to-refresh
 * state, and a one-second ticker can step a countdown through timeHandler.
 */
package symetia.copper.coppercity.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.SuanliGuizeActivity;
import symetia.copper.coppercity.adpter.SuanliAdapter;
import symetia.copper.coppercity.adpter.SuanliFirstAdapter;
import symetia.copper.coppercity.adpter.SuanliHeadAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyListview;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Receives pull-down and pull-up callbacks from the PullToRefreshScrollView, which onCreateView
 * registers this fragment with.
 */
public class XingjiangFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2{

    View view;
    SuanliAdapter adapter;
    MyListview mylist;
    /**
     * Scroll container whose pull gestures drive paging; mHandler ends its refresh state, and each
     * successful load scrolls it back to the top.
     */
    private PullToRefreshScrollView scoor;

    RelativeLayout re_imge;

    SuanliFirstAdapter suanliFirstAdapter;

    /**
     * Offset sent with the next request. It is always uptime times perlimit, so it is 0 after any
     * reset.
     */
    private int startPosition=0;
    /**
     * Page size, sent as limit on every request and used as the step between offsets.
     */
    private int perlimit = 4;
    /**
     * Number of pull-ups since the last reset; the pull-down and broadcast paths set it back to 0.
     */
    private int uptime = 0;
    /**
     * total_counts from the latest successful response; it is only compared with updatetotal.
     */
    private int pertotal = 0;
    /**
     * Whether another page is expected. onPullUpToRefresh sends a request only while this is true.
     */
    boolean isUpLoad=true;
    /**
     * Row count that will have been requested once the current page arrives; it starts at one
     * page.
     */
    private int updatetotal = perlimit;

    private MyListview my_head_list;
    SuanliHeadAdapter suanliHeadAdapter;
    private TextView daysTv, hoursTv, minutesTv, secondsTv;
    private long mDay = 0L;
    private long mHour = 0L;
    private long mMin = 0L;
    private long mSecond = 0l;
    /**
     * Keeps the ticker thread in startRun looping. That background thread reads it.
     */
    private boolean isRun = true;
    /**
     * True when the next response is a first page: that response clears the main lists and routes
     * its item 0 to the header list.
     */
    private boolean isFirst=true;
    /**
     * getSuanli shows the progress dialog only while this is true. It starts true, so the load
     * from onCreateView shows the dialog, and every refresh path sets it to false.
     */
    private boolean isMain = true;
    private ProgressDialog dialog;
    private TextView tx_statue_show;


    /**
     * Parallel lists backing the main list: index i of each list belongs to the same item, in
     * arrival order. Each List<List<...>> holds one inner list per item, built from that item's
     * nested data array, and the inner lists are parallel by index too.
     */
    private List<String> mTitle;
    private List<String> mStatues;
    private List<String> mStatuesText;
    private List<String> mDay1;
    private List<String> mHour1;
    private List<String> mMinte1;
    private List<String> mSecond1;
    private List<List<String>> mTime;
    private List<List<String>> mDate;
    private List<List<String>> mCanzhi;
    private List<List<String>> mPrice;
    private List<List<String>> mFanqian;
    private List<List<String>> mProgress;
    private List<List<String>> mShenyu;
    private List<List<Integer>> mMax;
    List<List<Integer>> mID;
    /**
     * Same layout as the main lists, but for the header list. It holds at most one item, the first
     * item of the latest non-empty first page.
     */
    private List<String> mTitle2;
    private List<String> mStatues2;
    private List<String> mStatuesText2;
    private List<String> mDay12;
    private List<String> mHour12;
    private List<String> mMinte12;
    private List<String> mSecond12;
    private List<List<String>> mTime2;
    private List<List<String>> mDate2;
    private List<List<String>> mCanzhi2;
    private List<List<String>> mPrice2;
    private List<List<String>> mFanqian2;
    private List<List<String>> mProgress2;
    private List<List<String>> mShenyu2;
    private List<List<Integer>> mMax2;
    List<List<Integer>> mID2;


    /**
     * Scratch inner lists for the item being parsed. They are replaced with new lists for every
     * item because the outer lists keep references to them, so refilling one would change an
     * earlier item.
     */
    private List<String> mTime1;
    private List<String> mDate1;
    private List<String> mCanzhi1;
    private List<String> mPrice1;
    private List<String> mFanqian1;
    private List<String> mProgress1;
    private List<String> mShenyu1;
    List<Integer> mID1;
    private List<Integer> mMax1;


    /**
     * Creates the main-list storage. The adapter receives these same list objects, so later loads
     * clear and refill them in place rather than assigning new lists.
     */
    private void setDate1(){
mTitle=new ArrayList<>();
mStatues=new ArrayList<>();
mStatuesText=new ArrayList<>();
mDay1=new ArrayList<>();
mHour1=new ArrayList<>();
mMinte1=new ArrayList<>();
mSecond1=new ArrayList<>();
mTime=new ArrayList<>();
mDate=new ArrayList<>();
mCanzhi=new ArrayList<>();
mPrice=new ArrayList<>();
mFanqian=new ArrayList<>();
mProgress=new ArrayList<>();
mShenyu=new ArrayList<>();
mID=new ArrayList<>();
mMax=new ArrayList<>();
}

/**
 * Empties every main list together so the parallel lists keep equal lengths.
 */
private void clear1(){
    mTitle.clear();
    mStatues.clear();
    mStatuesText.clear();
    mDay1.clear();
    mHour1.clear();
    mMinte1.clear();
    mSecond1.clear();
    mTime.clear();
    mDate.clear();
    mCanzhi.clear();
    mPrice.clear();
    mFanqian.clear();
    mProgress.clear();
    mShenyu.clear();
    mMax.clear();
    mID.clear();
}

    /**
     * Creates the header-list storage; the header adapter is later built over these same objects.
     */
    private void setDate2(){
        mTitle2=new ArrayList<>();
        mStatues2=new ArrayList<>();
        mStatuesText2=new ArrayList<>();
        mDay12=new ArrayList<>();
        mHour12=new ArrayList<>();
        mMinte12=new ArrayList<>();
        mSecond12=new ArrayList<>();
        mTime2=new ArrayList<>();
        mDate2=new ArrayList<>();
        mCanzhi2=new ArrayList<>();
        mPrice2=new ArrayList<>();
        mFanqian2=new ArrayList<>();
        mProgress2=new ArrayList<>();
        mShenyu2=new ArrayList<>();
        mID2=new ArrayList<>();
        mMax2=new ArrayList<>();

    }

    /**
     * Empties every header list together, keeping them the same length.
     */
    private void clear2(){
        mTitle2.clear();
        mStatues2.clear();
        mStatuesText2.clear();
        mDay12.clear();
        mHour12.clear();
        mMinte12.clear();
        mSecond12.clear();
        mTime2.clear();
        mDate2.clear();
        mCanzhi2.clear();
        mPrice2.clear();
        mFanqian2.clear();
        mProgress2.clear();
        mShenyu2.clear();
        mMax2.clear();
        mID2.clear();
    }


    /**
     * Resets paging to the first page. isMain is set to false so no dialog appears, since the pull
     * indicator already shows that loading is under way.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isXila=true;
        isFirst=true;
        isMain=false;
        // The main list is emptied when the first page arrives, so that page is not appended after
        // old rows.
        uptime = 0;
        updatetotal=perlimit;
        isUpLoad=true;
        startPosition=0;
        getSuanli(startPosition,perlimit);
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
         isFirst=false;
         isMain=false;
        uptime++;
        // The offset is uptime times perlimit, and updatetotal is the count loaded once this page
        // arrives. For example, uptime 2 gives offset 8 and updatetotal 12, and the request asks
        // for 4 rows starting at row 8.
        startPosition=uptime*perlimit;
        updatetotal = (uptime+1)*perlimit;
        // Sends a request only while the last response showed more rows than had been requested up
        // to then.
        if(isUpLoad){
          getSuanli(startPosition,perlimit);
        }else {
            // No request is made on this branch, so message 1 goes straight to mHandler to end the
            // refresh state the pull started.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(getActivity(),"已经没有啦",Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.activity_xingjiang, container,false);
        // The same receiver is registered twice, once per action. onDestroyView unregisters it once,
        // which removes both filters.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.suanlisucc");
        getActivity().registerReceiver(mRefreshBroadcastReceiver , intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.flag");
        getActivity().registerReceiver(mRefreshBroadcastReceiver , intentFilter1);

        re_imge= (RelativeLayout) view.findViewById(R.id.re_imge);
        mylist = (MyListview) view.findViewById(R.id.mylist);
        scoor= (PullToRefreshScrollView) view.findViewById(R.id.scoor);

        scoor.setOnRefreshListener(this);


        daysTv = (TextView) (view.findViewById(R.id.days_tv));
        hoursTv = (TextView) (view.findViewById(R.id.hours_tv));
        minutesTv = (TextView) (view.findViewById(R.id.minutes_tv));
        secondsTv = (TextView) (view.findViewById(R.id.seconds_tv));
        tx_statue_show= (TextView) view.findViewById(R.id.tx_statue_show);
        tx_name= (TextView) view.findViewById(R.id.tx_name);
        my_head_list= (MyListview) view.findViewById(R.id.my_head_list);

        // The lists are created only on the first view creation. When the view is rebuilt for the
        // same fragment instance, the existing lists and adapters are kept, and the adapters are
        // attached to the new list views below.
        if (mTitle == null) {
          setDate1();
          setDate2();
        }
        if (suanliFirstAdapter != null) {
            mylist.setAdapter(suanliFirstAdapter);
        }
        if (suanliHeadAdapter != null) {
            my_head_list.setAdapter(suanliHeadAdapter);
        }


        // setDialog must run before getSuanli, which calls dialog.show while isMain is true.
        setDialog();
        // Uses the current startPosition and paging flags, which on a new fragment mean offset 0
        // and a first-page load.
        getSuanli(startPosition,perlimit);
        // Opens SuanliGuizeActivity with the extra "sign" set to "2".
        re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SuanliGuizeActivity.class);
                intent.putExtra("sign","2");
                XingjiangFragment.this.startActivity(intent);
            }
        });
        return view;
    }


    /**
     * 进度条
     */
    private void setDialog(){
        // The dialog can be dismissed with back but not by a touch outside it. Successful
        // responses, error responses and a false success flag also dismiss it.
        dialog=new ProgressDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    /**
     * 获取算力
     */

    private void getSuanli(int offset,int limit) {
        // Only the load from onCreateView passes this check until a refresh path sets isMain to
        // false. After that, no later call shows the dialog.
        if (isMain){
            dialog.show();
        }
        // The request body is a JSON object with offset and limit. For example, the second pull-up
        // sends offset 8 with limit 4.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {


            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);


        } catch (JSONException e) {
            e.printStackTrace();

        }
        // A new callback object is created for each request, so each request's parsed body lives
        // in that callback's own addBean.
        LazyRequest.requestukAes(paramsContent, "https://www.shopapp.example/api/hashrate/list", false, new addMethodCallBack<RequestInfo>(RequestInfo.class),getActivity());
    }

    /**
     * Callback that keeps the raw reply as a fastjson object. onResponse works from that object,
     * not from the typed result that JsonCallback produces.
     */
    public class addMethodCallBack<T> extends JsonCallback<T> {

        private JSONObject addBean;

        public addMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Any exception while reading or parsing is swallowed, which leaves addBean as it
                // was.
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                // The body is read here and kept in addBean for onResponse, so onResponse relies
                // on this running first for the same call. On an empty body this returns null and
                // addBean stays null.
                addBean = JSON.parseObject(string);

            } catch (Exception e) {
            }


            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request, @Nullable Response response) {

            // addSuccess is false only when is_encrypt is present and exactly false. A null
            // addBean, or an is_encrypt that is missing or true, makes it true, and then nothing
            // below runs.
            boolean addSuccess = addBean == null || !Boolean.FALSE.equals(addBean.getBoolean("is_encrypt"));


            try{
                if (addSuccess==false) {


                    // The payload arrives as a JSON string under "body", so it is parsed a second
                    // time. That inner object carries success, msg, data and total_counts.
                    JSONObject jsonObject= JSON.parseObject(addBean.getString("body"));
                    String msg=jsonObject.getString("msg");


                    if (jsonObject.getBoolean("success")==false){

                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }else {

                        JSONArray centerJson= JSON.parseArray(jsonObject.getString("data"));
                        // total_counts arrives as a string. If it does not parse as an int, the
                        // exception goes to the catch below and the whole update is skipped.
                        pertotal=Integer.parseInt(jsonObject.getString("total_counts"));

                        // isUpLoad turns false once updatetotal reaches total_counts. With
                        // total_counts 10 and perlimit 4, updatetotal runs 4, 8, 12 over the
                        // first load and two pull-ups, so the flag clears on the response to
                        // offset 8. Until then every pull-up sends a request.
                        if (updatetotal>pertotal || updatetotal==pertotal){
                            isUpLoad=false;
                        }
                        // A first-page response replaces the main list's rows, and later pages
                        // append to them.
                        if (isFirst){
                            clear1();
                        }

                        for (int i = 0; i <centerJson.size() ; i++) {
                            JSONObject jsonObject1= (JSONObject) centerJson.get(i);

                            if (isFirst){

                            // On a first page, item 0 goes to the header and the rest go to the
                            // main list. For example, a first page of 4 items leaves 1 header row
                            // and 3 main rows, and the pull-up that follows requests offset 4 and
                            // appends all 4 of its items.
                            if(i==0){
                                // clear2 runs here rather than before the loop, so an empty first
                                // page leaves the header as it was.
                                clear2();
                                mTitle2.add(jsonObject1.getString("name"));
                                mStatues2.add(jsonObject1.getString("status"));
                                mStatuesText2.add(jsonObject1.getString("status_text"));
                                // format_time is itself a JSON string, parsed to read yourmin and
                                // yoursecond. The item's time integer and its enddate are stored
                                // beside them as strings.
                                JSONObject jsonObjectTime=JSON.parseObject(jsonObject1.getString("format_time"));
                                mDay12.add(String.valueOf(jsonObject1.getInteger("time")) );
                                mHour12.add(jsonObject1.getString("enddate"));
                                mMinte12.add(jsonObjectTime.getString("yourmin"));
                                mSecond12.add(jsonObjectTime.getString("yoursecond"));

                                JSONArray jsonArray1= JSON.parseArray(jsonObject1.getString("data"));
                                mTime1=new ArrayList<>();
                                mDate1=new ArrayList<>();
                                mCanzhi1=new ArrayList<>();
                                mFanqian1=new ArrayList<>();
                                mProgress1=new ArrayList<>();
                                mShenyu1=new ArrayList<>();
                                mID1=new ArrayList<>();
                                mMax1=new ArrayList<>();
                                mPrice1=new ArrayList<>();

                                for (int j=0;j<jsonArray1.size();j++){
                                    JSONObject jsonObject2= (JSONObject) jsonArray1.get(j);
                                    mTime1.add(jsonObject2.getString("cycle_name"));
                                    mDate1.add(jsonObject2.getString("effect_time"));
                                    mCanzhi1.add(jsonObject2.getString("residual"));
                                    mPrice1.add(jsonObject2.getString("price"));
                                    mFanqian1.add(jsonObject2.getString("profit"));
                                    mProgress1.add(jsonObject2.getString("rate"));
                                    mShenyu1.add(jsonObject2.getString("surplus"));
                                    mID1.add(jsonObject2.getInteger("id"));
                                    mMax1.add(jsonObject2.getInteger("nums"));

                                }

                                mTime2.add(mTime1);
                                mDate2.add(mDate1);
                                mCanzhi2.add(mCanzhi1);
                                mPrice2.add(mPrice1);
                                mFanqian2.add(mFanqian1);
                                mProgress2.add(mProgress1);
                                mShenyu2.add(mShenyu1);
                                mMax2.add(mMax1);
                                mID2.add(mID1);

                                // The header adapter is built once over the header lists. Later
                                // loads only notify it, since it holds those same list objects.
                                if (suanliHeadAdapter == null) {
                                    suanliHeadAdapter = new SuanliHeadAdapter(getActivity(), mTitle2, mStatues2, mStatuesText2, mDay12, mHour12, mMinte12, mSecond12, mTime2, mDate2, mCanzhi2,mPrice2, mFanqian2, mProgress2, mShenyu2,mID2,mMax2);
                                    my_head_list.setAdapter(suanliHeadAdapter);

                                } else {
                                    suanliHeadAdapter.notifyDataSetChanged();
                                }

                            }else {

                                // Items after the first on a first page use the same parsing as
                                // the header branch, but they are stored in the main lists.
                                mTitle.add(jsonObject1.getString("name"));
                                mStatues.add(jsonObject1.getString("status"));
                                mStatuesText.add(jsonObject1.getString("status_text"));
                                JSONObject jsonObjectTime=JSON.parseObject(jsonObject1.getString("format_time"));
                                mDay1.add(String.valueOf(jsonObject1.getInteger("time")) );
                                mHour1.add(jsonObject1.getString("enddate"));
                                mMinte1.add(jsonObjectTime.getString("yourmin"));
                                mSecond1.add(jsonObjectTime.getString("yoursecond"));

                                JSONArray jsonArray1= JSON.parseArray(jsonObject1.getString("data"));
                                mTime1=new ArrayList<>();
                                mDate1=new ArrayList<>();
                                mCanzhi1=new ArrayList<>();
                                mFanqian1=new ArrayList<>();
                                mProgress1=new ArrayList<>();
                                mShenyu1=new ArrayList<>();
                                mID1=new ArrayList<>();
                                mPrice1=new ArrayList<>();
                                mMax1=new ArrayList<>();

                                for (int j=0;j<jsonArray1.size();j++){
                                    JSONObject jsonObject2= (JSONObject) jsonArray1.get(j);
                                    mTime1.add(jsonObject2.getString("cycle_name"));
                                    mDate1.add(jsonObject2.getString("effect_time"));
                                    mCanzhi1.add(jsonObject2.getString("residual"));
                                    mPrice1.add(jsonObject2.getString("price"));
                                    mFanqian1.add(jsonObject2.getString("profit"));
                                    mProgress1.add(jsonObject2.getString("rate"));
                                    mShenyu1.add(jsonObject2.getString("surplus"));
                                    mID1.add(jsonObject2.getInteger("id"));
                                    mMax1.add(jsonObject2.getInteger("nums"));

                                }

                                mTime.add(mTime1);
                                mDate.add(mDate1);
                                mCanzhi.add(mCanzhi1);
                                mPrice.add(mPrice1);
                                mFanqian.add(mFanqian1);
                                mProgress.add(mProgress1);
                                mShenyu.add(mShenyu1);
                                mID.add(mID1);
                                mMax.add(mMax1);
                            }

                            }else {

                                // On pages after the first, every item is appended to the main
                                // lists without clearing them.
                                mTitle.add(jsonObject1.getString("name"));
                                mStatues.add(jsonObject1.getString("status"));
                                mStatuesText.add(jsonObject1.getString("status_text"));
                                JSONObject jsonObjectTime=JSON.parseObject(jsonObject1.getString("format_time"));
                                mDay1.add(String.valueOf(jsonObject1.getInteger("time")) );
                                mHour1.add(jsonObject1.getString("enddate"));
                                mMinte1.add(jsonObjectTime.getString("yourmin"));
                                mSecond1.add(jsonObjectTime.getString("yoursecond"));

                                JSONArray jsonArray1= JSON.parseArray(jsonObject1.getString("data"));
                                mTime1=new ArrayList<>();
                                mDate1=new ArrayList<>();
                                mCanzhi1=new ArrayList<>();
                                mFanqian1=new ArrayList<>();
                                mProgress1=new ArrayList<>();
                                mShenyu1=new ArrayList<>();
                                mID1=new ArrayList<>();
                                mPrice1=new ArrayList<>();
                                mMax1=new ArrayList<>();


                                for (int j=0;j<jsonArray1.size();j++){
                                    JSONObject jsonObject2= (JSONObject) jsonArray1.get(j);
                                    mTime1.add(jsonObject2.getString("cycle_name"));
                                    mDate1.add(jsonObject2.getString("effect_time"));
                                    mCanzhi1.add(jsonObject2.getString("residual"));
                                    mPrice1.add(jsonObject2.getString("price"));
                                    mFanqian1.add(jsonObject2.getString("profit"));
                                    mProgress1.add(jsonObject2.getString("rate"));
                                    mShenyu1.add(jsonObject2.getString("surplus"));
                                    mID1.add(jsonObject2.getInteger("id"));
                                    mMax1.add(jsonObject2.getInteger("nums"));


                                }

                                mTime.add(mTime1);
                                mDate.add(mDate1);
                                mCanzhi.add(mCanzhi1);
                                mPrice.add(mPrice1);
                                mFanqian.add(mFanqian1);
                                mProgress.add(mProgress1);
                                mShenyu.add(mShenyu1);
                                mID.add(mID1);
                                mMax.add(mMax1);
                            }


                        }
                        // The main adapter is created once over the main lists, on the first
                        // successful response; after that each response only notifies it.
                        if (suanliFirstAdapter==null){
                            suanliFirstAdapter=new SuanliFirstAdapter(getActivity(),mTitle,mStatues,mStatuesText,mDay1,mHour1,mMinte1,mSecond1,mTime,mDate,mCanzhi,mPrice,mFanqian,mProgress,mShenyu,mID,mMax);
                            mylist.setAdapter(suanliFirstAdapter);
                        }else {
                            suanliFirstAdapter.notifyDataSetChanged();

                        }
                        // Ends any pull-to-refresh state, hides the dialog, and scrolls back to
                        // the top so the list is shown from its start.
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                        scoor.scrollTo(0,0);

                    }

                }
            }catch (Exception e){
                // Any exception during parsing lands here and is only printed, so the rest of the
                // update, including the dialog and refresh handling above, is skipped.
                e.printStackTrace();
            }
        }


        /**
         * Runs the superclass error handling, then shows a generic network message and hides the
         * dialog.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);


            Toast.makeText(getActivity(),"网络异常，请重新加载",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }


    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Message 1 ends the refresh state only if a refresh is in progress,
     * so sending it after a load the user did not pull does nothing.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(scoor.isRefreshing()) {
                    scoor.onRefreshComplete();
                }
            }
        }
    };


    /**
     * Starts a background thread that sleeps one second, then posts message 1 to timeHandler, and
     * repeats while isRun is true. The first tick comes one second after the start, and an
     * exception in one round is printed while the loop goes on.
     */
    private void startRun() {
        new Thread(new Runnable() {
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        timeHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    private boolean isXila = false;
    /**
     * On each tick this redraws the main list through its adapter. It then either shows the zero
     * countdown or steps the countdown fields back by one second.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                suanliFirstAdapter.notifyDataSetChanged();
                // When all four fields are zero, days shows "0". Each other value is below 10
                // here, so every ternary picks "00".
                if(mDay==0&&mHour==0&&mMin==0&&mSecond==0){
                    daysTv.setText("0");
                    hoursTv.setText((mHour )<10 ? "00" : (mHour )+"");
                    minutesTv.setText((mMin )<10 ? "00" : (mMin )+"");
                    secondsTv.setText((mSecond )<10 ? "00" : (mSecond )+"");
                }else {
                    computeTime();
                }

            }
        }
    };
    private TextView tx_name;

    /**
     * Steps the countdown back one second with borrowing: seconds below 0 become 59 and take a
     * minute, minutes below 0 become 59 and take an hour, and hours below 0 become 23 and take a
     * day. For example, 1 day 0:00:00 becomes 0 days 23:59:59. Only the fields change here, not
     * the text views.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                }
            }
        }

    }

    /**
     * Registered for two actions in onCreateView. Either one reloads the list from its first page
     * without showing the dialog.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both do the same reset as onPullDownToRefresh, then reload from offset 0.
            if(action.equals("action.suanlisucc") || action.equals("action.flag")){
                isMain=false;
                isXila=true;
                isFirst=true;
                uptime = 0;
                updatetotal=perlimit;
                isUpLoad=true;
                startPosition=0;
                getSuanli(startPosition,perlimit);

                Log.i("dddd","asdasdasd");
            }

        }
    };
    /**
     * Inside addMethodCallBack this field is shadowed by that class's own addBean, which is the
     * one the callback writes and reads.
     */
    private JSONObject addBean;

    /**
     * Pairs with the registrations in onCreateView: one unregister call removes the receiver for
     * both actions, so rebuilding the view registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
