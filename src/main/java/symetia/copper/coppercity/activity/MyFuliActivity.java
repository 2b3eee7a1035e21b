/*
 * Shows the user's fuli entries as a paged pull-to-refresh list. Each row has a company logo,
 * name, description and up to five series names, and a tap opens FuliDetailsActivity with the
 * entry's id and name. getMyFuli sends offset and limit through LazyRequest.requestukAes.
 * getMethodCallBack keeps the raw envelope in cardBean during parseNetworkResponse, then
 * onResponse appends the page to five parallel lists that FuliAdapter reads directly. Pull-down
 * clears the lists and resets paging, while pull-up advances the offset until total_counts is
 * reached. Unencrypted replies and caught errors post message 1 to mHandler to end the refresh
 * animation.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class MyFuliActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{

    /**
     * The pull-to-refresh list; its item clicks, refresh callbacks and adapter are all wired in
     * this activity.
     */
    private PullToRefreshListView pull_my_fuli;
    /**
     * Created on the first non-empty page and reused afterwards; it stays null until then.
     */
    FuliAdapter adapter;
    /**
     * Parallel lists: index i in Head, Name, Jianjie, Id and Xilie describes the same entry. They
     * stay null until setData runs.
     */
    private List<String> Head,Name,Jianjie;
    private List<Integer> Id;
    /**
     * A scratch list rebuilt for each entry in onResponse, so every element of Xilie is a separate
     * list of that entry's series names.
     */
    private List<String> Xilie1;
    private List<List<String>> Xilie;
    /**
     * Holds the raw response envelope stored by parseNetworkResponse; onResponse reads is_encrypt
     * and body from it.
     */
    private JSONObject cardBean;

    /** 加载起始位置 **/
    private int startPosition=0;
    /** 每页加载数量 **/
    private int perlimit=10;
    /** 上拉加载次数 **/
    private int uptime=0;
    /** 数据总条数 **/
    private int pertotal=0;
    /** 是否要上拉 **/
    boolean isUpLoad=true;
    //最初分页数
    private int updatetotal=perlimit;

    /**
     * An empty-state view, shown instead of the list when the first page comes back with no
     * entries.
     */
    private RelativeLayout rell_zanwu;

    /**
     * Allocates the lists. It must run before clear, the first reply or the adapter touches them,
     * which is why initData calls it before getMyFuli.
     */
    private void setData() {
        Head = new ArrayList<>();
        Name = new ArrayList<>();
        Jianjie = new ArrayList<>();
        Xilie = new ArrayList<>();
        Id = new ArrayList<>();
    }

    /**
     * Empties the lists in place rather than replacing them, so an existing FuliAdapter keeps
     * pointing at the same list objects.
     */
    private void clear(){
        Head.clear();
        Name.clear();
        Jianjie.clear();
        Xilie.clear();
        Id.clear();
    }
    /**
     * Message 1 ends the pull-to-refresh animation if one is running. It is sent after a reply is
     * handled, after a caught error, and when a pull-up finds nothing left.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pull_my_fuli.isRefreshing()) {
                        pull_my_fuli.onRefreshComplete();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void initView() {
        setContentView(R.layout.my_fuli);
        BaseTitleother.setTitle(this,true,"我的福利","");
    }

    @Override
    void initData() {
        pull_my_fuli = (PullToRefreshListView) findViewById(R.id.pull_my_fuli);
        pull_my_fuli.setOnRefreshListener(this);
        rell_zanwu = (RelativeLayout) findViewById(R.id.rell_zanwu);
        setData();
        // The first page uses offset 0 and limit 10, from the field initial values.
        getMyFuli(startPosition, perlimit);
        pull_my_fuli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(MyFuliActivity.this, FuliDetailsActivity.class);
                // Positions here are one ahead of list indexes, so position 1 reads index 0. The
                // id goes out as a Serializable Integer extra.
                intent.putExtra("id",(Serializable) Id.get(i-1));
                intent.putExtra("name",Name.get(i-1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The lists are cleared and the adapter notified before the request, so old rows disappear
        // at once. All paging state then returns to its first-load values; this is the only place
        // isUpLoad becomes true again.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getMyFuli(startPosition,perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // After the n-th pull-up, the offset is n * perlimit and updatetotal (n + 1) * perlimit;
        // e.g. the third pull-up asks for offset 30, limit 10. uptime still advances when no
        // request is sent, and only pull-down resets it.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if(isUpLoad){
            getMyFuli(startPosition, perlimit);
        }else {
            // No request is made in this branch, so the refresh is ended directly through the
            // handler.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(MyFuliActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * start is sent as offset and time as limit; both are written into a fresh JSON object each
     * call.
     */
    private void getMyFuli(int start,int time) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
                try {
                    paramsContent.put("offset", start);
                    paramsContent.put("limit", time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/user/fuli", false, new getMethodCallBack(RequestInfo.class), this);
    }

    class FuliAdapter extends BaseAdapter {

        private List<String> mHead,mName,mJianjie;
        private List<List<String>> mXilie;
        /**
         * Keeps references to the activity's lists, not copies, so rows appended in onResponse
         * appear after notifyDataSetChanged.
         */
        public FuliAdapter(List<String> Head, List<String> Name, List<String> Jianjie, List<List<String>> Xilie) {
            this.mHead = Head;
            this.mName = Name;
            this.mJianjie = Jianjie;
            this.mXilie = Xilie;
        }

        @Override
        public int getCount() {
            // The row count follows mHead; the other lists are appended in step with it in
            // onResponse.
            return mHead.size();
        }

        @Override
        public Object getItem(int i) {
            return mHead.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row view is inflated only when no recycled one is passed in. All eight child views
            // are cached in a ViewHolder tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MyFuliActivity.this).inflate(R.layout.my_fuli_item, null);
                holder.my_fuli_head = (ImageView) view.findViewById(R.id.my_fuli_head);
                holder.my_fuli_name = (TextView) view.findViewById(R.id.my_fuli_name);
                holder.tx_com_xilie = (TextView) view.findViewById(R.id.tx_com_xilie);
                holder.tx_com_xilie_01 = (TextView) view.findViewById(R.id.tx_com_xilie_01);
                holder.tx_com_xilie_02 = (TextView) view.findViewById(R.id.tx_com_xilie_02);
                holder.tx_com_xilie_03 = (TextView) view.findViewById(R.id.tx_com_xilie_03);
                holder.tx_com_xilie_04 = (TextView) view.findViewById(R.id.tx_com_xilie_04);
                holder.tx_com_jianjie = (TextView) view.findViewById(R.id.tx_com_jianjie);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            ImageManager.getInstance().loadUrlImage(MyFuliActivity.this, mHead.get(i), holder.my_fuli_head);
            holder.my_fuli_name.setText(mName.get(i));
            holder.tx_com_jianjie.setText(mJianjie.get(i));

            // Up to five series names are shown. With zero, all labels are hidden; with more than
            // five, only the first five are shown.
            if(mXilie.get(i).size()==1){
                // Each branch sets all five visibilities, because a recycled row may still show
                // labels left over from a row with more series.
                holder.tx_com_xilie.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_01.setVisibility(View.GONE);
                holder.tx_com_xilie_02.setVisibility(View.GONE);
                holder.tx_com_xilie_03.setVisibility(View.GONE);
                holder.tx_com_xilie_04.setVisibility(View.GONE);
                holder.tx_com_xilie.setText(mXilie.get(i).get(0));
            }else if(mXilie.get(i).size()==2){
                holder.tx_com_xilie.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_02.setVisibility(View.GONE);
                holder.tx_com_xilie_03.setVisibility(View.GONE);
                holder.tx_com_xilie_04.setVisibility(View.GONE);
                holder.tx_com_xilie.setText(mXilie.get(i).get(0));
                holder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
            }else if(mXilie.get(i).size()==3){
                holder.tx_com_xilie.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_03.setVisibility(View.GONE);
                holder.tx_com_xilie_04.setVisibility(View.GONE);
                holder.tx_com_xilie.setText(mXilie.get(i).get(0));
                holder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                holder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
            }else if(mXilie.get(i).size()==4){
                holder.tx_com_xilie.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_03.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_04.setVisibility(View.GONE);
                holder.tx_com_xilie.setText(mXilie.get(i).get(0));
                holder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                holder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
                holder.tx_com_xilie_03.setText(mXilie.get(i).get(3));
            }else if(mXilie.get(i).size()>=5){
                holder.tx_com_xilie.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_03.setVisibility(View.VISIBLE);
                holder.tx_com_xilie_04.setVisibility(View.VISIBLE);
                holder.tx_com_xilie.setText(mXilie.get(i).get(0));
                holder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                holder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
                holder.tx_com_xilie_03.setText(mXilie.get(i).get(3));
                holder.tx_com_xilie_04.setText(mXilie.get(i).get(4));
            }else{
                holder.tx_com_xilie.setVisibility(View.GONE);
                holder.tx_com_xilie_01.setVisibility(View.GONE);
                holder.tx_com_xilie_02.setVisibility(View.GONE);
                holder.tx_com_xilie_03.setVisibility(View.GONE);
                holder.tx_com_xilie_04.setVisibility(View.GONE);
            }
            return view;
        }
        public class ViewHolder {
            ImageView my_fuli_head;
            TextView my_fuli_name,tx_com_xilie, tx_com_xilie_01,tx_com_xilie_02,tx_com_xilie_03,tx_com_xilie_04,tx_com_jianjie;
        }
    }

    public class getMethodCallBack<T> extends JsonCallback<T> {

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                boolean isEncrypt = cardBean.getBoolean("is_encrypt");
                if(!isEncrypt) {
                    JSONObject body = JSON.parseObject(cardBean.getString("body"));
                    if (!body.getBoolean("success")) {
                        String errcode = body.getString("error_code");
                        // An error_code of "05" hands off to TuiChuUtils.sendTuchu; any other
                        // failure shows the server's msg as a toast.
                        if (errcode.equals("05")) {
                            new TuiChuUtils(MyFuliActivity.this).sendTuchu();
                        } else {//失败
                            Toast.makeText(MyFuliActivity.this,body.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } else {//成功
                        JSONArray array = JSON.parseArray(body.getString("data"));
                        // total_counts must be a decimal integer. Otherwise the exception jumps to
                        // the catch below, which skips this page.
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        // Example with total_counts 25: the first load (updatetotal 10) and the
                        // first pull-up (20) keep paging on. The second pull-up (30) turns it off.
                        if(updatetotal> pertotal||updatetotal==pertotal){
                            isUpLoad=false;
                        }
                        // A page with entries hides the empty-state view. The adapter is created
                        // on the first non-empty page, and later pages only notify it, since it
                        // reads the same lists.
                        if (array.size()>0){
                            rell_zanwu.setVisibility(View.GONE);
                            pull_my_fuli.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                Head.add(object.getString("company_logo"));
                                Name.add(object.getString("company_name"));
                                Jianjie.add(object.getString("activity_des"));
                                Id.add(object.getInteger("id"));
                                // series is read as an array of objects; only each object's name
                                // is kept, in array order.
                                JSONArray arrayserise = JSON.parseArray(object.getString("series"));
                                Xilie1 = new ArrayList<>();
                                for (int j = 0; j < arrayserise.size(); j++) {
                                    JSONObject objectserise = (JSONObject) arrayserise.get(j);
                                    Xilie1.add(objectserise.getString("name"));
                                }
                                Xilie.add(Xilie1);
                            }
                            if(adapter==null) {
                            adapter = new FuliAdapter(Head,Name,Jianjie,Xilie);
                            pull_my_fuli.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            // An empty reply shows the empty-state view only on the first page. An
                            // empty later page leaves the rows already loaded in place.
                            if(startPosition==0) {
                                rell_zanwu.setVisibility(View.VISIBLE);
                                pull_my_fuli.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Ends the refresh animation after both a success and a server-reported
                    // failure.
                    mHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                 e.printStackTrace();
                 // Missing fields, bad JSON or a null cardBean are logged here, and the refresh
                 // animation is still ended.
                 mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Reads the body text to keep the outer envelope in cardBean. An empty body returns
            // null without reaching the superclass parser, and cardBean is left null.
            cardBean = null;
            try {
                String res = response.body().string();
                if(TextUtils.isEmpty(res)){
                    return null;
                }
                // Stores the envelope for onResponse. If parsing fails, the error is swallowed and
                // cardBean keeps the null set above, which then fails inside onResponse's try.
                cardBean  = JSON.parseObject(res);
            }catch (Exception e){}
            return super.parseNetworkResponse(response);
        };

    }
}
