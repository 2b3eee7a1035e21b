/*
 * Shows the coupons the user may apply to a hashrate cycle order and, once one is tapped, asks the
 * server for the discounted price and hands it back to the calling screen. initData creates empty
 * parallel lists, then getList posts offset 0, limit 100 and the intent's cycle_id. MethodCallBack
 * keeps the raw reply in taskBean during parseNetworkResponse, and onResponse reads it to fill the
 * lists and bind MyYouhuiAdapter. A tap stores the row index in position and calls getZhekou,
 * whose zhekouMethodCallBack copies that index and later returns the discount, actual_price and
 * coupon id with result code 100 before finishing.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.MyYouhuiAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ChooseYouHuiActivity extends BaseActivity{

    private PullToRefreshListView pull_my_task;
    MyYouhuiAdapter adapter;
    /**
     * mZhekou, mZhouqi, mMust, mTime and coupon_id are parallel: entry i of each comes from the
     * i-th element of the response data array, so one index reads the same coupon from all five.
     */
    private List<String> mZhekou;
    private List<String> mZhouqi;
    private List<String> mMust;
    private List<String> mTime;
    /**
     * Holds the whole parsed reply set in MethodCallBack.parseNetworkResponse; onResponse reads it
     * afterwards instead of using its typed argument.
     */
    JSONObject taskBean;
    JSONObject zhekouBean;
    private List<Integer> coupon_id;
    /**
     * List index of the last tapped coupon, -1 before any tap; a zhekouMethodCallBack copies it
     * once, when it is constructed.
     */
    private int position=-1;
    @Override
    protected void initView() {
        setContentView(R.layout.choose_youhui);
        BaseTitleother.setTitle(this, true, "优惠券", "");
    }

    @Override
    void initData() {
        pull_my_task = (PullToRefreshListView) findViewById(R.id.pull_my_task);
        setdata();
        // Loads one fixed window of up to 100 coupons with no paging; a missing cycle_id extra is
        // sent as -1.
        getList(0,100,getIntent().getIntExtra("cycle_id",-1));
        pull_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code reads click position p as list entry p - 1, so the row reported as 1
                // maps to coupon_id entry 0. The field is set before getZhekou because the
                // callback built there copies position in its field initializer; in the other
                // order it would capture the previous tap, or -1.
                ChooseYouHuiActivity.this.position=position - 1;
                getZhekou(getIntent().getIntExtra("id",-1),getIntent().getIntExtra("amount",-1),coupon_id.get(position - 1),getIntent().getIntExtra("dindan_id",-1));

            }
        });

    }

    /**
     * Must run before any response arrives, since onResponse appends to these lists without a null
     * check.
     */
    private void setdata() {
        mZhekou = new ArrayList<>();
        mZhouqi = new ArrayList<>();
        mMust = new ArrayList<>();
        mTime = new ArrayList<>();
        coupon_id = new ArrayList<>();

    }
    private void clear(){
        mZhekou.clear();
        mZhouqi.clear();
        mMust.clear();
        mTime.clear();
        coupon_id.clear();
    }
    /**
     * 获取可选优惠券列表
     * @param startPosition
     * @param perlimit
     * @param id
     */
    private void getList(int startPosition,int perlimit,int id){
        // Builds the JSON request body; put only throws JSONException for invalid values, and then
        // the request is sent without that key.
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        try {
            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", perlimit);
            paramsContent.put("hashrate_cycle_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh MethodCallBack handles each request; its onResponse fills the coupon list.
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/chooice_coupon", false, new MethodCallBack<RequestInfo>(RequestInfo.class), ChooseYouHuiActivity.this);

    }
    /**
     * Works in two steps on the same reply: parseNetworkResponse stores the parsed body in the
     * outer taskBean, then onResponse reads taskBean, so it depends on the parse step having run
     * first.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // When the reply is flagged encrypted nothing is shown or loaded, not even a message.
            boolean booleanValue = taskBean.getBoolean("is_encrypt");
            if (!booleanValue) {
                try {
                    String jsonData = taskBean.getString("body");
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(jsonData);
                    // A reply with success false only shows the server's msg text.
                    if(!object.getBoolean("success")){
                        Toast.makeText(ChooseYouHuiActivity.this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        // data is parsed as a JSON array, and each element adds its discount,
                        // cycle_name, max_money, validity and id to the parallel lists in the same
                        // order.
                        com.alibaba.fastjson.JSONArray arrdata = JSON.parseArray(object.getString("data"));
                        if(arrdata.size()>0){
                            for (int j = 0;j<arrdata.size();j++){
                                JSONObject jsonObject = (JSONObject) arrdata.get(j);
                                String discount = jsonObject.getString("discount");
                                String cycle_name = jsonObject.getString("cycle_name");
                                String max_money = jsonObject.getString("max_money");
                                String  validity= jsonObject.getString("validity");
                                Integer id = jsonObject.getInteger("id");
                                mZhekou.add(discount);
                                mZhouqi.add(cycle_name);
                                mMust.add(max_money);
                                mTime.add(validity);
                                coupon_id.add(id);
                            }
                            // A new adapter is built and set on every successful non-empty reply,
                            // wrapping the same five lists.
                            adapter = new MyYouhuiAdapter(ChooseYouHuiActivity.this,mZhekou,mZhouqi,mMust,mTime,0);
                            pull_my_task.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else {
                            // An empty data array leaves the list untouched and shows a no-coupons
                            // toast.
                            Toast.makeText(ChooseYouHuiActivity.this,"暂无优惠券",Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body can be read only once, so it is parsed here into taskBean; an empty
                // body returns null and leaves taskBean as it was.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                taskBean = JSON.parseObject(body);

            } catch (Exception ignored) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // On a network failure the base handling runs first, then a retry prompt is shown.
            Toast.makeText(ChooseYouHuiActivity.this,"网络异常，请重新加载",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取折扣后的价格
     * @param id
     * @param amount
     * @param user_coupon_id
     * @param order_id
     */
    private void getZhekou(int id,int amount,int user_coupon_id,int order_id){
        // Sends the order id and amount from the intent extras, the tapped coupon's id, and the
        // intent's dindan_id as order_id; any missing int extra becomes -1.
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        try {
            paramsContent.put("id", id);
            paramsContent.put("amount",amount);
            paramsContent.put("user_coupon_id", user_coupon_id);
            paramsContent.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/hashrate/amount", false, new zhekouMethodCallBack<RequestInfo>(RequestInfo.class), ChooseYouHuiActivity.this);

    }
    /**
     * Each instance keeps its own parsed reply in bean, so a late reply from an earlier tap cannot
     * overwrite the one this callback reads. It also copies the reply into the outer zhekouBean.
     */
    public class zhekouMethodCallBack<T> extends JsonCallback<T> {

        /**
         * Copied from position when getZhekou creates this callback, so it still names the coupon
         * that was tapped even if position changes before the reply arrives.
         */
        private final int index = position;
        private JSONObject bean;

        public zhekouMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // An encrypted reply is ignored, leaving the screen open with no message.
            boolean booleanValue = bean.getBoolean("is_encrypt");
            if (!booleanValue) {
                try {
                    String jsonData = bean.getString("body");
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(jsonData);
                    if(!object.getBoolean("success")){
                        Toast.makeText(ChooseYouHuiActivity.this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        // The data object supplies actual_price, the price after applying the
                        // coupon.
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(object.getString("data"));
                        Intent intent = new Intent(ChooseYouHuiActivity.this,EnsureOrderActivity.class);
                        // index was taken from the item click that started this request, so it
                        // indexes the same coupon as coupon_id.
                        intent.putExtra("zhekou",mZhekou.get(index));
                        // Result code 100 carries the coupon's discount text, the server's
                        // actual_price and the coupon id back to the screen that started this one.
                        intent.putExtra("actual_price",json.getString("actual_price"));
                        intent.putExtra("coupon_id",coupon_id.get(index));
                        setResult(100,intent);
                        // Closes this screen once the result is set, so the caller receives it
                        // right away.
                        finish();
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                // Parsed here because the body stream cannot be read a second time in onResponse.
                bean = JSON.parseObject(body);
                zhekouBean = bean;

            } catch (Exception ignored) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(ChooseYouHuiActivity.this,"网络异常，请重新加载",Toast.LENGTH_SHORT).show();
        }
    }
}
