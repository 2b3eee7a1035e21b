/*
 * Shows a city's bank summary and a paged list of earnings or dividend records, and the two tabs
 * choose which list. getHead fetches the summary once into headBean and fills three text views.
 * getFenhong fetches one page, and its callback appends create_time and amount to mTime and mNum,
 * which a single GoodAdapter shows. The paging state (startPosition, uptime, updatetotal,
 * isUpLoad) is reset together on pull-down and on a tab switch, and moves forward on pull-up.
 * fenRequestId tags each page request, so a reply to an older request, such as one from the tab
 * just left, is ignored. Handler message 1 stops the refresh spinner once a page has been handled.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.GoodAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 我的金库
 */
public class MoneyCityActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {

    private TextView tx_title_shouyi,tx_title_fenhong;
    private View line1,line2;
    private TextView tx_total_count,tx_tongpai,tx_per;

    private List<String> mTime;
    private List<String> mNum;
    GoodAdapter adapter;
    /**
     * Read from the starting intent, or -1 when the extra is missing. It is sent unchanged with
     * every request.
     */
    int chengchi_id;
    /**
     * Increased by each getFenhong call. A page callback keeps the value that was current when it
     * was created and acts only if it still matches.
     */
    private int fenRequestId = 0;
    /**
     * Offset of the latest page request, equal to uptime * perlimit.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    /**
     * "0" selects the earnings endpoint and "1" the dividend endpoint in getFenhong.
     */
    String flag = "0";
    /**
     * Number of pull-ups since the last reset, which is the page index of the latest request.
     */
    private int uptime = 0;
    private int pertotal = 0;
    /**
     * Set to false once updatetotal reaches total_counts. After that a pull-up only stops the
     * spinner and shows a toast.
     */
    boolean isUpLoad = true;
    /**
     * Row count the list would reach once the latest page arrives, (uptime + 1) * perlimit. It is
     * compared with total_counts to decide whether more pages exist.
     */
    private int updatetotal = perlimit;
    PullToRefreshListView my_jinku_list;

    /**
     * headBean holds the summary reply and fenBean the page reply accepted last.
     */
    JSONObject headBean,fenBean;
    /**
     * Message 1 stops the pull-to-refresh spinner. It is sent after each page reply and when there is
     * nothing more to load.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The check means a reply that comes when no refresh is in progress, such as
                    // the first page, changes nothing here.
                    if (my_jinku_list.isRefreshing()) {
                        my_jinku_list.onRefreshComplete();
                    }
                    break;
            }
        };
    };
    @Override
    protected void initView() {
        setContentView(R.layout.money_city);
        BaseTitleother.setTitle(this,true,"钱庄","说明");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(MoneyCityActivity.this,MoneyCityExplanActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {
        chengchi_id = getIntent().getIntExtra("chengchi_id",-1);
        tx_title_shouyi = (TextView) findViewById(R.id.tx_title_shouyi);
        tx_title_fenhong = (TextView) findViewById(R.id.tx_title_fenhong);
        line1 =findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        tx_total_count = (TextView) findViewById(R.id.tx_total_count);
        tx_tongpai = (TextView) findViewById(R.id.tx_tongpai);
        tx_per = (TextView) findViewById(R.id.tx_per);

        tx_title_shouyi.setOnClickListener(this);
        tx_title_fenhong.setOnClickListener(this);
        my_jinku_list = (PullToRefreshListView) findViewById(R.id.my_jinku_list);
        my_jinku_list.setOnRefreshListener(this);
        // The lists must exist before the first page reply appends to them.
        setData();
        getHead();
        getFenhong(startPosition,perlimit);
    }
    private void setData(){
        mTime=new ArrayList<String>();
        mNum=new ArrayList<String>();
    }
    /**
     * Notifying right after clearing makes the view drop the old rows at once instead of waiting
     * for the next page.
     */
    private void clear(){
        mTime.clear();
        mNum.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Both tabs do the same reset as a pull-down and then request offset 0. flag is set first
     * because getFenhong reads it to pick the endpoint.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tx_title_shouyi:
                flag = "0";
                clear();
                startPosition = 0;
                updatetotal = perlimit ;
                uptime = 0;
                isUpLoad = true;
                clear();
                getFenhong(startPosition,perlimit);
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.login_color));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.black));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                break;
            case R.id.tx_title_fenhong:
                flag = "1";
                clear();
                startPosition = 0;
                updatetotal = perlimit ;
                uptime = 0;
                isUpLoad = true;
                clear();
                getFenhong(startPosition,perlimit);
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.black));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.login_color));
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void getHead() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The summary is requested for the same city as the page list.
            paramsContent.put("chengchi_id",chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/bank/get_info", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        clear();
        startPosition = 0;
        updatetotal = perlimit ;
        uptime = 0;
        isUpLoad = true;
        getFenhong(startPosition,perlimit);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example with total_counts 25: pull-ups request offsets 10 and 20, with updatetotal 20
        // and 30, so the reply to offset 20 ends paging.
        uptime++;
        // uptime moves forward even when no request is sent, and each reset sets it back to 0.
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit ;
        if (isUpLoad) {
            getFenhong(startPosition,perlimit);
        } else {
            // No reply will come, so the spinner is stopped here.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }
    private void getFenhong(int offset, int limit) {
        // Increased before the callback is built, so that callback's requestId field captures this
        // request's number.
        fenRequestId++;
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id",chengchi_id);
            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same offset and limit go to either endpoint, and only the URL differs by tab.
        if (flag.equals("0")){
            LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/bank/earnings", false, new fenMethodCallBack<RequestInfo>(RequestInfo.class),MoneyCityActivity.this);
        }else {
            LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/bank/dividend", false, new fenMethodCallBack<RequestInfo>(RequestInfo.class), MoneyCityActivity.this);
        }
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> cls) {
            super(cls);
        }
        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // Fields are read only from an unencrypted reply. An encrypted reply fills nothing.
            if(!headBean.getBoolean("is_encrypt"))
            {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(headBean.getString("body"));
                    boolean succes = jsonObject.getBoolean("success");
                    if (!succes) {
                        Toast.makeText(MoneyCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        tx_total_count.setText(jsonObject1.getString("tongban"));
                        tx_tongpai.setText(jsonObject1.getString("predict"));
                        // occupies is shown as a percentage by appending "%".
                        tx_per.setText(jsonObject1.getString("occupies")+"%");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                // If reading or parsing throws, the exception is swallowed and headBean keeps its
                // previous value.
                String value = response.body().string();
                if(!TextUtils.isEmpty(value))
                {
                    headBean = JSON.parseObject(String.valueOf(value));
                }
                else
                {
                    return null;
                }
            }catch (Exception e){
            }
            return super.parseNetworkResponse(response);
        }
    }
    public class fenMethodCallBack<T> extends JsonCallback<T> {
        /**
         * Field initializers run when the callback is constructed, which is right after getFenhong
         * increases fenRequestId.
         */
        private final int requestId = fenRequestId;
        /**
         * Each callback keeps its own copy of the reply, so overlapping page requests cannot
         * overwrite each other before the id check.
         */
        private JSONObject bean;
        public fenMethodCallBack(Class<T> cls) {
            super(cls);
        }
        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // A newer getFenhong call has been made since this one. Dropping the reply keeps rows
            // of an old tab or offset out of the lists.
            if (requestId != fenRequestId) {
                return;
            }
            // With an empty body there is nothing to add, but the spinner still has to stop.
            if (bean == null) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            fenBean = bean;

            if(!fenBean.getBoolean("is_encrypt"))
            {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(fenBean.getString("body"));
                    boolean succes = jsonObject.getBoolean("success");
                    if (!succes) {
                        Toast.makeText(MoneyCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-numeric total_counts throws and is caught below. In that case no
                        // rows are added and message 1 is still sent.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        // Example with total_counts 10: the first page has updatetotal 10, so
                        // isUpLoad becomes false and the next pull-up sends no request.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // Rows are appended after those already shown, so together the pages build
                        // one growing list.
                        for (int i =0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            mTime.add(jsonObject1.getString("create_time"));
                            mNum.add(jsonObject1.getString("amount"));
                        }
                        // The adapter is created only once. Later pages and tab switches change
                        // the lists it already holds and tell it so.
                        if (adapter==null) {
                            adapter = new GoodAdapter(MoneyCityActivity.this, mTime, mNum);
                            my_jinku_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent for every accepted reply, including failed and encrypted ones.
            mHandler.sendEmptyMessage(1);
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                // If reading or parsing throws, bean stays null and onResponse only stops the
                // spinner.
                String value = response.body().string();
                if(!TextUtils.isEmpty(value))
                {
                    bean = JSON.parseObject(String.valueOf(value));
                }
                else
                {
                    return null;
                }
            }catch (Exception e){
            }
            return super.parseNetworkResponse(response);
        }
    }

}
