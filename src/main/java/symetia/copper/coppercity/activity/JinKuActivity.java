/*
 * Shows a summary of three figures and a paged list of rows, fetched in pages of ten through
 * LazyRequest.requestukAes and handled by the inner MethodCallBack. A pull-down clears the row
 * lists and resets the paging counters to the first page, while a pull-up asks for the next page
 * until a reply shows that the total count has been reached. Each reply is stored in jinkuBean,
 * read back in onResponse, appended to six parallel lists and shown through one adapter. Handler
 * message 1 ends the refresh indicator. The title's right button opens JinKuMingxiActivity, and a
 * tapped row opens CityDetailActivity with that row's id.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityPaihangAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyListview;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class JinKuActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
    private TextView tx_total_count,tx_per,tx_tongpai;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * startPosition is the offset sent with the next request, uptime counts pull-ups since the
     * last reset, and updatetotal is where the requested page ends; after two pull-ups the offset
     * is 20 and updatetotal is 30.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * Only a pull-down turns this back on once a reply has turned it off.
     */
    boolean isUpLoad = true;
    private int uptime = 0;
    private int updatetotal = perlimit;
    /**
     * Parallel lists hold one entry per row at the same index; mId is not given to the adapter and
     * only feeds item clicks.
     */
    private List<String> mHeadPaht,mName,mContent,mRongyu,mLerver,mId;
    private MyListview my_jinku_list;
    CityPaihangAdapter adapter;
    /**
     * parseNetworkResponse writes this and onResponse reads it, so it always holds the most
     * recently parsed reply.
     */
    JSONObject jinkuBean;
    /**
     * Message 1 is sent after every reply and whenever a pull-up is refused; it does nothing when
     * no refresh is in progress.
     */
    public Handler mHandler=new Handler() {
        //定义一个处理消息的方法 handleMessage
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                if (pullToRefreshScrollView.isRefreshing()) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Must run before clear() or the first reply, which is why initData calls it before getJinku.
     */
    private void data() {
        mHeadPaht = new ArrayList<>();
        mName = new ArrayList<>();
        mContent = new ArrayList<>();
        mRongyu = new ArrayList<>();
        mLerver = new ArrayList<>();
        mId = new ArrayList<>();
    }
    /**
     * Empties the lists in place, so the list objects passed to the adapter stay the same.
     */
    private void clear() {
        mHeadPaht.clear();
        mName.clear();
        mContent.clear();
        mRongyu.clear();
        mLerver.clear();
        mId.clear();
    }
    @Override
    protected void initView() {
        setContentView(R.layout.layout_jinku);
        BaseTitleother.setTitle(this,true,"金库","明细");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JinKuActivity.this,JinKuMingxiActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {
        my_jinku_list = (MyListview) findViewById(R.id.my_jinku_list);
        my_jinku_list.setFocusable(false);
        tx_total_count = (TextView) findViewById(R.id.tx_total_count);
        tx_per = (TextView) findViewById(R.id.tx_per);
        tx_tongpai = (TextView) findViewById(R.id.tx_tongpai);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);
        data();
        // The first page is offset 0 with limit 10.
        getJinku(startPosition,perlimit);
        my_jinku_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JinKuActivity.this,CityDetailActivity.class);
                // The clicked position indexes mId directly, and the stored id string is parsed
                // back to an int for the extra.
                intent.putExtra("chengchi_id",Integer.parseInt(mId.get(position)));
                startActivity(intent);
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The rows are emptied and the adapter notified before the request, so the list is blank
        // while it reloads.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getJinku(startPosition,perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The third pull-up since a reset sends offset 30 and sets updatetotal to 40; uptime still
        // advances when loading is off, and only a pull-down resets it.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getJinku(startPosition, perlimit);
        } else {
            // No request is made, so the indicator has to be ended here rather than by a reply.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this,"已经没有啦",Toast.LENGTH_SHORT).show();
        }
    }

    //获取金库
    private void getJinku(int startPosition,int perPageNums){

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", perPageNums);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply is handled by MethodCallBack, which shows a loading message while the request
        // runs.
        LazyRequest.requestukAes(paramsContent, "https://api.app-host.example/api/coffers/get_info", false, new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz)
        {
            super(activity, clazz,"正在加载....");
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // An empty body returns null and leaves jinkuBean as it was; any parse error is
                // swallowed before the parent parses the response.
                String str = response.body().string();
                if (TextUtils.isEmpty(str))
                    return null;

                jinkuBean = JSON.parseObject(str);
            }catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            try {
                // Only replies whose is_encrypt is false are handled, and their body field is a
                // JSON string that is parsed a second time.
                boolean is_encrypt = jinkuBean.getBoolean("is_encrypt");
                if (!is_encrypt) {
                    JSONObject jsonObjectbody = JSON.parseObject(jinkuBean.getString("body"));

                    if (!jsonObjectbody.getBoolean("success")) {
                        Toast.makeText(JinKuActivity.this,jsonObjectbody.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                       JSONObject jsData = JSON.parseObject(jsonObjectbody.getString("data"));


                        // total_counts comes from the body object, not from data.
                        int pertotal= jsonObjectbody.getInteger("total_counts");

                        // With total_counts 20, the pull-up that requests offset 10 sets
                        // updatetotal to 20, so its response turns further loading off.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        JSONObject jsonObjectInfo= JSON.parseObject(jsData.getString("info"));
                        // An empty info object shows zeros in all three summary fields.
                        if(jsonObjectInfo.isEmpty()){
                            tx_total_count.setText("0");
                            tx_per.setText("0%");
                            tx_tongpai.setText("0");
                        }else{
                            tx_total_count.setText(jsonObjectInfo.getString("tongban"));
                            tx_per.setText(jsonObjectInfo.getString("occupies") + "%");
                            tx_tongpai.setText(jsonObjectInfo.getString("predict"));
                        }

                        JSONArray jsonlist = JSON.parseArray(jsData.getString("list"));

                        // Each element adds one entry to all six lists; level and id are stored as
                        // strings.
                        for(int j=0;j< jsonlist.size();j++){
                            JSONObject jsonList = (JSONObject) jsonlist.get(j);

                            mHeadPaht.add(jsonList.getString("logo"));
                            mName.add(jsonList.getString("name"));
                            mContent.add(jsonList.getString("info"));
                            mRongyu.add(jsonList.getString("glory"));
                            mLerver.add(String.valueOf(jsonList.getInteger("level")));
                            mId.add(String.valueOf(jsonList.getInteger("id")));
                        }
                        Log.i("hyjukik",""+String.valueOf(mName));
                        // The adapter is created on the first successful reply and is only
                        // notified after that.
                        if(adapter ==null ){
                            adapter = new CityPaihangAdapter(JinKuActivity.this, mHeadPaht,mName,mContent,mRongyu,mLerver);

                            my_jinku_list.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is outside the try, so the indicator also ends when parsing throws or success
            // is false.
            mHandler.sendEmptyMessage(1);
        }
    }
}
