/*
 * Shows one month of cash records at a time, page by page, with a filter by type and a month
 * picker. initData first asks the calendar endpoint. Its reply fills the year and month lists,
 * sets chooseDate and sends the first page request through getDetail. Each page reply is appended
 * to seven parallel lists shared by the adapter and the item click. Pull-up, pull-down, filter
 * confirm and month confirm reset or advance the paging counters before calling getDetail again.
 * Both callbacks store the raw response in detailBean in parseNetworkResponse and read it back in
 * onResponse, and mHandler message 1 ends the pull indicator.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.TransactionAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.wheel.NumericWheelAdapter;
import symetia.copper.coppercity.wheel.OnWheelChangedListener;
import symetia.copper.coppercity.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

//零钱明细页面
public class CashDetailListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_tonban;
    private RelativeLayout relative_zanwu;

    /**
     * Offset of the last page requested. When it is 0, an empty reply shows the empty view instead
     * of keeping the list.
     */
    private int startPosition = 0;
    /**
     * Page size. The filter and month confirms set it back to 10.
     */
    private int perlimit = 10;
    /**
     * Number of pull-ups since the last reset to the first page.
     */
    private int uptime = 0;
    /**
     * The total_counts value from the latest list reply.
     */
    private int pertotal = 0;
    /**
     * Cleared once the expected count reaches pertotal. Pull-up then sends no request.
     */
    boolean isUpLoad = true;
    /**
     * Records expected after the current page, (uptime + 1) * perlimit, which is compared with
     * pertotal.
     */
    private int updatetotal = perlimit;
    private TextView tx_benyue, tx_all_money;
    /**
     * Parsed raw body of the latest reply from either callback. It is written in
     * parseNetworkResponse and read in onResponse.
     */
    private JSONObject detailBean;

    /**
     * The seven lists are parallel, with one entry per record in server order. Index i in each
     * list belongs to the same record, and clear() empties them together.
     */
    private List<String> mSn;
    private List<String> mMoney;
    private List<String> mTime;
    private List<String> mTitle;
    private List<String> mType;
    private List<String> balance;
    private List<String> remark;

    /**
     * Built on the first list reply over the same list objects. Later replies only notify it.
     */
    TransactionAdapter adapter;
    /**
     * chooseCurrentMonth holds the time value from the calendar reply. The two upper-case strings
     * take the first picker items whenever a time popup opens.
     */
    private String CHOOSE_TIME_YEAR, CHOOSE_TIME_MONTH, chooseCurrentMonth;
    /**
     * Years from the calendar reply, in reverse server order. Year wheel positions index this
     * list.
     */
    private List<String> mChooseTime = new ArrayList<>();
    private int CHOOSE_TIME_YEAR_POSITION = 0;
    private int CHOOSE_TIME_MONTH_POSITION = 0;
    /**
     * Month labels "1", "2" and so on, without padding. Its contents follow the year wheel.
     */
    private List<String> mMonth = new ArrayList<>();
    SelectPicPopupWindow menuWindow;
    SelectPicPopupWindowTime selectPicPopupWindowTime;
    /**
     * Type sent with every list request: 0 for tx_all, 1 for tx_shouru, 2 for tx_zhichu.
     */
    private int TYPE = 0;
    /**
     * The type tapped in the open filter popup; TYPE takes it when the popup is confirmed.
     */
    private int chooseType = 0;
    /**
     * The date of the last first-page request; later pages and pull down use the same date.
     */
    private String chooseDate;

    @Override
    protected void initView() {
        setContentView(R.layout.layout_tongban_detail);
        BaseTitleother.setTitle(this, true, "零钱明细", "筛选");
    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        relative_zanwu = (RelativeLayout) findViewById(R.id.relative_zanwu);
        pull_my_tonban.setOnRefreshListener(this);
        tx_benyue = (TextView) findViewById(R.id.tx_benyue);
        tx_all_money = (TextView) findViewById(R.id.tx_all_money);
        // The lists must exist before any reply or click touches them, so data() runs before
        // getTime().
        data();

        // Until this response arrives, mChooseTime and mMonth are empty, and opening the time
        // picker indexes into empty lists.
        getTime();


        // List positions run one ahead of the record index, so position 1 reads index 0 of each
        // parallel list. The detail screen gets six string extras.
        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CashDetailListActivity.this, CashMingxiActivity.class);
                intent.putExtra("chuzhang", mMoney.get(position - 1));
                intent.putExtra("type", mType.get(position - 1));
                intent.putExtra("time", mTime.get(position - 1));
                intent.putExtra("sn", mSn.get(position - 1));
                intent.putExtra("balance", balance.get(position - 1));
                intent.putExtra("beizhu", remark.get(position - 1));
                startActivity(intent);
            }
        });

        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each open builds a new filter popup and resets the pending type to 0. TYPE takes
                // it only when that popup's confirm button is pressed.
                chooseType = 0;
                menuWindow = new SelectPicPopupWindow(CashDetailListActivity.this);
                menuWindow.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        tx_benyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new wheels start on their first items, so the month position is reset to 0
                // and the year counts as unscrolled to match them.
                CHOOSE_TIME_MONTH_POSITION = 0;
                isYear_scor = false;
                selectPicPopupWindowTime = new SelectPicPopupWindowTime(CashDetailListActivity.this);
                selectPicPopupWindowTime.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Sends an empty body to the calendar endpoint. getTimeMethodCallBack handles the reply and
     * also issues the first page request.
     */
    private void getTime() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();

        LazyRequest.requestukAes(jsonObject, "https://www.app-server.example/api/finance/get_calendar", false,
                new getTimeMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }


    /**
     * Creates the record lists once. Reloads empty them with clear() instead, so the adapter keeps
     * pointing at the same list objects.
     */
    private void data() {
        mTitle = new ArrayList<>();
        balance = new ArrayList<>();
        mTime = new ArrayList<>();
        mMoney = new ArrayList<>();
        mType = new ArrayList<>();
        mSn = new ArrayList<>();
        remark = new ArrayList<>();
    }

    /**
     * Empties every record list in place. Callers then notify the adapter so no stale rows stay on
     * screen.
     */
    private void clear() {
        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
        mSn.clear();
        remark.clear();
        balance.clear();
    }

    /**
     * Builds the page request from offset, page size, date string and type, and MethodCallBack
     * appends the reply's rows. A JSONException from put is only printed, and the request still
     * goes out with the fields set so far.
     */
    private void getDetail(int offset, int limit, String time, int type) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
            jsonObject.put("date", time);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(jsonObject, "https://www.app-server.example/api/finance/cash_list", false,
                new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Before the calendar reply no month is known, and that reply sends the first request.
        if (chooseDate == null) {
            mHandler.sendEmptyMessage(1);
            return;
        }
        // Drops the loaded rows and returns the counters to their first-page values before
        // requesting offset 0.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        // Pull-down reloads the month last requested, the same one later pages use.
        getDetail(startPosition, perlimit, chooseDate, TYPE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Before the calendar reply no month is known, and that reply sends the first page.
        if (chooseDate == null) {
            mHandler.sendEmptyMessage(1);
            return;
        }
        // uptime counts pull-ups since the last reset. With perlimit 10, the second pull-up sends
        // offset 20 and sets updatetotal to 30.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        // With isUpLoad false, no request is sent. The indicator is still ended and a toast says
        // there is no more.
        if (isUpLoad) {
            getDetail(startPosition, perlimit, chooseDate, TYPE);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(CashDetailListActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only message 1 is used. It ends the pull indicator when one is running, so callers can send
     * it after any outcome.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && pull_my_tonban.isRefreshing()) {
                pull_my_tonban.onRefreshComplete();
            }

        }
    };

    /**
     * Handles list-page replies. It appends records to the parallel lists, updates the shown total
     * and the paging flag, and switches between the list and the empty view.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
            try {
                // Only unencrypted replies are processed. With is_encrypt true, nothing changes on
                // screen except the indicator ending below.
                boolean isEncry = detailBean.getBoolean("is_encrypt");
                if (!isEncry) {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));

                        // total_cash is shown as sent, with 元 appended.
                        tx_all_money.setText(jsonObject.getString("total_cash") + "元");

                        // A non-numeric total_counts throws here. The outer catch then skips the
                        // rows.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));

                        Log.i("ftgth", updatetotal + "");
                        Log.i("ftgth", pertotal + "");

                        // Paging stops once updatetotal reaches total_counts. With 25 records,
                        // pull-ups send offsets 10 and 20, and the response to offset 20
                        // (updatetotal 30) clears isUpLoad.
                        if ((updatetotal) > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // Rows are only appended, never replaced, so a reload depends on clear()
                        // having run first.
                        if (jsonArray.size() > 0) {
                            pull_my_tonban.setVisibility(View.VISIBLE);
                            relative_zanwu.setVisibility(View.GONE);

                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Each element is cast to JSONObject. A non-object element throws
                                // and stops the loop, and the rows already added stay.
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                mTitle.add(jsonObject1.getString("typeName"));
                                mTime.add(jsonObject1.getString("create_time_fm"));
                                mMoney.add(jsonObject1.getString("cash"));
                                balance.add(jsonObject1.getString("balance"));
                                remark.add(jsonObject1.getString("remark"));
                                mSn.add(jsonObject1.getString("sales_sn"));
                                // mType gets typeName again, the same value as mTitle. The detail
                                // screen reads it as its type extra.
                                mType.add(jsonObject1.getString("typeName"));
                            }
                        } else {
                            // An empty first page shows the empty view. An empty later page keeps
                            // the list visible with the rows already loaded.
                            if (startPosition == 0) {
                                relative_zanwu.setVisibility(View.VISIBLE);
                                pull_my_tonban.setVisibility(View.GONE);
                            } else {
                                pull_my_tonban.setVisibility(View.VISIBLE);
                                relative_zanwu.setVisibility(View.GONE);
                            }

                        }

                        // Since the adapter holds the same list objects, later replies need only
                        // notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new TransactionAdapter(CashDetailListActivity.this, "2", mTitle, mTime, mMoney, mType);
                            pull_my_tonban.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a failed reply, the server message is shown and the loaded rows stay
                        // as they were.
                        Toast.makeText(CashDetailListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Ends the pull indicator whatever the reply; the handler ignores it if no refresh is
            // running.
            mHandler.sendEmptyMessage(1);

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read here and parsed into detailBean for onResponse. An empty body
                // returns null without touching detailBean. A parse failure is swallowed, and
                // detailBean keeps its earlier value.
                String url = response.body().string();
                if (TextUtils.isEmpty(url))
                    return null;
                else {
                    detailBean = JSON.parseObject(url);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles the calendar reply. It fills mChooseTime and mMonth, sets chooseDate and sends the
     * first list page.
     */
    public class getTimeMethodCallBack<T> extends JsonCallback<T> {
        public getTimeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean fromCache, T t, Request request, @Nullable Response response) {
            try {
                boolean isEncry = detailBean.getBoolean("is_encrypt");
                if (!isEncry) {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        JSONArray jsonArray = JSON.parseArray(jsonObject1.getString("list"));

                        // The list is walked backwards. A server list [A, B] becomes mChooseTime
                        // [B, A], and chooseDate below then uses A.
                        for (int i = jsonArray.size() - 1; i >= 0; i--) {
                            mChooseTime.add(jsonArray.get(i).toString());
                        }

                        chooseCurrentMonth = jsonObject1.getString("time");

                        Log.i("mChooseTime", "" + mChooseTime);

                        // chooseDate joins the last mChooseTime item and the time value with a
                        // dash. The request goes out before the month list is built.
                        chooseDate = mChooseTime.get(mChooseTime.size() - 1) + "-" + chooseCurrentMonth;
                        getDetail(startPosition, perlimit, chooseDate, TYPE);

                        // mMonth gets "1" up to chooseCurrentMonth, so a time of 4 gives 1 to 4. A
                        // non-numeric time throws here after the first request has already been
                        // sent.
                        for (int i = 0; i < Integer.parseInt(chooseCurrentMonth); i++) {
                            mMonth.add("" + (i + 1));
                        }

                        // The positions start on the newest year and month, matching the first
                        // request.
                        CHOOSE_TIME_MONTH_POSITION = mMonth.size() - 1;
                        CHOOSE_TIME_YEAR_POSITION = mChooseTime.size() - 1;

                    } else {
                        // "05": the login is no longer valid
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(CashDetailListActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CashDetailListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same body handling as MethodCallBack. Both write the shared detailBean.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String url = response.body().string();
                if (TextUtils.isEmpty(url))
                    return null;
                else {
                    detailBean = JSON.parseObject(url);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    // 月份
    NumericWheelAdapter numericAdapter2;

    /**
     * Month picker with a year wheel over the calendar years and a month wheel whose range follows
     * the year. Confirm builds chooseDate from the wheel positions, resets paging and reloads.
     */
    class SelectPicPopupWindowTime extends PopupWindow {
        private View mMenuView;
        private WheelView wheelview, wheelview1;
        private TextView tx_ensure, tx_cancle;

        public SelectPicPopupWindowTime(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popu_time_choose, null);
            wheelview = (WheelView) mMenuView.findViewById(R.id.wheelview);
            wheelview1 = (WheelView) mMenuView.findViewById(R.id.wheelview1);
            tx_ensure = (TextView) mMenuView.findViewById(R.id.tx_ensure);
            tx_cancle = (TextView) mMenuView.findViewById(R.id.tx_cancle);

            // CHOOSE_TIME_YEAR and CHOOSE_TIME_MONTH take the first items, matching where the new
            // wheels start.
            CHOOSE_TIME_YEAR = mChooseTime.get(0);
            CHOOSE_TIME_MONTH = mMonth.get(0);

            // The year wheel takes the first and last mChooseTime values, parsed as numbers, as
            // its bounds. Its positions are later used directly as mChooseTime indexes.
            final NumericWheelAdapter numericAdapter1 = new NumericWheelAdapter(CashDetailListActivity.this, Integer.parseInt(mChooseTime.get(0)), Integer.parseInt(mChooseTime.get(mChooseTime.size() - 1)), "%02d");
            numericAdapter1.setTextSize(16);
            numericAdapter1.setTextColor(getResources().getColor(R.color.black));
            wheelview.setViewAdapter(numericAdapter1);
            wheelview.setCyclic(false);

            wheelview.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    isYear_scor = true;
                    // Any year position except the last index offers 12 months. The last index
                    // offers 1 to chooseCurrentMonth. Each change rebuilds mMonth and sets a new
                    // month adapter.
                    if (newValue != (mChooseTime.size() - 1)) {
                        mMonth.clear();
                        for (int i = 0; i < 12; i++) {
                            mMonth.add("" + (i + 1));
                        }
                        // The month wheel's upper bound is read from the last mMonth entry, which
                        // is 12 here.
                        numericAdapter2 = new NumericWheelAdapter(CashDetailListActivity.this, 1, Integer.parseInt(mMonth.get(mMonth.size() - 1)), "%02d");
                        numericAdapter2.setTextSize(16);
                        numericAdapter2.setTextColor(getResources().getColor(R.color.black));
                        wheelview1.setViewAdapter(numericAdapter2);
                        wheelview1.setCyclic(false);
                    } else {
                        mMonth.clear();
                        for (int i = 0; i < Integer.parseInt(chooseCurrentMonth); i++) {
                            mMonth.add("" + (i + 1));
                        }
                        // Here the upper bound is chooseCurrentMonth, because mMonth was just
                        // rebuilt to that length.
                        numericAdapter2 = new NumericWheelAdapter(CashDetailListActivity.this, 1, Integer.parseInt(mMonth.get(mMonth.size() - 1)), "%02d");
                        numericAdapter2.setTextSize(16);
                        numericAdapter2.setTextColor(getResources().getColor(R.color.black));
                        wheelview1.setViewAdapter(numericAdapter2);
                        wheelview1.setCyclic(false);
                    }
                    // Any change, including a move back to position 0, sets isYear_scor above and
                    // records the position here.
                    CHOOSE_TIME_YEAR_POSITION = newValue;
                }
            });

            // The popup opens with 12 months, replacing the list the calendar reply built. The
            // year wheel starts at position 0, which is the 12-month case unless mChooseTime has
            // one entry.
            mMonth.clear();
            for (int i = 0; i < 12; i++) {
                mMonth.add("" + (i + 1));
            }
            numericAdapter2 = new NumericWheelAdapter(CashDetailListActivity.this, 1, Integer.parseInt(mMonth.get(mMonth.size() - 1)), "%02d");
            numericAdapter2.setTextSize(16);
            numericAdapter2.setTextColor(getResources().getColor(R.color.black));
            wheelview1.setViewAdapter(numericAdapter2);
            wheelview1.setCyclic(false);

            wheelview1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    Log.i("defrgt", "" + newValue);
                    // The month position indexes mMonth on confirm, so position 2 reads "3".
                    CHOOSE_TIME_MONTH_POSITION = newValue;
                }
            });
            Log.i("defrgt", "" + CHOOSE_TIME_MONTH_POSITION);

            tx_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm clears the rows and resets paging as pull-down does. It then builds
                    // chooseDate from the wheel positions and shows the same text in tx_benyue.
                    clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    startPosition = 0;
                    isUpLoad = true;
                    perlimit = 10;
                    updatetotal = perlimit;
                    uptime = 0;

                    // Without a year scroll, the year wheel still shows its first item, so
                    // mChooseTime.get(0) is used. With month position 1, chooseDate becomes the
                    // first year followed by "-2".
                    if (isYear_scor) {
                        chooseDate = mChooseTime.get(CHOOSE_TIME_YEAR_POSITION) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION);
                        getDetail(startPosition, perlimit, chooseDate, TYPE);
                        tx_benyue.setText(mChooseTime.get(CHOOSE_TIME_YEAR_POSITION) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION));
                    } else {
                        chooseDate = mChooseTime.get(0) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION);
                        getDetail(startPosition, perlimit, chooseDate, TYPE);
                        tx_benyue.setText(mChooseTime.get(0) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION));
                    }

                    dismiss();
                }
            });

            tx_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The popup fills the screen with a translucent backdrop and is focusable, so it takes
            // key and touch input.
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            // Lifting a touch above the top of pop_layout dismisses the popup. Returning true
            // consumes every touch on the backdrop.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Set on any year-wheel change and cleared when a new time popup opens, so confirm uses
     * CHOOSE_TIME_YEAR_POSITION only once the open popup's year wheel was moved.
     */
    private boolean isYear_scor = false;

    /**
     * Income and expense filter. The tapped option is highlighted and its type is stored as
     * pending; confirm copies it to TYPE, updates the title and reloads from offset 0.
     */
    class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView tx_all, tx_zhichu, tx_shouru, tx_ensure;
        private ImageView img_dele;

        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.tongban_shaixuan, null);

            tx_all = (TextView) mMenuView.findViewById(R.id.tx_all);
            tx_shouru = (TextView) mMenuView.findViewById(R.id.tx_shouru);
            tx_zhichu = (TextView) mMenuView.findViewById(R.id.tx_zhichu);
            tx_ensure = (TextView) mMenuView.findViewById(R.id.tx_ensure);
            img_dele = (ImageView) mMenuView.findViewById(R.id.img_dele);

            // Full-width popup sized to its content, with the same backdrop dismissal as the month
            // picker.
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            // Each option highlights itself, resets the other two and sets the pending chooseType:
            // 0 here, 1 for tx_shouru, 2 for tx_zhichu.
            tx_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tx_all.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_all.setTextColor(getResources().getColor(R.color.white));
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_shouru.setTextColor(getResources().getColor(R.color.black));
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.black));
                    chooseType = 0;
                }
            });

            tx_shouru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_shouru.setTextColor(getResources().getColor(R.color.white));
                    tx_all.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_all.setTextColor(getResources().getColor(R.color.black));
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.black));
                    chooseType = 1;
                }
            });

            tx_zhichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.white));
                    tx_all.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_all.setTextColor(getResources().getColor(R.color.black));
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_shouru.setTextColor(getResources().getColor(R.color.black));
                    chooseType = 2;
                }
            });

            // Closing with img_dele leaves TYPE unchanged. Only confirm applies chooseType.
            img_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tx_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new filter restarts paging from offset 0 for the month last requested.
                    TYPE = chooseType;
                    clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The title shows the chosen filter. Any TYPE other than 0 or 1 is titled 支出.
                    if (TYPE == 0) {
                        BaseTitleother.other_title.setText("全部");
                    } else if (TYPE == 1) {
                        BaseTitleother.other_title.setText("收入");
                    } else {
                        BaseTitleother.other_title.setText("支出");
                    }
                    uptime = 0;
                    startPosition = 0;
                    isUpLoad = true;
                    perlimit = 10;
                    updatetotal = perlimit;
                    // With no chooseDate yet, the new TYPE is only stored. The calendar reply's
                    // first request will carry it.
                    if (chooseDate != null) {
                        getDetail(startPosition, perlimit, chooseDate, TYPE);
                    }
                    dismiss();
                }
            });

        }
    }
}
