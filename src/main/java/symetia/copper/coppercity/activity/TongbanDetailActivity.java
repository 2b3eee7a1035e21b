/*
 * Shows a paged, pull-to-refresh list of tongban transactions for one month and one type, and lets
 * the user change the type and the month through two popups. At start-up the get_calendar endpoint
 * is asked for the year list and the current month, and its reply builds chooseDate and sends the
 * first tongban_list request, so no page loads before it. Each list reply is read from detailBean,
 * which each callback's parseNetworkResponse stores and its onResponse reads, and each row is
 * appended to seven parallel lists that share one index. Whenever the list restarts from offset 0,
 * the paging fields startPosition, uptime, updatetotal and isUpLoad are reset together, and
 * mHandler message 1 ends the refresh animation.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Implements OnRefreshListener2 so that pull down and pull up both come back to this activity as
 * separate callbacks.
 */
public class TongbanDetailActivity extends BaseActivity implements  PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView pull_my_tonban;
    /**
     * Offset of the page most recently requested; 0 means the first page, which decides how an
     * empty reply is shown.
     */
    private int startPosition = 0;
    /**
     * Page size sent as limit; both popups' confirm buttons set it back to 10.
     */
    private int perlimit = 10;
    /**
     * Number of pull-up steps since the last restart; pull up derives the next offset and
     * updatetotal from it.
     */
    private int uptime = 0;
    /**
     * total_counts from the latest successful list reply.
     */
    private int pertotal = 0;
    private RelativeLayout relative_zanwu;
    private TextView tx_all_money,tx_all_money_name;
    /**
     * mTitle, mTime, mMoney, mSn, remark, balance and mCash gain one entry per loaded row at the
     * same index, and the item click reads all of them at one index, so they must grow and clear
     * together.
     */
    private List<String> mTitle;
    private List<String> mTime;
    private List<String> mMoney;
    private List<String> mType;
    private List<String> mSn;
    private List<String> remark,balance;
    /**
     * Intent extra; the value "2" opens the list with TYPE 1 and the 收入 title, anything else with
     * TYPE 0.
     */
    private String flag_zhichu;
    TransactionAdapter adapter;
    /**
     * Becomes false once a reply shows the loaded count reaching total_counts; pull up then only
     * shows a toast until paging is reset.
     */
    boolean isUpLoad = true;
    /**
     * The count loaded once the last requested page arrives; it is compared with pertotal to
     * decide whether more pages exist.
     */
    private int updatetotal = perlimit;
    private LinearLayout ll_title;
    private TextView tx_benyue;
    private String CHOOSE_TIME_YEAR,CHOOSE_TIME_MONTH;
    /**
     * Year strings from the calendar reply in reverse of the server order; the last entry is the
     * year paired with chooseCurrentMonth.
     */
    private List<String>  mChooseTime = new ArrayList<>();
    /**
     * Wheel indexes of the chosen year and month; they are used directly as indexes into
     * mChooseTime and mMonth.
     */
    private int CHOOSE_TIME_YEAR_POSITION = 0,CHOOSE_TIME_MONTH_POSITION = 0;
    /**
     * Month strings "1" up to "N" behind the month wheel; the calendar reply, the time popup and
     * the year wheel rebuild it.
     */
    private List<String>  mMonth = new ArrayList<>();

    /**
     * Reply parsed by the latest parseNetworkResponse of either callback; both onResponse methods
     * read is_encrypt and body from it.
     */
    private JSONObject detailBean;
    /**
     * Month number string from the calendar reply's time field; it caps the months offered for the
     * last year entry.
     */
    private String chooseCurrentMonth;
    /**
     * Type sent with every list request: 0, 1 or 2, which the filter confirm shows as 全部, 收入 or
     * 支出.
     */
    private int TYPE=0;
    /**
     * The type tapped in the open filter popup; TYPE takes it when the popup is confirmed.
     */
    private int chooseType = 0;
    /**
     * The date of the last first-page request; later pages and pull down use the same date.
     */
    private String chooseDate;
    private List<String> mCash;
    @Override
    protected void initView() {
        setContentView(R.layout.layout_tongban_detail);
        BaseTitleother.setTitle(this, true,"铜板明细","");
    }

    @Override
    void initData() {
        pull_my_tonban = (PullToRefreshListView) findViewById(R.id.pull_my_tonban);
        relative_zanwu = (RelativeLayout) findViewById(R.id.relative_zanwu);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tx_benyue = (TextView) findViewById(R.id.tx_benyue);
        // Both pull directions call back into this activity through onPullDownToRefresh and
        // onPullUpToRefresh.
        pull_my_tonban.setOnRefreshListener(this);
        tx_all_money = (TextView) findViewById(R.id.tx_all_money);
        tx_all_money_name = (TextView) findViewById(R.id.tx_all_money_name);
        flag_zhichu = getIntent().getStringExtra("flag_zhichu");
        Log.i("flag_zhichu",""+flag_zhichu);
        // Sets TYPE, which the calendar reply later sends with the first list request.
        setShaixuan();
        // The lists must exist before any reply appends to them or clear() runs on them.
        data();
        // Only the calendar request is sent here; its reply sends the first page, because
        // chooseDate is unknown until then.
        getTime();
        pull_my_tonban.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TongbanDetailActivity.this, JiaoyiMingxiActivity.class);
                // The list position i is shifted by one, so position 1 reads index 0 of every
                // parallel list.
                intent.putExtra("chuzhang", mMoney.get(i - 1));
                intent.putExtra("zhexian", "");
                intent.putExtra("type", mTitle.get(i - 1));
                intent.putExtra("time", mTime.get(i - 1));
                intent.putExtra("sn", mSn.get(i - 1));
                intent.putExtra("balance", balance.get(i - 1));
                intent.putExtra("beizhu", remark.get(i-1));

                intent.putExtra("cash", mCash.get(i-1));
                startActivity(intent);

            }

        });
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the filter resets the pending type to 0 to match the popup's initial
                // "全部" choice. The buttons below change only the pending type, and TYPE takes
                // it on confirm, so closing without confirming keeps the current type.
                chooseType = 0;
                menuWindow = new SelectPicPopupWindow(TongbanDetailActivity.this);
                menuWindow.showAtLocation((View) TongbanDetailActivity.this.findViewById(
                        R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        tx_benyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CHOOSE_TIME_MONTH_POSITION = 0;
                isYear_scor = false;
                selectPicPopupWindowTime = new SelectPicPopupWindowTime(TongbanDetailActivity.this);
                selectPicPopupWindowTime.showAtLocation((View) TongbanDetailActivity.this.findViewById(
                        R.id.base_info_ii), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Chooses the initial type and title from flag_zhichu; only the value "2" selects type 1.
     */
    private void setShaixuan() {
        if("2".equals(flag_zhichu)){
            BaseTitleother.other_title.setText("收入");
            TYPE = 1;
        }else {
            BaseTitleother.other_title.setText("筛选");
            TYPE = 0;
        }

    }

    /**
     * Creates the parallel row lists once; later resets only clear them so the adapter keeps
     * working on the same lists.
     */
    private void data() {
        mTitle = new ArrayList<>();
        balance = new ArrayList<>();
        mTime = new ArrayList<>();
        mMoney = new ArrayList<>();
        mType = new ArrayList<>();
        mCash = new ArrayList<>();
        mSn = new ArrayList<>();
        remark = new ArrayList<>();
    }

    /**
     * Empties every row list, mType included, so that all indexes stay aligned before a restart
     * from offset 0.
     */
    private void clear() {
        mTitle.clear();
        mTime.clear();
        mMoney.clear();
        mType.clear();
        mSn.clear();
        remark.clear();
        balance.clear();
        mCash.clear();
    }

    /**
     * Sends one tongban_list request with offset, limit, date and type; the updatetotal parameter
     * is sent as limit, and callers pass perlimit, so each request asks for one page. A
     * JSONException while building the parameters is only printed, and the request is still sent.
     */
    private void getDetail(int startPosition,int  updatetotal,String time,int type) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", updatetotal);
            paramsContent.put("date", time);
            paramsContent.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/finance/tongban_list", false, new MethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * Requests the calendar with empty parameters; getTimeMethodCallBack handles the reply.
     */
    private void getTime() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/finance/get_calendar", false, new getTimeMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * Handles the calendar reply: fills the year and month lists, sets the wheel positions and
     * sends the first page request.
     */
    public class getTimeMethodCallBack<T> extends JsonCallback<T>{

        public getTimeMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Relies on parseNetworkResponse having stored this reply in detailBean; an encrypted
            // reply is skipped entirely.
            boolean is_encrypt = detailBean.getBoolean("is_encrypt");

            // encrypted responses are not handled
            if (!is_encrypt) {
                try {

                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The data object holds list, the array of years, and time, the current
                        // month number as a string.
                        JSONObject json = JSON.parseObject(jsonObject.getString("data"));
                        JSONArray jsonArray = JSON.parseArray(json.getString("list"));
                        // Iterates from the end so mChooseTime holds the years in reverse order;
                        // with three years A, B, C the list becomes C, B, A.
                        for (int i = jsonArray.size() - 1; i >= 0; i--) {
                            mChooseTime.add(jsonArray.get(i).toString());
                        }
                        Log.i("mChooseTime",""+mChooseTime);
                        chooseCurrentMonth = (json.getString("time"));
                        // Pairs the last year entry with the month number, giving a date such as
                        // "<year>-7" with no zero padding.
                        chooseDate = mChooseTime.get(mChooseTime.size()-1)+"-"+chooseCurrentMonth;
                        getDetail(startPosition,perlimit,chooseDate,TYPE);

                        // Offers months 1 up to the current month; with time "4" mMonth becomes
                        // "1", "2", "3", "4".
                        for (int j = 0; j < Integer.parseInt(chooseCurrentMonth); j++) {
                            mMonth.add("" + (j + 1));
                        }
                        // Points both wheel positions at the last entries, the year and month just
                        // used for chooseDate.
                        CHOOSE_TIME_MONTH_POSITION = mMonth.size() - 1;
                        CHOOSE_TIME_YEAR_POSITION = mChooseTime.size()-1;

                    }
                    else {
                        // Error code "05" is handed to TuiChuUtils.sendTuchu instead of a toast; a
                        // missing error_code throws inside the try and is only printed.
                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(TongbanDetailActivity.this);
                            tuiChuUtils.sendTuchu();
                            return;
                        } else {
                            Toast.makeText(TongbanDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {

            try {

                // The raw body is parsed into detailBean before the superclass parse runs; an
                // empty body returns null and leaves detailBean unchanged.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) return null;
                detailBean = JSON.parseObject(result);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handles each tongban_list reply, shown with the "正在获取...." dialog: updates totals and
     * paging, appends rows, switches between list and empty views and ends the refresh.
     */
    public class MethodCallBack<T> extends DialogCallback<T>{

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在获取....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads the reply that parseNetworkResponse stored in detailBean; an encrypted reply
            // is skipped and nothing on screen changes.
            boolean is_encrypt = detailBean.getBoolean("is_encrypt");

            // encrypted responses are not handled
            if (!is_encrypt) {
                try {
                    JSONObject jsonObject = JSON.parseObject(detailBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(TongbanDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // data is the array of rows for this page; total_counts and total_tongban
                        // sit beside it in the same object.
                        JSONArray jsonArrayData = JSON.parseArray(jsonObject.getString("data"));
                        // A non-numeric total_counts throws here, is printed by the catch, and
                        // leaves the rows and views unchanged for this reply.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                        // The total is shown with the suffix 个 appended to the server string.
                        tx_all_money.setText(jsonObject.getString("total_tongban") + "个");
                        // This stops paging once the loaded count reaches the server total.
                        // With 25 entries and pages of 10, requests go to offsets 0, 10 and 20,
                        // and the reply to offset 20 sets isUpLoad to false.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        // Rows are appended, not replaced, so each page extends what earlier pages
                        // loaded, until a reset clears the lists.
                        if (jsonArrayData.size() > 0) {
                            pull_my_tonban.setVisibility(View.VISIBLE);
                            ll_title.setVisibility(View.VISIBLE);
                            relative_zanwu.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArrayData.size(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArrayData.get(i);
                                mTitle.add(jsonObject1.getString("typeName"));
                                mTime.add(jsonObject1.getString("create_time_fm"));
                                mMoney.add(jsonObject1.getString("amout"));
                                balance.add(jsonObject1.getString("tongban_balance"));
                                remark.add(jsonObject1.getString("remark"));
                                mSn.add(jsonObject1.getString("sales_sn"));
                                mCash.add(jsonObject1.getString("cash"));
                            }

                        } else {
                            // An empty first page shows the empty-state view. An empty later page
                            // keeps the already loaded list visible.
                            if (startPosition == 0) {
                                relative_zanwu.setVisibility(View.VISIBLE);
                                pull_my_tonban.setVisibility(View.GONE);
                            } else {
                                pull_my_tonban.setVisibility(View.VISIBLE);
                                ll_title.setVisibility(View.VISIBLE);
                                relative_zanwu.setVisibility(View.GONE);
                            }

                        }

                        // The first successful reply builds the adapter over the row lists; later
                        // replies only notify it, so appended rows appear without a new adapter.
                        if (adapter == null) {
                            adapter = new TransactionAdapter(TongbanDetailActivity.this, "1", mTitle, mTime, mMoney, mType);
                            pull_my_tonban.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Ends the pull animation after every successful reply, the first page
                        // included.
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {

            try {

                String result = response.body().string();
                if (TextUtils.isEmpty(result)) return null;
                detailBean = JSON.parseObject(result);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

    }
    // 下来刷新，移除已经加载的内容，重新给予加载
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging and reloads the month last requested, the same one later pages use.
        // Before the calendar reply no month is known, and that reply sends the first request.
        if (chooseDate == null) {
            // Ends the pull animation at once because no request is sent.
            mHandler.sendEmptyMessage(1);
            return;
        }
        // Clearing before the request keeps the reply from appending the first page after stale
        // rows.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        // Sends the same month and type again from offset 0 with one page.
        getDetail(startPosition,perlimit,chooseDate,TYPE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Before the calendar reply no month is known, and that reply sends the first page.
        if (chooseDate == null) {
            mHandler.sendEmptyMessage(1);
            return;
        }
        // With pages of 10, the second pull up sets uptime to 2, the offset to 20 and updatetotal
        // to 30, which the reply compares with total_counts.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad == true) {
            // The next page uses the date of the last first-page request, so after a month was
            // chosen, paging continues in that month.
            getDetail(startPosition,perlimit,chooseDate,TYPE);
        }else{
            // No request is sent when isUpLoad is false, so the animation is ended here and the
            // toast tells the user there is nothing more.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(TongbanDetailActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Created with the activity, so messages run on the main thread, where the list view may be
     * touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Finishes the refresh only while it is running, so both callbacks can send
                    // message 1 unconditionally.
                    if (pull_my_tonban.isRefreshing()) {
                        pull_my_tonban.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    /**
     * Recreated on each tap of the title button, so every opening starts from the 全部 choice.
     */
    SelectPicPopupWindow menuWindow;
    /**
     * Label the confirm button copies into tx_all_money_name; each new type popup resets it to 全部.
     */
    private String Show_name = "全部";
    SelectPicPopupWindowTime selectPicPopupWindowTime;
    /**
     * True once the year wheel has moved since the time popup opened; it decides which year the
     * time confirm uses.
     */
    private boolean isYear_scor = false;
    /**
     * Bottom popup offering three types; taps change only chooseType and Show_name, and only the
     * confirm button applies them to TYPE and reloads.
     */
    class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private TextView tx_all,tx_shouru,tx_zhichu;
        private TextView tx_ensure;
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
            // Matches the popup's initial 全部 choice, the same as chooseType being reset by the
            // title button.
            Show_name = "全部";

            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // The touch Y is in the popup view's coordinates, so lifting a finger above the top of
            // pop_layout, on the dimmed area, dismisses it; returning true consumes every touch.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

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

            // Each type button highlights itself, resets the other two, and records the label and
            // type code for confirm.
            tx_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tx_all.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_all.setTextColor(getResources().getColor(R.color.white));
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_shouru.setTextColor(getResources().getColor(R.color.black));
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.black));

                    Show_name = "全部";
                    chooseType = 0;
                }
            });
            tx_shouru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_shouru.setTextColor(getResources().getColor(R.color.white));
                    tx_all.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_all.setTextColor(getResources().getColor(R.color.black));
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.black));
                    Show_name = "收入";
                    chooseType = 1;
                }
            });
            tx_zhichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tx_zhichu.setBackgroundColor(getResources().getColor(R.color.login_color));
                    tx_zhichu.setTextColor(getResources().getColor(R.color.white));
                    tx_all.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_all.setTextColor(getResources().getColor(R.color.black));
                    tx_shouru.setBackgroundColor(getResources().getColor(R.color.white));
                    tx_shouru.setTextColor(getResources().getColor(R.color.black));

                    Show_name = "支出";
                    chooseType = 2;
                }
            });

            img_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            tx_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming starts paging from offset 0 with pages of 10, using the chosen
                    // type and the month last requested.
                    TYPE = chooseType;
                    clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    uptime = 0;
                    startPosition = 0;
                    isUpLoad = true;
                    perlimit = 10;
                    updatetotal = perlimit;
                    // The title shows the type just confirmed, replacing the 收入 or 筛选 text set by
                    // setShaixuan.
                    if(TYPE == 0){
                        BaseTitleother.other_title.setText("全部");
                    }else if(TYPE ==1 ){
                        BaseTitleother.other_title.setText("收入");
                    }else{
                        BaseTitleother.other_title.setText("支出");
                    }
                    tx_all_money_name.setText(Show_name);
                    // Before the calendar reply no month is known; the new TYPE is kept and used
                    // by the first request that reply sends.
                    if (chooseDate != null) {
                        getDetail(startPosition,perlimit,chooseDate,TYPE);
                    }
                    dismiss();
                    dismiss();
                }
            });

        }

    }

    /**
     * Full-screen popup with a year wheel and a month wheel; confirming builds chooseDate from
     * them and reloads from offset 0.
     */
    class SelectPicPopupWindowTime extends PopupWindow {

        private View mMenuView;
        private WheelView wheelview;
        private WheelView wheelview1;
        private TextView tx_ensure,tx_cancle;
        public SelectPicPopupWindowTime(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popu_time_choose, null);
            wheelview = (WheelView)mMenuView.findViewById(R.id.wheelview);
            wheelview1 = (WheelView)mMenuView.findViewById(R.id.wheelview1);
            tx_ensure = (TextView) mMenuView.findViewById(R.id.tx_ensure);
            tx_cancle = (TextView) mMenuView.findViewById(R.id.tx_cancle);
            // Needs the calendar reply first, since get(0) on the still empty mChooseTime or
            // mMonth throws.
            CHOOSE_TIME_YEAR = mChooseTime.get(0);
            CHOOSE_TIME_MONTH = mMonth.get(0);

            // The year wheel spans the numbers from the first to the last year entry, and its
            // index is used as an index into mChooseTime, so the two line up only when the entries
            // are consecutive ascending years.
            NumericWheelAdapter numericAdapter1=new NumericWheelAdapter(TongbanDetailActivity.this, Integer.parseInt(mChooseTime.get(0)),Integer.parseInt(mChooseTime.get(mChooseTime.size()-1)),"%02d");
            numericAdapter1.setTextSize(16);
            numericAdapter1.setTextColor(getResources().getColor(R.color.black));
            wheelview.setViewAdapter(numericAdapter1);
            // 设置是否循环滚动
            wheelview.setCyclic(false);
            // Moving the year wheel rebuilds mMonth and the month wheel: 12 months for most years,
            // and up to chooseCurrentMonth for the last entry.
            wheelview.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    isYear_scor = true;
                    // Only the last year entry, the one paired with the current month, is cut
                    // short; with time "5" it offers months 1 to 5.
                    if(newValue!=mChooseTime.size()-1){
                        mMonth.clear();
                        for(int i =0;i<12;i++){
                            mMonth.add(""+(i+1));
                        }
                        numericAdapter2 = new NumericWheelAdapter(TongbanDetailActivity.this, 1,Integer.parseInt(mMonth.get(mMonth.size()-1)),"%02d");
                        numericAdapter2.setTextSize(16);
                        numericAdapter2.setTextColor(getResources().getColor(R.color.black));
                        wheelview1.setViewAdapter(numericAdapter2);
                        wheelview1.setCyclic(false);
                    }else {
                        mMonth.clear();
                        for(int i =0;i<Integer.parseInt(chooseCurrentMonth);i++){
                            mMonth.add(""+(i+1));
                        }

                        numericAdapter2 = new NumericWheelAdapter(TongbanDetailActivity.this, 1,Integer.parseInt(mMonth.get(mMonth.size()-1)),"%02d");
                        numericAdapter2.setTextSize(16);
                        numericAdapter2.setTextColor(getResources().getColor(R.color.black));
                        wheelview1.setViewAdapter(numericAdapter2);
                        wheelview1.setCyclic(false);
                    }
                    CHOOSE_TIME_YEAR_POSITION = newValue;
                    Log.i("frgtt",""+CHOOSE_TIME_YEAR_POSITION);
                }
            });

            // The popup opens with months 1 to 12, whatever the year wheel shows, until the year
            // wheel moves.
            mMonth.clear();
            for (int j = 0; j < 12; j++) {
                mMonth.add("" + (j + 1));
            }
            Log.i("defrgfr", "" + mMonth + "");
            numericAdapter2 = new NumericWheelAdapter(TongbanDetailActivity.this, 1,Integer.parseInt(mMonth.get(mMonth.size()-1)),"%02d");
            numericAdapter2.setTextSize(16);
            numericAdapter2.setTextColor(getResources().getColor(R.color.black));
            wheelview1.setViewAdapter(numericAdapter2);
            // 设置是否循环滚动
            wheelview1.setCyclic(false);
            // Records the month wheel index, which confirm uses as an index into mMonth.
            wheelview1.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    CHOOSE_TIME_MONTH_POSITION = newValue;
                    Log.i("derggr",""+CHOOSE_TIME_MONTH_POSITION);
                }
            });

            tx_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Restarts paging from offset 0 so that the new month's reply replaces the
                    // cleared rows.
                    startPosition = 0;
                    isUpLoad = true;
                    perlimit = 10;
                    updatetotal = perlimit;
                    uptime = 0;
                    Log.i("isYear_scor",""+isYear_scor);
                        // Without any year scroll since opening, the first year entry is used,
                        // paired with the chosen month.
                        if (isYear_scor) {
                            // With year index 1 and month index 2 the date is mChooseTime.get(1) +
                            // "-3", because mMonth holds unpadded strings while the wheel shows
                            // 03.
                            chooseDate = mChooseTime.get(CHOOSE_TIME_YEAR_POSITION) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION);
                            getDetail(startPosition, perlimit, chooseDate,TYPE);
                            tx_benyue.setText(mChooseTime.get(CHOOSE_TIME_YEAR_POSITION) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION));
                        } else {
                            chooseDate = mChooseTime.get(0) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION);
                            getDetail(startPosition, perlimit, chooseDate,TYPE);
                            tx_benyue.setText(mChooseTime.get(0) + "-" + mMonth.get(CHOOSE_TIME_MONTH_POSITION));

                        }
                    // Cleared so the next confirm uses the first year entry unless the year wheel
                    // moves again.
                    isYear_scor =false;
                        dismiss();
                }
            });

            tx_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // Same outside-tap rule as the type popup: lifting a finger above pop_layout's top
            // dismisses it without changing the date.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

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
     * Month wheel adapter shared by the time popup's constructor and its year listener, which
     * replaces it on each year change.
     */
    NumericWheelAdapter numericAdapter2;
}
