/*
 * Shows a paged, pull-to-refresh list of cities loaded from a server, with a star-level filter in
 * a popup and two sort toggles for prosperity and member count. Every request goes through
 * getCityDetail with the current offset, page size, keyword, level and the two sort codes, and the
 * response callback appends each city to nine parallel lists that the adapter reads by index.
 * Changing a filter or sort, or pulling down, calls clear() first so paging restarts at offset 0,
 * while pulling up moves the offset forward by one page. parseNetworkResponse stores the parsed
 * body in detailBean before onResponse reads it, and handler message 1 ends the refresh animation.
 */
package symetia.copper.coppercity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.adpter.CityListAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ChengWaiActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    private PullToRefreshListView pull_city_sort;
    CityListAdapter adapter;
    private ImageView img_re;
    private ImageView img_creat_city;
    private ImageView img_search;
    private TextView tx_name;
    private ImageView img_show_01;
    private ImageView img_show_02;

    /**
     * Paging state: startPosition is the offset sent, perlimit the page size, uptime the number of
     * pull-ups since the last clear(), pertotal the server's total_counts, updatetotal the item
     * count reached after the current page, and isUpLoad whether another page may be requested.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    private int uptime = 0;
    private int pertotal = 0;
    boolean isUpLoad = true;
    private int updatetotal = perlimit;
    private boolean isFirstLoading = true;
    private ProgressDialog dialog;
    private LinearLayout ll_xingji;
    private LinearLayout ll_fanrong;
    private LinearLayout ll_people_num;
    private PopupWindow mCurPopupWindow;
    /**
     * Level filter sent with every request; it starts at 0 and the star popup sets it to 1 through
     * 5.
     */
    private int hintLevel = 0;
    private String hintContet;
    /**
     * Sort codes sent to the server; both start at 2, and each toggle switches its code between 1
     * (up-arrow icon) and 2 (down-arrow icon).
     */
    private int prosperity_sort = 2;
    private int member_sort = 2;
    /**
     * Tap counters whose parity picks the next sort direction for each toggle.
     */
    private int flag_fanrong = 0;
    private int flag_people = 0;
    /**
     * Parallel lists that the adapter was built with; an index means the same city in each of
     * them.
     */
    private List<String> mPath;
    private List<Integer> mCityId;
    private List<String> mName;
    private List<String> mChengyuName;
    private List<Integer> mType;
    private List<String> mPeopleNum;
    private List<String> mTotalNum;
    private List<String> mFanrong;
    private List<Integer> mPro;
    /**
     * Set in parseNetworkResponse and read in onResponse, so the response callback works from this
     * object rather than from its requestInfo argument.
     */
    private JSONObject detailBean;
    /**
     * Message 1 stops the pull-to-refresh animation if it is running; it is sent after a
     * successful page, after a parse failure, and when pull-up finds no more pages.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 隐藏加载提示
                    if (pull_city_sort.isRefreshing()) {
                        pull_city_sort.onRefreshComplete();
                    }
                    break;
            }
        }
    };
    LinearLayout ll_chengwai;


    /**
     * The spinner dialog can be closed with the back key but not by touching outside it.
     */
    private void setDialog() {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    /**
     * The lists are created once and only cleared later, because the adapter keeps these
     * references.
     */
    private void setdata() {
        mPath = new ArrayList<>();
        mCityId = new ArrayList<>();
        mName = new ArrayList<>();
        mChengyuName = new ArrayList<>();
        mType = new ArrayList<>();
        mPeopleNum = new ArrayList<>();
        mTotalNum = new ArrayList<>();
        mFanrong = new ArrayList<>();
        mPro = new ArrayList<>();
    }

    /**
     * Empties the nine lists in place instead of replacing them, so the adapter keeps the same
     * list objects it was built with. All nine must stay the same length, because one index
     * describes one city across them. Every caller then asks for the first page, so paging starts
     * again from offset 0.
     */
    private void clear() {
        mPath.clear();
        mCityId.clear();
        mName.clear();
        mChengyuName.clear();
        mType.clear();
        mPeopleNum.clear();
        mTotalNum.clear();
        mFanrong.clear();
        mPro.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
    }

    /**
     * The first request in initData shows the dialog and its callback appends to the lists, so
     * both are created here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.chengwai);
        setDialog();
        setdata();
    }

    @Override
    void initData() {
        pull_city_sort = (PullToRefreshListView) findViewById(R.id.pull_city_sort);
        pull_city_sort.setOnRefreshListener(this);

        img_show_01 = (ImageView) findViewById(R.id.img_show_01);
        img_show_02 = (ImageView) findViewById(R.id.img_show_02);

        ll_xingji = (LinearLayout) findViewById(R.id.ll_xingji);
        ll_fanrong = (LinearLayout) findViewById(R.id.ll_fanrong);
        ll_people_num = (LinearLayout) findViewById(R.id.ll_people_num);

        img_re = (ImageView) findViewById(R.id.img_re);
        img_creat_city = (ImageView) findViewById(R.id.img_creat_city);

        tx_name = (TextView) findViewById(R.id.tx_name);
        // First request: offset 0, page size 10, level 0 and both sort codes 2; isFirstLoading is
        // still true, so the dialog is shown.
        getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);

        ll_chengwai = (LinearLayout) findViewById(R.id.ll_chengwai);
        img_search = (ImageView) findViewById(R.id.img_search);

        ll_xingji.setOnClickListener(this);
        ll_fanrong.setOnClickListener(this);
        ll_people_num.setOnClickListener(this);

        img_search.setOnClickListener(this);
        img_re.setOnClickListener(this);
        img_creat_city.setOnClickListener(this);

        // Relies on img_creat_city and tx_name having been looked up above.
        judgeIsChengzhu();

    }

    /*判断是否是城主*/
    private void judgeIsChengzhu() {

        // When the stored chengchi_type equals this fixed value, the create button and its label
        // are hidden; a missing preference reads as "" and leaves them shown.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            img_creat_city.setVisibility(View.GONE);
            tx_name.setVisibility(View.GONE);
        } else {
            img_creat_city.setVisibility(View.VISIBLE);
            tx_name.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the query into a JSON object and passes it to LazyRequest.requestukAes with a fresh
     * callback; results arrive in getCityDetailArticle.onResponse, which appends to the lists.
     */
    private void getCityDetail(int offset, int limit, String keyword, int level, int prosperity_sort, int member_sort) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // isFirstLoading turns false only on the first pull gesture, so until then filter and sort
        // taps also show the dialog.
        if (isFirstLoading) {
            dialog.show();
        }
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
            paramsContent.put("keyword", keyword);
            paramsContent.put("level", level);
            paramsContent.put("prosperity_sort", prosperity_sort);
            paramsContent.put("member_sort", member_sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.appserver.example/api/chengchi/query_chengchi_list", false, new getCityDetailArticle<RequestInfo>(RequestInfo.class),this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // clear() resets paging, so the next response fills the list again from offset 0 and
        // pull-up paging is allowed again.
        isFirstLoading = false;
        clear();
        getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // After this, later requests load without the progress dialog.
        isFirstLoading = false;

        // The offset moves forward before isUpLoad is checked. After clear(), the first pull-up
        // gives uptime 1, startPosition 10 and updatetotal 20; the second gives 20 and 30.
        uptime = uptime + 1;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {

            getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
        } else {
            // No request is made, so the animation must be ended here and the user told there is
            // nothing more.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_re:
                finish();
                break;
            case R.id.img_search:
                Intent intent = new Intent(this, SearchCityActivity.class);
                intent.putExtra("is_jion_city", "1");
                startActivity(intent);
                break;
            case R.id.ll_xingji:
                // The popup's own listener does nothing; the star items inside it run the
                // level-filter requests.
                mCurPopupWindow = showTipPopupWindow(ll_xingji, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                break;
            case R.id.ll_fanrong:

                // flag_fanrong is incremented after the request, so the first tap (flag 0) sends
                // 1, the second (flag 1) sends 2, and so on alternately.
                if (flag_fanrong % 2 == 0) {
                    img_show_01.setImageResource(R.mipmap.shangla_gray);
                    prosperity_sort = 1;
                } else {
                    img_show_01.setImageResource(R.mipmap.xiala_gray);
                    prosperity_sort = 2;
                }
                // clear() resets the offset and empties the lists, so the re-sorted results
                // replace the old rows from offset 0.
                clear();
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                flag_fanrong++;
                break;
            case R.id.ll_people_num:
                // Same alternation as the prosperity toggle, applied to member_sort with its own
                // counter.
                if (flag_people % 2 == 0) {
                    img_show_02.setImageResource(R.mipmap.shangla_gray);
                    member_sort = 1;
                } else {
                    img_show_02.setImageResource(R.mipmap.xiala_gray);
                    member_sort = 2;
                }
                clear();
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                flag_people++;
                break;
            case R.id.img_creat_city:
                Intent intentcreat = new Intent(this, CreatCityActivity.class);
                // The activity is registered with LittleActivityManage before the create screen is
                // opened.
                LittleActivityManage.add(this);
                startActivity(intentcreat);

                break;
            default:
                break;
        }
    }


    /**
     * 显示弹窗
     */
    public PopupWindow showTipPopupWindow(View anchorView, final View.OnClickListener onClickListener) {
        final View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
        // Measuring with 0 specs, which is MeasureSpec.UNSPECIFIED, gives the content its natural
        // size, which is then used as the popup's width and height.
        contentView.measure(0, 0);
        TextView tx_star_01 = (TextView) contentView.findViewById(R.id.tx_star_01);
        TextView tx_star_02 = (TextView) contentView.findViewById(R.id.tx_star_02);
        TextView tx_star_03 = (TextView) contentView.findViewById(R.id.tx_star_03);
        TextView tx_star_04 = (TextView) contentView.findViewById(R.id.tx_star_04);
        TextView tx_star_05 = (TextView) contentView.findViewById(R.id.tx_star_05);

        // 创建弹窗
        final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight(), false);

        // 设置内容点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onClickListener.onClick(v);
            }
        });
        // Each star item empties the list and resets paging, sets the level, requests the first
        // page and closes the popup; the five handlers differ only in the level value.
        tx_star_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                hintLevel = 1;
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                hintLevel = 2;
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                hintLevel = 3;
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                hintLevel = 4;
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                hintLevel = 5;
                getCityDetail(startPosition, perlimit, hintContet, hintLevel, prosperity_sort, member_sort);
                popupWindow.dismiss();
            }
        });

        // 首次布局后移除监听
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // On older Android versions a PopupWindow without a background does not close on outside
        // touches, so an empty ColorDrawable is set for setOutsideTouchable to work.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Not focusable, so the popup does not take key events from the activity.
        popupWindow.setFocusable(false);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(anchorView);

        return popupWindow;
    }

    /**
     * Callback for getCityDetail requests. On success it appends one page of cities to the lists;
     * on failure it shows a message. Both paths close the progress dialog.
     */
    public class getCityDetailArticle<T> extends JsonCallback<T> {

        public getCityDetailArticle(Class<T> type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T requestInfo, Request request, @Nullable Response response) {
            JSONObject jsonObject = null;
            // When is_encrypt is true, the method returns before any parsing.
            boolean booleanValue = detailBean.getBoolean("is_encrypt");
            try {
                if (!booleanValue) {
                    jsonObject = JSON.parseObject(detailBean.getString("body"));
                } else {
                    return;
                }
                boolean successjson = jsonObject.getBoolean("success");
                // A failed result with error_code "05" is passed to TuiChuUtils.sendTuchu; any
                // other code shows the server's msg text.
                if (successjson == false) {
                    String error_code = jsonObject.getString("error_code");
                    if (error_code.equals("05"))
                    {
                        new TuiChuUtils(ChengWaiActivity.this).sendTuchu();
                    } else {

                        Toast.makeText(ChengWaiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                    dialog.dismiss();
                } else {
                    JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                    pertotal = Integer.parseInt(jsonObject.getString("total_counts"));
                    // isUpLoad turns false once updatetotal reaches total_counts. With perlimit 10
                    // and total_counts 25, the second pull-up sets updatetotal to 30, and that
                    // response stops further paging.
                    if (updatetotal > pertotal || updatetotal == pertotal) {
                        isUpLoad = false;
                    }

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject city = (JSONObject) jsonArray.get(i);

                        // The first three characters of prosperity_rate are dropped and the rest
                        // is parsed as an integer; a five-character value ending in "42" gives 42.
                        // A non-numeric rest throws before this city is added, so only earlier
                        // cities of the page remain.
                        Integer pro = Integer.valueOf(city.getString("prosperity_rate").substring(3, city.getString("prosperity_rate").length()));
                        mPath.add(city.getString("logo"));
                        mCityId.add(city.getInteger("id"));
                        mName.add(city.getString("name"));
                        mChengyuName.add(city.getString("nickname"));
                        mType.add(city.getInteger("level"));
                        mPeopleNum.add(String.valueOf(city.getInteger("user_nums")));
                        mTotalNum.add(String.valueOf(city.getInteger("total_nums")));
                        mFanrong.add(city.getString("prosperity"));
                        mPro.add(pro);

                    }
                    //适配器
                    if (adapter == null) {
                        adapter = new CityListAdapter(ChengWaiActivity.this, 0, mPath, mName, mPeopleNum, mChengyuName, mType, mTotalNum, mFanrong, mPro, mCityId);
                        pull_city_sort.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    mHandler.sendEmptyMessage(1);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mHandler.sendEmptyMessage(1);
                dialog.dismiss();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                detailBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(ChengWaiActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

}
