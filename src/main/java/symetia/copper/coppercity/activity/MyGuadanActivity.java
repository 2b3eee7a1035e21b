/*
 * Shows the user's own listings in one ListView with two tabs: the default tab loads rows from a
 * purchase-list request and the other tab from a sale-list request. Each response is parsed by its
 * inner callback into a set of parallel lists, one entry per row at the same index, and then a new
 * adapter is built over those lists. Row taps either toggle an expanded flag or, for rows whose
 * status is 1, open WriteJiaoyiPwActivity with the order number. A result code of 100 from that
 * screen clears and reloads whichever tab is showing.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.JiaoyiAdapter;
import symetia.copper.coppercity.adpter.JiaoyiOtherAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class MyGuadanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab labels; tx_title_shouyi selects the purchase-list tab (is_flag 0) and tx_title_fenhong
     * the sale-list tab (is_flag 1).
     */
    private TextView  tx_title_shouyi, tx_title_fenhong;
    private ListView mylist;
    /**
     * The unsuffixed lists back the first tab and the lists ending in 1 back the second; within
     * each set, index i of every list describes the same row.
     */
    private List<String> mNun,mNun1;
    private List<Integer> status,status1;
    private List<String> mTime,mTime1;
    private List<String> order_no,order_no1;
    private List<String> mPerprice,mPerprice1;
    private List<String> mTotalprice,mTotalprice1;
    private JiaoyiAdapter adapter;
    private JiaoyiOtherAdapter adapterOther;
    private List<Boolean> isclick,isclick1;
    /**
     * Positions of expanded rows, stored as decimal strings such as "2", so contains and remove
     * match by string equality rather than by index.
     */
    private List<String> OldPosition,OldPosition1;
    private List<String> OldPosition_chedan,OldPosition_chedan1;
    private List<Boolean> isclick_chedan,isclick_chedan1;

    private View line1, line2;
    private boolean isShow_chehui = false,isShow_chehui1 = false;
    /**
     * 0 while the first tab shows and 1 for the second; onActivityResult reads it to decide which
     * tab to reload.
     */
    private int is_flag=0;


    /**
     * Creates the first tab's lists; it must run before cleardata or MethodCallBack touch them, or
     * those calls hit null fields.
     */
    private void data() {
        mNun = new ArrayList<>();
        status = new ArrayList<>();
        order_no = new ArrayList<>();
        mTime = new ArrayList<>();
        mTotalprice = new ArrayList<>();
        mPerprice = new ArrayList<>();
        isclick = new ArrayList<>();
        OldPosition = new ArrayList<>();
        OldPosition_chedan = new ArrayList<>();
        isclick_chedan = new ArrayList<>();

    }

    /**
     * Creates the second tab's lists, which cleardata1 and SaleMethodCallBack rely on in the same
     * way.
     */
    private void data1() {
        mNun1 = new ArrayList<>();
        mTime1 = new ArrayList<>();
        status1 = new ArrayList<>();
        mTotalprice1 = new ArrayList<>();
        mPerprice1 = new ArrayList<>();
        isclick1 = new ArrayList<>();

        OldPosition1 = new ArrayList<>();
        OldPosition_chedan1 = new ArrayList<>();
        isclick_chedan1 = new ArrayList<>();
        order_no1 = new ArrayList<>();

    }

    /**
     * Empties every first-tab list and refreshes the current adapter so the view never indexes
     * into rows that are gone.
     */
    private void cleardata() {
        mNun.clear();
        status.clear();
        order_no.clear();
        mTime.clear();
        mTotalprice.clear();
        mPerprice.clear();
        isclick.clear();
        OldPosition.clear();
        OldPosition_chedan.clear();
        isclick_chedan.clear();
        if (adapter != null) adapter.notifyDataSetChanged();

    }
    /**
     * Same as cleardata for the second tab's lists and adapterOther.
     */
    private void cleardata1() {
        mNun1.clear();
        mTime1.clear();
        status1.clear();
        order_no1.clear();
        mTotalprice1.clear();
        mPerprice1.clear();
        isclick1.clear();
        OldPosition1.clear();
        OldPosition_chedan1.clear();
        isclick_chedan1.clear();
        if (adapterOther != null) adapterOther.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_guadan);
        BaseTitleother.setTitle( this, true, "我的挂单","");

    }

    @Override
    void initData() {
        mylist = (ListView) findViewById(R.id.mylist);
        tx_title_shouyi = (TextView) findViewById(R.id.tx_title_shouyi);
        tx_title_fenhong = (TextView) findViewById(R.id.tx_title_fenhong);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        tx_title_shouyi.setOnClickListener(this);
        tx_title_fenhong.setOnClickListener(this);

        // Both list sets are created before the first request so that either tab's callback or
        // clear method can run later.
        data();
        data1();

        setData();
    }

    private void setData() {
        // Posts an empty parameter object through LazyRequest.requestukAes to the purchase-list
        // address; the result arrives in a new MethodCallBack.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.trade-app.example/api/finance/buy_list", false, new MethodCallBack<RequestInfo>(RequestInfo.class),MyGuadanActivity.this);
    }
    private void setDataOther() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Same as setData, but against the sale-list address with a SaleMethodCallBack.
        LazyRequest.requestukAes(paramsContent, "https://www.trade-app.example/api/finance/sale_list", false, new SaleMethodCallBack<RequestInfo>(RequestInfo.class),MyGuadanActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each tab switch sets is_flag, clears that tab's lists, issues a fresh request, and swaps
        // the highlight color and underline between the two labels.
        switch (view.getId()) {
            case R.id.tx_title_shouyi:
                is_flag=0;
                // Clearing first matters because the callback appends to the lists; skipping it
                // would show every earlier row again.
                cleardata();
                setData();
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.login_color));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.black));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                break;
            case R.id.tx_title_fenhong:
                is_flag=1;
                cleardata1();
                setDataOther();
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.black));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.login_color));
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests resultCode, not requestCode, and afterwards the tab that shows (is_flag) is
        // cleared and fetched again.
        if (resultCode == 100) {
            if (is_flag == 0) {
                cleardata();
                setData();
            } else {
                cleardata1();
                setDataOther();
            }

        }

    }

    /**
     * Raw response envelope stored by parseNetworkResponse of either callback; onResponse reads
     * the callback's own copy. Both callbacks share this one field, so it holds whichever response
     * was parsed last.
     */
    JSONObject mairuBean;

    public class MethodCallBack<T> extends JsonCallback<T> {
        /**
         * Envelope parsed from this request's body; it stays null when the body was empty or
         * unparsable, and onResponse then does nothing.
         */
        private JSONObject bean;

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only an explicit false for is_encrypt passes this check; a true or missing value
            // skips the whole response.
            if (bean != null && Boolean.FALSE.equals(bean.getBoolean("is_encrypt"))) { //只处理未加密的响应
                try {
                    JSONObject jsonObject = JSON.parseObject(bean.getString("body"));
                    // A body with no success key gives null here, and unboxing it throws, which
                    // the catch below swallows, so no rows and no toast appear.
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(MyGuadanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Rows are appended to whatever is already in the lists. A missing
                        // trade_number or price gives the text "null" as the total, as for the
                        // count.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        for (int j = 0; j < jsonArray.size(); j++) {
                            final JSONObject jsonObjectData = (JSONObject) jsonArray.get(j);
                            mNun.add(String.valueOf(jsonObjectData.getInteger("trade_number"))); //个数
                            order_no.add(jsonObjectData.getString("order_no")); //挂单编号
                            status.add(jsonObjectData.getInteger("status")); //交易状态
                            mTime.add(jsonObjectData.getString("create_time_millis"));                        //日期
                            mPerprice.add(String.valueOf(jsonObjectData.getInteger("price"))); //单价
                            Integer tradeNumber = jsonObjectData.getInteger("trade_number");
                            Integer price = jsonObjectData.getInteger("price");
                            // The product is computed in int arithmetic, so trade_number 3 and
                            // price 50 give "150"; a product past the int range wraps around.
                            mTotalprice.add(tradeNumber == null || price == null ? "null" : String.valueOf(tradeNumber * price)); //总价
                            isclick.add(false);

                        }

                        // A new adapter and new listeners are built on every response, replacing
                        // whatever the ListView showed, including the other tab's adapter.
                        adapter = new JiaoyiAdapter(MyGuadanActivity.this, mNun, mTime, mTotalprice, mPerprice, isclick,status,order_no);
                        mylist.setAdapter(adapter);
                        adapter.setOnRightItemClickListener(new JiaoyiAdapter.onRightItemClickListener() {
                            @Override
                            public void onRightItemClick(View v, int position) {

                                // Toggles one row's expanded flag by replacing isclick at that
                                // index, which keeps the list size unchanged. Example: the first
                                // tap on row 2 sets isclick[2] true and records "2"; a second tap
                                // finds "2", sets it false and removes it; a tap on row 4
                                // meanwhile adds "4", so several rows can be open at once.
                                if (OldPosition.size() == 0) {
                                    isclick.remove(position);
                                    isclick.add(position, true);
                                    OldPosition.add(position + "");
                                } else {
                                    if (OldPosition.contains(position + "")) {
                                        isclick.remove(position);
                                        isclick.add(position, false);
                                        OldPosition.remove(position + "");
                                    } else {
                                        isclick.remove(position);
                                        isclick.add(position, true);
                                        OldPosition.add(position + "");
                                    }
                                }
                                // The adapter was given isclick itself, so redrawing picks up the
                                // changed flag.
                                adapter.notifyDataSetChanged();

                            }
                        });
                        adapter.onItemClickListener(new JiaoyiAdapter.onItemClickListener() {
                            @Override
                            public void onLeftItemClick(View v, int position) {
                                // Integer.valueOf(1).equals tolerates a null status, which falls
                                // to the toast branch instead of throwing.
                                if (Integer.valueOf(1).equals(status.get(position))) {  //可以撤回
                                    Intent intent = new Intent(MyGuadanActivity.this, WriteJiaoyiPwActivity.class);
                                    intent.putExtra("flag", "7");
                                    intent.putExtra("mOrderno", order_no.get(position)); //交易号

                                    // Request code 100 is passed here, but onActivityResult tests
                                    // only the result code for 100 before reloading.
                                    startActivityForResult(intent, 100);
                                }else {
                                    Toast.makeText(MyGuadanActivity.this,"此挂单暂不能撤销",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any parse or cast failure, such as a data element that is not an object,
                    // stops the loop at that row; rows added before it stay in the lists, but no
                    // new adapter is set.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read here to keep the envelope for onResponse; both this callback
                // and mairuBean get the same object.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    // An empty body returns null before bean is set, so onResponse sees a null
                    // bean and shows nothing.
                    return null;
                } else {
                    bean = JSON.parseObject(responseData);
                    mairuBean = bean;
                }
            } catch (Exception e) {

            }
            // The typed result always comes from JsonCallback's own parsing of the same response;
            // onResponse ignores it and works from bean.
            return super.parseNetworkResponse(response);
        }


    }
    //分红挂单
    public class SaleMethodCallBack<T> extends JsonCallback<T> {
        /**
         * Holds this sale-list request's envelope, set and read in the same way as
         * MethodCallBack's bean.
         */
        private JSONObject bean;

        public SaleMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Same gate as the purchase-list callback: only responses whose is_encrypt is
            // explicitly false are handled.
            if (bean != null && Boolean.FALSE.equals(bean.getBoolean("is_encrypt"))) { //只处理未加密的响应
                try {
                    JSONObject jsonObject = JSON.parseObject(bean.getString("body"));
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(MyGuadanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // Appends one entry per element of data to each second-tab list, so all
                        // ten lists grow together by one per row.
                        for (int j = 0; j < jsonArray.size(); j++) {
                            final JSONObject jsonObjectData = (JSONObject) jsonArray.get(j);
                            mNun1.add(String.valueOf(jsonObjectData.getInteger("trade_number"))); //个数
                            order_no1.add(jsonObjectData.getString("order_no")); //挂单编号
                            status1.add(jsonObjectData.getInteger("status")); //交易状态
                            mTime1.add(jsonObjectData.getString("create_time_millis"));                        //日期

                            mTotalprice1.add(String.valueOf(jsonObjectData.getInteger("price"))); //单价
                            Integer tradeNumber = jsonObjectData.getInteger("trade_number");
                            Integer price = jsonObjectData.getInteger("price");
                            // As on the first tab, the product is an int product; trade_number 4
                            // and price 25 give "100", and either value missing gives "null".
                            mPerprice1.add(tradeNumber == null || price == null ? "null" : String.valueOf(tradeNumber * price)); //总价
                            isclick1.add(false);

                        }

                        // order_no1 is not passed to this adapter; the left-click handler reads it
                        // by position, which works because it was filled in step with the other
                        // lists.
                        adapterOther = new JiaoyiOtherAdapter(MyGuadanActivity.this, mNun1, mTime1, mTotalprice1, mPerprice1, isclick1,status1);
                        mylist.setAdapter(adapterOther);
                        adapterOther.setOnRightItemClickListener(new JiaoyiOtherAdapter.onRightItemClickListener() {
                            @Override
                            public void onRightItemClick(View v, int position) {

                                // Same toggle as the first tab, kept in isclick1 and OldPosition1
                                // so the two tabs' expanded rows do not affect each other.
                                if (OldPosition1.size() == 0) {
                                    isclick1.remove(position);
                                    isclick1.add(position, true);
                                    OldPosition1.add(position + "");
                                } else {
                                    if (OldPosition1.contains(position + "")) {
                                        isclick1.remove(position);
                                        isclick1.add(position, false);
                                        OldPosition1.remove(position + "");
                                    } else {
                                        isclick1.remove(position);
                                        isclick1.add(position, true);
                                        OldPosition1.add(position + "");
                                    }
                                }
                                adapterOther.notifyDataSetChanged();

                            }
                        });
                        adapterOther.setOnItemClickListener(new JiaoyiOtherAdapter.onItemClickListener() {
                            @Override
                            public void onLeftItemClick(View v, int position) {
                                // Only status 1 opens the screen; the reload after it returns is
                                // driven by is_flag, which is 1 while this tab shows.
                                if (Integer.valueOf(1).equals(status1.get(position))) {  //可以撤回
                                    Intent intent = new Intent(MyGuadanActivity.this, WriteJiaoyiPwActivity.class);
                                    intent.putExtra("flag", "7");
                                    intent.putExtra("mOrderno", order_no1.get(position)); //交易号

                                    startActivityForResult(intent, 100);
                                }else {
                                    Toast.makeText(MyGuadanActivity.this,"此挂单暂不能撤销",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    // A failure leaves the rows parsed so far in the second-tab lists, and since
                    // no adapter is set, the view keeps showing its previous adapter.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Reads the body into bean and mairuBean, returning null without setting either
                // when the body is empty.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                } else {
                    bean = JSON.parseObject(responseData);
                    mairuBean = bean;
                }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }


    }
}
