/*
 * Shows the current city owner's avatar, name and bronze count at the top, with a pull-to-refresh
 * list of rows below it that can each be appointed or dismissed as a 城辅. initData binds the views,
 * allocates the row lists and asks for the owner data. Only when that reply succeeds is the first
 * list page requested, so the header always loads before the rows. Each network callback stores
 * its parsed reply in a shared JSONObject field inside parseNetworkResponse, and onResponse then
 * reads that field. Rows are held as seven parallel string lists, one index per row, which the
 * adapter reads by reference. An appoint or dismiss tap remembers its row in ren_position, and on
 * success the callback flips that row's button state in mJudge.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.MyListview;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 任命城辅页
 */
public class ApointActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private ImageView cheng_head,img_zanwu;//城主头像,暂无图标
    private TextView cheng_name,cheng_tongpai;//城主名字，城主铜牌
    private MyListview pull_apoint;//城辅列表
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Offset sent as "offset" to the list API; it is always a multiple of perlimit, e.g. 0, 10,
     * 20.
     */
    private int startPosition=0;//城辅请求开始地址
    private int perlimit=10;//数据请求条数
    /**
     * Cleared once a reply shows the server has no rows beyond updatetotal; while false, pulling
     * up sends no request.
     */
    boolean isUpLoad=true;  //是否货在下一页
    /**
     * Number of pages fetched after the first; it is reset to 0 by pull down.
     */
    private int uptime=0;   //上拉次数
    /**
     * Number of rows that will be loaded once the current page arrives, (uptime+1)*perlimit; it is
     * compared with the server's total_counts to decide whether more pages exist.
     */
    private int updatetotal=perlimit;
    //数据集合模块
    private List<String> mSort;
    private List<String>mHeadPaht;
    private List<String>mName;
    private List<String>mLerver;
    private List<String>mCurentTong;
    private List<String>mJudge;
    private List<String>mId;
    //请求返回Json实体类
    JSONObject apiontBean,chengBean,renBean,cheBean;
    /**
     * Stays null until the first page that has at least one row arrives.
     */
    ApointAdapter apointAdapter;
    @Override
    protected void initView() {
        setContentView(R.layout.layout_apoint);
        BaseTitleother.setTitle(this, true, "任命", "");
    }
    @Override
    void initData() {
        cheng_head=(ImageView)findViewById(R.id.cheng_head);
        cheng_name=(TextView)findViewById(R.id.cheng_name);
        cheng_tongpai=(TextView)findViewById(R.id.cheng_tongpai);
        pull_apoint=(MyListview)findViewById(R.id.pull_apoint);
        img_zanwu=(ImageView)findViewById(R.id.img_zanwu);

        pullToRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);
        // The lists must exist before any reply can append to them or before a pull down clears
        // them.
        Data();
        // The first list page is requested from this call's callback, not here.
        getChenZhuInfo();//城主数据接口调用
    }
    //数据集合初始化
    private void Data(){
        mSort=new ArrayList<>();
        mHeadPaht=new ArrayList<>();
        mName=new ArrayList<>();
        mLerver=new ArrayList<>();
        mCurentTong=new ArrayList<>();
        mJudge=new ArrayList<>();
        mId=new ArrayList<>();
    }
    /*
    清楚数据
     */
    private void clear(){
        mSort.clear();
        mHeadPaht.clear();
        mName.clear();
        mLerver.clear();
        mCurentTong.clear();
        mJudge.clear();
        mId.clear();
    }
    /**
     * 城辅数据列表信息
     */
    private void getApiont(int start, int pertotal){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset",start);
            paramsContent.put("limit",pertotal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/appoint_list",false,
                new getMethodCallBack<>(this,RequestInfo.class),this);
    }
    /**
     * 城主数据接口
     */
    private void getChenZhuInfo(){
        // The owner request sends an empty parameter object.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/get_manage",false,
                new MethodCallBack<>(RequestInfo.class),this);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Puts the paging state back to its initial values, the same as before the first load, so
        // the reload starts at offset 0.
        uptime=0;
        updatetotal=perlimit;
        isUpLoad=true;
        startPosition=0;
        clear();
        // The adapter is notified right after clearing so the list shows empty until the reply
        // arrives; it is null if no non-empty page has loaded yet.
        if (apointAdapter != null) {
            apointAdapter.notifyDataSetChanged();
        }
        getApiont(startPosition,perlimit);//城辅列表数据请求
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: on the second pull up, uptime becomes 2, startPosition 20 and updatetotal 30.
        uptime+=1;
        startPosition=uptime*perlimit;
        updatetotal=(uptime+1)*perlimit;
        if (isUpLoad){
            getApiont(startPosition,perlimit);//城辅列表数据请求
        }else {
            // No request is sent, so no callback would end the pull indicator; message 1 ends it
            // here.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(ApointActivity.this,"已经没有啦",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Message 1 ends the pull indicator if one is showing; any other message is ignored. Created
     * with the no-argument constructor, it runs on the looper of the thread that builds the
     * activity.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pullToRefreshScrollView.isRefreshing()){
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    break;
            }
        };
    };
    //城主回调类
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            // Only an unencrypted envelope is handled; when is_encrypt is true the reply is
            // ignored.
            Boolean is_encrypt = chengBean.getBoolean("is_encrypt");
            if (is_encrypt == false) {
                try {
                    // The envelope's "body" is itself a JSON string, so it is parsed a second
                    // time, and its "data" a third time.
                    JSONObject jsonObject=JSON.parseObject(chengBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success==false) {
                        Toast.makeText(ApointActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObj = JSON.parseObject(jsonObject.getString("data"));//城主对象
                        ImageManager.getInstance().loadCircleImage(ApointActivity.this,jsonObj.getString("logo"),cheng_head);
                        cheng_name.setText(jsonObj.getString("nickname"));
                        cheng_tongpai.setText(jsonObj.getString("tongpai"));
                        // The list request is chained here, so on first open it runs with offset 0
                        // and limit 10.
                        getApiont(startPosition,perlimit);//城辅列表数据请求
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonData = response.body().string();
                if (!TextUtils.isEmpty(jsonData)) {
                    chengBean = JSON.parseObject(jsonData);
                } else {
                    return null;
                }
            } catch (Exception e) {}
            return super.parseNetworkResponse(response);
        }
    }
    //城辅列表接口回调类
    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> type) {
            super(activity, type,"正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            Boolean is_encrypt = apiontBean.getBoolean("is_encrypt");
            try {
                if (is_encrypt == false) {
                    JSONObject jsonObject=JSON.parseObject(apiontBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success==false) {
                        // Error code "05" goes to TuiChuUtils.sendTuchu() in place of the server
                        // message toast.
                        if(jsonObject.getString("error_code").equals("05")){
                            new TuiChuUtils(ApointActivity.this).sendTuchu();
                        }else{
                            Toast.makeText(ApointActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONArray jsonArr=JSON.parseArray(jsonObject.getString("data"));
                        int pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        // Example with total_counts 25 and perlimit 10: pages with updatetotal 10
                        // and 20 keep isUpLoad true. The page at updatetotal 30 sets it false, so
                        // the next pull up only shows the toast.
                        if(updatetotal>pertotal||updatetotal==pertotal){
                            isUpLoad=false;
                        }
                        if (jsonArr.size()>0){
                            img_zanwu.setVisibility(View.GONE);
                            pull_apoint.setVisibility(View.VISIBLE);
                            for (int i=0;i<jsonArr.size();i++){
                                JSONObject apiontObj= (JSONObject) jsonArr.get(i);
                                // Integer fields are stored as strings, and the adapter compares
                                // them with "0", "1" and "2". Each field is appended in the same
                                // order for every row so the indices stay aligned.
                                mId.add(String.valueOf(apiontObj.getInteger("id")));
                                mSort.add(String.valueOf(apiontObj.getInteger("num")));
                                mHeadPaht.add(apiontObj.getString("avatar"));
                                mName.add(apiontObj.getString("nickname"));
                                mLerver.add(String.valueOf(apiontObj.getInteger("type")));
                                mCurentTong.add(apiontObj.getString("tongpai"));
                                mJudge.add(String.valueOf(apiontObj.getInteger("btn_open")));
                            }
                            // Later pages only need a notify, because the adapter already holds
                            // these same lists.
                            if (apointAdapter==null){
                                apointAdapter=new ApointAdapter(ApointActivity.this,mSort,mHeadPaht,mName,mLerver,mCurentTong,mJudge);
                                pull_apoint.setAdapter(apointAdapter);
                            }else{
                                apointAdapter.notifyDataSetChanged();
                            }
                        }else if (mSort.isEmpty()){
                            // A response with zero rows and nothing loaded swaps in the empty icon
                            // and hides the list.
                            img_zanwu.setVisibility(View.VISIBLE);
                            pull_apoint.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                // A bad total_counts or a malformed row lands here, and the pull indicator is
                // still ended below.
                e.printStackTrace();
            }
            // Ends the pull indicator whatever the response held.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonData = response.body().string();
                if (!TextUtils.isEmpty(jsonData)) {
                    apiontBean = JSON.parseObject(jsonData);
                } else {
                    return null;
                }
            } catch (Exception e) {}
            return super.parseNetworkResponse(response);
        }
    }
    //城辅适配器
    public class ApointAdapter extends BaseAdapter{
        private List<String> mSort;
        private List<String>mHeadPaht;
        private List<String>mName;
        private List<String>mLerver;
        private List<String>mCurentTong;
        private List<String>mJudge;

        private Context mContext;
        public ApointAdapter( Context context,List<String> mSort,List<String>mHeadPaht,List<String>mName,
                              List<String>mLerver,List<String>mCurentTong,List<String>mJudge){
            this.mContext=context;
            this.mSort=mSort;
            this.mHeadPaht=mHeadPaht;
            this.mName=mName;
            this.mLerver=mLerver;
            this.mCurentTong=mCurentTong;
            this.mJudge=mJudge;
        }
        @Override
        public int getCount() {
            return  mSort.size();
        }

        @Override
        public Object getItem(int i) {
            return mSort.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.apoint_item, null);
                viewHolder.tx_paiming=(TextView)view.findViewById(R.id.tx_paiming);//排名
                viewHolder.img_list_head=(ImageView) view.findViewById(R.id.img_list_head);//头像
                viewHolder.tx_name=(TextView)view.findViewById(R.id.tx_name);//用户名
                viewHolder.img_lever1=(ImageView)view.findViewById(R.id.img_lever1);//一级等级
                viewHolder.img_lever2=(ImageView)view.findViewById(R.id.img_lever2);//二级等级
                viewHolder.img_lever3=(ImageView)view.findViewById(R.id.img_lever3);//三级等级
                viewHolder.tx_tongpai_num=(TextView)view.findViewById(R.id.tx_tongpai_num);//铜牌数量
                viewHolder.tx_btn=(TextView)view.findViewById(R.id.tx_btn);//任免按钮
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            //数据绑定
            viewHolder.tx_paiming.setText(mSort.get(i));
            ImageManager.getInstance().loadCircleImage(mContext,mHeadPaht.get(i),viewHolder.img_list_head);
            viewHolder.tx_name.setText(mName.get(i));
            // Level "1" shows img_lever1, "2" shows img_lever2 and "0" shows img_lever3.
            if (mLerver.get(i).equals("1")){
                viewHolder.img_lever1.setVisibility(View.VISIBLE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else if (mLerver.get(i).equals("2")){
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.VISIBLE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else if (mLerver.get(i).equals("0")){
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.VISIBLE);
            }
            viewHolder.tx_tongpai_num.setText(mCurentTong.get(i));
            // btn_open "0" hides the button, "1" shows it as appoint and "2" shows it as dismiss.
            if(mJudge.get(i).equals("0")){
                viewHolder.tx_btn.setVisibility(View.GONE);
            }else if (mJudge.get(i).equals("1")){
                viewHolder.tx_btn.setVisibility(View.VISIBLE);
                viewHolder.tx_btn.setText("任命城辅");
            }else if (mJudge.get(i).equals("2")){
                viewHolder.tx_btn.setVisibility(View.VISIBLE);
                viewHolder.tx_btn.setText("撤销城辅");
            }
            Log.i("frgthy",""+mJudge);
            // The tapped row is saved in ren_position for the callback. "1" sends an appoint
            // request; any other value sends a dismiss request, with the row's id taken from the
            // activity's mId.
            viewHolder.tx_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ren_position=i;
                    if (mJudge.get(i).equals("1")){
                        renMing(mId.get(i));
                    }else{
                        checiaoMing(mId.get(i));
                    }
                }
            });
            return view;
        }
        /**
         * Holds one row's views so getView skips findViewById for recycled rows.
         */
        public class ViewHolder {
            TextView tx_paiming,tx_name,tx_tongpai_num,tx_btn;
            ImageView img_list_head,img_lever1,img_lever2,img_lever3;
        }
    }
    /*
    任命城辅
     */
    private  void  renMing(String user_id){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/appoint",false,
                new renhodCallBack<>(this,RequestInfo.class),this);
    }
    //回调类
    public class renhodCallBack<T> extends DialogCallback<T> {

        public renhodCallBack(Activity activity, Class<T> type) {
            super(activity, type,"正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            Boolean is_encrypt = renBean.getBoolean("is_encrypt");
            if (is_encrypt == false) {
                try {
                    JSONObject jsonObject=JSON.parseObject(renBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success==false) {
                        if(jsonObject.getString("error_code").equals("05")){
                            new TuiChuUtils(ApointActivity.this).sendTuchu();
                        }else{
                            Toast.makeText(ApointActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mJudge.remove(ren_position);
                        // Removing and re-adding at the same index keeps the list length and row
                        // order unchanged.
                        mJudge.add(ren_position,"2");
                        apointAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonData = response.body().string();
                if (!TextUtils.isEmpty(jsonData)) {
                    renBean = JSON.parseObject(jsonData);
                } else {
                    return null;
                }
            } catch (Exception e) {}
            return super.parseNetworkResponse(response);
        }
    }
    /*
   取消城辅
    */
    private  void  checiaoMing(String user_id){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/dismiss",false,
                new chexiaoCallBack<>(this,RequestInfo.class),this);
    }
    //取消回调类
    public class chexiaoCallBack<T> extends DialogCallback<T> {

        public chexiaoCallBack(Activity activity, Class<T> type) {
            super(activity, type,"正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            Boolean is_encrypt = cheBean.getBoolean("is_encrypt");
            if (is_encrypt == false) {
                try {
                    JSONObject jsonObject=JSON.parseObject(cheBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success==false) {
                        if(jsonObject.getString("error_code").equals("05")){
                            new TuiChuUtils(ApointActivity.this).sendTuchu();
                        }else{
                            Toast.makeText(ApointActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mJudge.remove(ren_position);
                        mJudge.add(ren_position,"1");
                        apointAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonData = response.body().string();
                if (!TextUtils.isEmpty(jsonData)) {
                    cheBean = JSON.parseObject(jsonData);
                } else {
                    return null;
                }
            } catch (Exception e) {}
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Holds -1 until a row is tapped. Only the most recent tap is remembered, and both the appoint
     * and dismiss callbacks write to that row.
     */
    private int ren_position = -1;
}
