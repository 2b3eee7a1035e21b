/*
 * Drives a screen that shows one of two layouts, chosen from a stored "is_chengchi" preference: a
 * dashboard for the joined city, or a paged, sortable and filterable list of cities. judge picks
 * the layout. The dashboard is filled by jionCity through the getArticle callback, and the list by
 * getCityDetail through getCityDetailArticle, which adds rows to nine index-aligned lists shared
 * with CityListAdapter. Pull gestures, sort taps and the star-filter popup reset or advance the
 * paging fields (startPosition, uptime, updatetotal, isUpLoad) before each request. A broadcast
 * receiver registered in inint and unregistered in onDestroyView re-runs judge or jionCity when
 * other screens send their actions.
 */
package symetia.copper.coppercity.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChengWaiActivity;
import symetia.copper.coppercity.activity.ChengyuanActivity;
import symetia.copper.coppercity.activity.CreatCityActivity;
import symetia.copper.coppercity.activity.FabuGongaoActivity;
import symetia.copper.coppercity.activity.QianZhuangActivity;
import symetia.copper.coppercity.activity.SearchCityActivity;
import symetia.copper.coppercity.activity.SuanliGuizeActivity;
import symetia.copper.coppercity.adpter.CityListAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Acts as the click listener for every tappable header view and as the two-way refresh listener of
 * pull_city_list, so both onClick and the pull callbacks funnel into the same getCityDetail
 * request with the current filter and sort fields.
 */
public class CaseFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{

    View view;
    private TextView tx_city_name,tx_chengzhu,tx_gonggao;
    private RoundProgressBar roundProgressBar1,roundProgressBar2,roundProgressBar3;
    private TextView tx_num_01,tx_num_02,tx_num_03;
    private TextView tx_fanrongdui,tx_total_qianzhuang;
    private ImageView img_lever_01,img_lever_02,img_lever_03,img_lever_04,img_lever_05;
    private TextView tx_title,tx_zanwu;
    private LinearLayout Linear_jion_city,Linear_no_jion_city;
    private RelativeLayout re_imge,rela_ansewer;
    private ScrollView scoor;
    private ImageView img_city_head,img_changge_gonggao,img_chengyuan,img_search,img_creat_city;
    private TextView tx_name;
    private LinearLayout ll_fanrong,ll_people_num,ll_xingji;
    private LinearLayout Linear_head;
    private ImageView  img_show_01,img_show_02,img_dian,img_qianzhuang;
    private PullToRefreshListView pull_city_list;
    /**
     * Tap counters whose parity picks the sort direction. An even count selects sort value 1 and
     * an odd count selects 2, and each counter grows by one per tap.
     */
    private int flag_fanrong = 0;
    private int flag_people = 0;
    /**
     * The list fields below hold one entry per city row at the same index, filled in server order
     * by getCityDetailArticle and read by CityListAdapter, so they must always grow and shrink
     * together.
     */
    private List<String> mPath;
    private List<String> mName;
    private List<String> mChengyuName;
    private List<Integer> mType;
    private List<String> mPeopleNum;
    private List<String> mTotalNum;
    private List<Integer> mCityId;
    private List<String> mFanrong;
    private List<Integer> mPro;
    /**
     * Star level of the joined city, taken from the get_info response and read by showLerver to
     * decide how many star images to show.
     */
    private  Integer level;
    private ProgressDialog dialog;
    private  int notice_id;
    private String notice_title;
    /**
     * Offset sent with the next list request. It is 0 for the first page and uptime*perlimit after
     * a pull-up.
     */
    private int startPosition = 0;
    /**
     * Page size sent as limit. With 10, page n (counted from zero) covers offsets 10n to 10n+9.
     */
    private int perlimit = 10;
    /**
     * Number of pull-up pages requested since the last clear(), which is 0 while only the first
     * page is loaded.
     */
    private int uptime = 0;
    /**
     * total_counts from the latest list response, compared with updatetotal to end paging.
     */
    private int pertotal = 0;
    /**
     * Stays true while more pages may exist. A pull-up with it false only stops the refresh
     * animation and shows a toast.
     */
    boolean isUpLoad = true;
    /**
     * Exclusive end of the page being requested, equal to (uptime + 1) * perlimit. It starts at 10
     * for the first page.
     */
    private int updatetotal = perlimit;
    CityListAdapter adapter;
    /**
     * Star filter sent as level. 0 is the starting value, and a popup choice sets 1 to 5. The
     * value then stays in use for every later pull, sort tap or reload until another star is
     * chosen.
     */
    private int hintLevel = 0;
    /**
     * Sort values sent to the server. Both start at 2, which matches the odd-parity branch of the
     * tap handlers.
     */
    private int prosperity_sort = 2;
    private int member_sort = 2;
    private PopupWindow mCurPopupWindow;
    private PopupWindow showTipPopupWindowCai;
    /**
     * Sent as the keyword parameter. It is never assigned in this class, so it is null, and
     * org.json's put with a null value leaves the keyword key out of the request.
     */
    private String hintContet ;
    /**
     * Parsed raw responses, written by the matching parseNetworkResponse and read afterwards by
     * onResponse, which ignores its typed argument and works from these fields.
     */
    JSONObject ArticalBean;
    JSONObject detailBean;
    /**
     * Controls whether getCityDetail shows the progress dialog. It is true only until the first
     * pull in either direction, so only loads before any pull show the spinner.
     */
    private boolean isFirstLoading = true;
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        // A pull-down restarts paging through clear().
        clear();
        getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        uptime++;
        // Pages are counted from zero, so the offset is the page number times the page size. For
        // example, the third pull-up with perlimit 10 gives uptime 3 and offset 30. updatetotal is
        // the end of this page so the response handler can compare it with total_counts.
        startPosition = uptime*perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if(isUpLoad){
            getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);

        }else{
            mHandler.sendEmptyMessage(1);
            Toast.makeText(getActivity(),"已经没有啦",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Message 1 is the single "request finished" signal. Response, error and end-of-data paths all
     * send it so the pull-to-refresh animation stops. Any other code is ignored.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // onRefreshComplete is called only while a refresh is running, because list
                    // loads from judge, sort taps or the star popup also send message 1 without a
                    // pull in progress.
                    if (pull_city_list.isRefreshing()) {
                        pull_city_list.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }

        };
    };


    /**
     * Creates the nine row lists once. judge calls it only while mPath is null, because the
     * adapter keeps references to these exact list objects and new lists would detach it.
     */
    private void setdata(){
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
     * All nine lists are cleared together so their indices stay aligned, and a bound adapter is
     * notified at once. Every caller then asks for the first page, so paging starts again: page
     * counter, offset and end-of-data flag.
     */
    private void clear(){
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
     * Builds the spinner shown during a first list load. It is created in judge's list branch
     * before any getCityDetail call, and getCityDetail shows it and the list callback dismisses
     * it.
     */
    private void setDialog(){
        dialog = new ProgressDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);// 触屏外不关闭
        dialog.setCancelable(true);// 按返回键可关闭
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    /**
     * inint must run before judge, because judge and the requests it starts write to the views
     * that inint looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_cases, container, false);
        inint();
        judge();
        return view;
    }

    /**
     * One receiver is registered for eight actions, and onReceive tells them apart by the action
     * string.
     */
    private void inint(){

        IntentFilter intentFilter9 = new IntentFilter();
        intentFilter9.addAction("action.fabu");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter9);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.create");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("action.aplychengzhu");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("action.tongyi");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("action.movechengyuan");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter();
        intentFilter5.addAction("action.shengqing");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter5);

        IntentFilter intentFilter6 = new IntentFilter();
        intentFilter6.addAction("action.outcity");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter6);

        IntentFilter intentFilter7 = new IntentFilter();
        intentFilter7.addAction("action.qiehuan.city");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter7);

        // Every view looked up here is held for the fragment's life. Both layouts are inflated
        // together, and judge only toggles which container is visible.
        Linear_no_jion_city = view.findViewById(R.id.Linear_no_jion_city);
        Linear_jion_city = view.findViewById(R.id.Linear_jion_city);
        tx_city_name = view.findViewById(R.id.tx_city_name);
        tx_chengzhu = view.findViewById(R.id.tx_chengzhu);
        tx_gonggao = view.findViewById(R.id.tx_gonggao);
        img_city_head = view.findViewById(R.id.img_city_head);
        roundProgressBar1 = view.findViewById(R.id.roundProgressBar1);
        roundProgressBar2 = view.findViewById(R.id.roundProgressBar2);
        roundProgressBar3 = view.findViewById(R.id.roundProgressBar3);
        tx_num_01 = view.findViewById(R.id.tx_num_01);
        tx_num_02 = view.findViewById(R.id.tx_num_02);
        tx_num_03 = view.findViewById(R.id.tx_num_03);
        tx_fanrongdui = view.findViewById(R.id.tx_fanrongdui);
        tx_total_qianzhuang = view.findViewById(R.id.tx_total_qianzhuang);
        img_lever_01 = view.findViewById(R.id.img_lever_01);
        img_lever_02 = view.findViewById(R.id.img_lever_02);
        img_lever_03 = view.findViewById(R.id.img_lever_03);
        img_lever_04 = view.findViewById(R.id.img_lever_04);
        img_lever_05 = view.findViewById(R.id.img_lever_05);
        ll_xingji = view.findViewById(R.id.ll_xingji);
        tx_title = view.findViewById(R.id.tx_title);
        tx_zanwu = view.findViewById(R.id.tx_zanwu);
        img_changge_gonggao = view.findViewById(R.id.img_changge_gonggao);
        img_chengyuan = view.findViewById(R.id.img_chengyuan);
        img_search = view.findViewById(R.id.img_search);
        img_creat_city = view.findViewById(R.id.img_creat_city);
        tx_name = view.findViewById(R.id.tx_name);
        scoor = view.findViewById(R.id.scoor);
        ll_fanrong = view.findViewById(R.id.ll_fanrong);
        ll_people_num = view.findViewById(R.id.ll_people_num);
        img_show_01 = view.findViewById(R.id.img_show_01);
        img_show_02 = view.findViewById(R.id.img_show_02);
        pull_city_list = view.findViewById(R.id.pull_city_list);
        re_imge = view.findViewById(R.id.re_imge);
        Linear_head = view.findViewById(R.id.Linear_head);
        img_dian = view.findViewById(R.id.img_dian);
        img_qianzhuang = view.findViewById(R.id.img_qianzhuang);
        rela_ansewer = view.findViewById(R.id.rela_ansewer);

        // Header clicks all reach onClick, which switches on the view id. The pull list reports
        // its gestures to onPullDownToRefresh and onPullUpToRefresh.
        pull_city_list.setOnRefreshListener(this);
        img_changge_gonggao.setOnClickListener(this);
        img_chengyuan.setOnClickListener(this);
        img_search.setOnClickListener(this);
        ll_xingji.setOnClickListener(this);
        ll_fanrong.setOnClickListener(this);
        ll_people_num.setOnClickListener(this);
        img_creat_city.setOnClickListener(this);
        re_imge.setOnClickListener(this);
        img_qianzhuang.setOnClickListener(this);
        rela_ansewer.setOnClickListener(this);

    }

    /**
     * The stored is_chengchi value "1" selects the joined-city dashboard. Any other value,
     * including a missing one, selects the searchable city list. The dialog and the lists are
     * created only in that second branch, and getCityDetail depends on both. The adapter keeps the
     * lists of the first call, so a later call empties them as clear() does.
     */
    private void judge(){
        Log.i("defrgr",""+SharedPreferences.getInstance().getString("is_chengchi",""));
        if(!SharedPreferences.getInstance().getString("is_chengchi","").equals("1")){
            Linear_no_jion_city.setVisibility(View.VISIBLE);
            Linear_jion_city.setVisibility(View.GONE);
            setDialog();
            if (mPath == null) {
                setdata();
            } else {
                clear();
            }
            getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);

        }else{
            Linear_no_jion_city.setVisibility(View.GONE);
            Linear_jion_city.setVisibility(View.VISIBLE);
            jionCity();

        }
        Log.i("defrtg",""+SharedPreferences.getInstance().getString("chengchi_type",""));
        // The announcement edit icon is shown only when the stored role equals the literal "城主",
        // and it is hidden otherwise. INVISIBLE keeps its space in the layout.
        if(SharedPreferences.getInstance().getString("chengchi_type","").equals("城主")){
            img_changge_gonggao.setVisibility(View.VISIBLE);
        }else{
            img_changge_gonggao.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Requests details of the city whose id is stored as "chengchi_id", or an empty string if none
     * is stored. The result is painted by getArticle, whose DialogCallback constructor supplies
     * its own loading message.
     */
    private void jionCity(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id",SharedPreferences.getInstance().getString("chengchi_id",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/chengchi/get_info", false, new getArticle(getActivity(), RequestInfo.class),getActivity());

    }

    /**
     * Sends one page request with the given offset, limit, filter and sort values, and lets
     * getCityDetailArticle append the rows. Callers reset or advance the paging fields first.
     * Every caller passes the current field values, so the parameters shadow the fields only by
     * name.
     */
    private void getCityDetail(int offset,int limit ,String keyword,int level,int prosperity_sort,int member_sort){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The dialog field must already exist, which judge guarantees by calling setDialog before
        // its first getCityDetail.
        if(isFirstLoading){
            dialog.show();
        }
        try {
            paramsContent.put("offset",offset);
            paramsContent.put("limit",limit);
            paramsContent.put("keyword",keyword);
            paramsContent.put("level",level);
            paramsContent.put("prosperity_sort",prosperity_sort);
            paramsContent.put("member_sort",member_sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/chengchi/query_chengchi_list", false, new getCityDetailArticle(RequestInfo.class),getActivity());

    }


/**
 * Navigation cases start an activity and add extras where the target needs them. The two sort
 * cases and the star popup change a query field, clear the list and reload page zero.
 */
@Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.re_imge:
                Intent intentc = new Intent(getActivity(),ChengWaiActivity.class);
                startActivity(intentc);
                break;
            case R.id.img_search:
                Intent intent1 = new Intent(getActivity(),SearchCityActivity.class);
                intent1.putExtra("is_jion_city","0");
                startActivity(intent1);
                break;
            case R.id.ll_xingji:
                // The popup is kept in mCurPopupWindow. Its root-click listener shows a toast, and
                // each star item in it reloads the list with that star level.
                mCurPopupWindow = showTipPopupWindow(ll_xingji, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),"点击到弹窗内容",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.ll_fanrong:
                // The first tap (flag 0) sets prosperity_sort to 1 with the up icon. The second
                // (flag 1) sets 2 with the down icon, and so on alternately. member_sort keeps
                // whatever value it had, so both sorts are sent together.
                if(flag_fanrong % 2 ==0){
                    img_show_01.setImageResource(R.mipmap.shangla_gray);
                    prosperity_sort = 1;
                }else{
                    img_show_01.setImageResource(R.mipmap.xiala_gray);
                    prosperity_sort = 2;
                }
                // clear() runs before the request so startPosition is 0 and the old rows are gone
                // when the first page of the new order arrives.
                clear();
                getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);
                flag_fanrong++;
                break;
            case R.id.ll_people_num:
                if(flag_people % 2 ==0){
                    img_show_02.setImageResource(R.mipmap.shangla_gray);
                    member_sort = 1;
                }else{
                    img_show_02.setImageResource(R.mipmap.xiala_gray);
                    member_sort = 2;
                }
                clear();
                getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);
                flag_people++;
                break;
            case R.id.img_creat_city:
                Intent intentcreat = new Intent(getActivity(),CreatCityActivity.class);
                startActivity(intentcreat);
                break;
            case R.id.rela_ansewer:
                Intent intentg = new Intent(getActivity(),SuanliGuizeActivity.class);
                intentg.putExtra("sign","4");
                startActivity(intentg);
                break;
            case R.id.img_changge_gonggao:
                Intent intent2 = new Intent(getActivity(),FabuGongaoActivity.class);
                // The editor is pre-filled with the title kept from the last get_info response and
                // the announcement text currently shown, which may be null or empty before that
                // response arrives.
                intent2.putExtra("title",notice_title);
                intent2.putExtra("content",tx_gonggao.getText().toString());
                intent2.putExtra("flag","1");
                startActivity(intent2);
                break;
            case R.id.img_chengyuan:
                Intent intent3 = new Intent(getActivity(),ChengyuanActivity.class);
                startActivity(intent3);
                break;
            case R.id.img_qianzhuang:
                Intent intentqc = new Intent(getActivity(),QianZhuangActivity.class);
                startActivity(intentqc);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first n star images for level n and hides the rest with INVISIBLE, so the row
     * keeps its width. For example, level 3 shows images 1 to 3 and hides 4 and 5. A level outside
     * 1 to 5 changes nothing.
     */
    private void showLerver(){
        if(level == 1){
            img_lever_01.setVisibility(View.VISIBLE);
            img_lever_02.setVisibility(View.INVISIBLE);
            img_lever_03.setVisibility(View.INVISIBLE);
            img_lever_04.setVisibility(View.INVISIBLE);
            img_lever_05.setVisibility(View.INVISIBLE);
        }else if(level == 2){
            img_lever_01.setVisibility(View.VISIBLE);
            img_lever_02.setVisibility(View.VISIBLE);
            img_lever_03.setVisibility(View.INVISIBLE);
            img_lever_04.setVisibility(View.INVISIBLE);
            img_lever_05.setVisibility(View.INVISIBLE);
        }else if(level == 3){
            img_lever_01.setVisibility(View.VISIBLE);
            img_lever_02.setVisibility(View.VISIBLE);
            img_lever_03.setVisibility(View.VISIBLE);
            img_lever_04.setVisibility(View.INVISIBLE);
            img_lever_05.setVisibility(View.INVISIBLE);


        }else if(level == 4){
            img_lever_01.setVisibility(View.VISIBLE);
            img_lever_02.setVisibility(View.VISIBLE);
            img_lever_03.setVisibility(View.VISIBLE);
            img_lever_04.setVisibility(View.VISIBLE);
            img_lever_05.setVisibility(View.INVISIBLE);

        }else if(level == 5){
            img_lever_01.setVisibility(View.VISIBLE);
            img_lever_02.setVisibility(View.VISIBLE);
            img_lever_03.setVisibility(View.VISIBLE);
            img_lever_04.setVisibility(View.VISIBLE);
            img_lever_05.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the star-filter popup, sizes it to its content and shows it below the anchor. Each
     * of the five star entries clears the list, sets hintLevel to its number, requests page zero
     * and closes the popup. The returned window lets the caller keep a reference.
     */
    public PopupWindow showTipPopupWindow(View anchorView,  View.OnClickListener onClickListener) {

        final View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
        // Measuring with 0 for both specs means UNSPECIFIED, so the measured size is the content's
        // natural size, and the window below is created with exactly that width and height.
        contentView.measure(0, 0);
        TextView tx_star_01 = contentView.findViewById(R.id.tx_star_01);
        TextView tx_star_02 = contentView.findViewById(R.id.tx_star_02);
        TextView tx_star_03 = contentView.findViewById(R.id.tx_star_03);
        TextView tx_star_04 = contentView.findViewById(R.id.tx_star_04);
        TextView tx_star_05 = contentView.findViewById(R.id.tx_star_05);
        // 创建PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);
        // 设置PopupWindow的触摸事件
        contentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Tapping the popup's root closes it first and then forwards the click to the
                // caller's listener.
                onClickListener.onClick(v);
            }
        });
        tx_star_01.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // clear() comes before hintLevel is set and the request is sent, so the filtered
                // first page starts at offset 0 with empty lists.
                clear();
                hintLevel = 1;
                getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_02.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                clear();
                hintLevel = 2;
                getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_03.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                clear();
                hintLevel = 3;
                getCityDetail(startPosition,perlimit,hintContet ,hintLevel,prosperity_sort,member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_04.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                clear();
                hintLevel = 4;
                getCityDetail(startPosition,perlimit,hintContet , hintLevel,prosperity_sort,member_sort);
                popupWindow.dismiss();
            }
        });
        tx_star_05.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                clear();
                hintLevel = 5;
                getCityDetail(startPosition,perlimit,hintContet , hintLevel,prosperity_sort,member_sort);
                popupWindow.dismiss();
            }
        });
        // The listener removes itself on the first layout pass and does nothing else, so it fires
        // at most once per popup.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // A background drawable together with outside touchability lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Not focusable, so the popup does not take key focus and Back goes to the activity rather
        // than closing the popup.
        popupWindow.setFocusable(false);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup is placed directly below the anchor, aligned to its left edge.
        popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }

    /**
     * Same construction and touch settings as showTipPopupWindow, but with a two-item menu layout.
     * The first item opens ChengWaiActivity and closes the popup.
     */
    public PopupWindow showTipPopupWindowCai(View anchorView,  View.OnClickListener onClickListener) {

        final View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_mennue, null);
        contentView.measure(0, 0);
        TextView tx_chengwai_button = contentView.findViewById(R.id.tx_chengwai_button);
        TextView tx_tuichu = contentView.findViewById(R.id.tx_tuichu);
        // 创建PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);
        // 设置PopupWindow的触摸事件
        contentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onClickListener.onClick(v);
            }
        });
        tx_chengwai_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intentc = new Intent(getActivity(),ChengWaiActivity.class);
                startActivity(intentc);
                popupWindow.dismiss();
            }
        });
        tx_tuichu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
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
     * Callback for the get_info request. parseNetworkResponse stores the raw JSON in ArticalBean,
     * and onResponse reads the body string in it to fill the joined-city dashboard.
     */
    public class getArticle<T> extends DialogCallback<T> {

        public getArticle(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response r) {
            // Nothing is painted when is_encrypt is true, because only the unencrypted branch
            // parses the body.
            boolean isCompression =  ArticalBean.getBoolean("is_encrypt");
            try {
                if(!isCompression){
                    JSONObject body = JSON.parseObject(ArticalBean.getString("body"));
                    boolean success  = body.getBoolean("success");
                    if(!success){
                        // error_code "05" is handed to TuiChuUtils.sendTuchu. Any other failure
                        // shows the server's msg as a toast.
                        if(body.getString("error_code").equals("05")){
                            new TuiChuUtils(getActivity()).sendTuchu();

                        }else{
                            Toast.makeText(getActivity(),body.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        JSONObject data = JSON.parseObject(body.getString("data"));
                        tx_city_name.setText("名称："+data.getString("name"));
                        tx_chengzhu.setText("城主："+data.getString("nickname"));
                        tx_title.setText(data.getString("name"));
                        tx_gonggao.setText(data.getString("notice_content"));
                        tx_fanrongdui.setText("繁荣度："+data.getString("prosperity"));
                        ImageManager.getInstance().loadCircleImage(getActivity(),data.getString("logo"),img_city_head);
                        // Each rate string loses its last character and the rest is parsed as an
                        // integer, so a value made of 35 plus one trailing character sets progress
                        // 35. A value that is not digits after trimming throws, and the catch
                        // below skips the rest of the painting.
                        roundProgressBar1.setProgress(Integer.valueOf(data.getString("user_nums_rate").substring(0,data.getString("user_nums_rate").length()-1)));
                        tx_num_01.setText(""+data.getInteger("user_nums"));
                        roundProgressBar2.setProgress(Integer.valueOf(data.getString("senior_user_nums_rate").substring(0,data.getString("senior_user_nums_rate").length()-1)));
                        tx_num_02.setText(""+data.getInteger("senior_user_nums"));
                        roundProgressBar3.setProgress(Integer.valueOf(data.getString("ordinary_user_nums_rate").substring(0,data.getString("ordinary_user_nums_rate").length()-1)));
                        // The third count is shown with getString while the first two go through
                        // getInteger, so it appears exactly as the server sent it.
                        tx_num_03.setText(""+data.getString("ordinary_user_nums"));
                        tx_total_qianzhuang.setText(data.getString("total_amount"));
                        // Stored before showLerver reads it a few lines below.
                        level = data.getInteger("level");
                        notice_title = data.getString("notice_title");
                        // Only for the stored role "城主" does is_apply decide the dot. A value of 1
                        // shows the dot and sends "action.apply.city", and any other value hides
                        // it and sends "action.noapply.city". Every other role only hides the dot.
                        if(SharedPreferences.getInstance().getString("chengchi_type","").equals("城主")){
                            if(data.getInteger("is_apply")==1){
                                img_dian.setVisibility(View.VISIBLE);
                                Intent intent = new Intent();
                                intent.setAction("action.apply.city");
                                getActivity().sendBroadcast(intent);
                            }else{
                                img_dian.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                intent.setAction("action.noapply.city");
                                getActivity().sendBroadcast(intent);
                            }
                        }else{
                            img_dian.setVisibility(View.GONE);
                        }


                        // Stars are drawn after level is set, and the scroll view returns to the
                        // top so the refreshed header is visible.
                        showLerver();
                        scoor.scrollTo(0,0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read here into a string and parsed into ArticalBean. An empty body
                // returns null and leaves the field as it was.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                ArticalBean = JSON.parseObject(result);
            } catch (Exception e) {

            }

            // The superclass conversion still runs to produce the typed result, which onResponse
            // does not use.
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The superclass handles its own dialog and error work first, and then a generic
            // network-error toast is shown.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(getActivity(), "网络异常，请重新加载",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Callback for one page of the city list. parseNetworkResponse stores the raw JSON in
     * detailBean, and onResponse appends the page's rows, ends paging when the last page is
     * reached, and stops the refresh animation and dialog.
     */
    public class getCityDetailArticle<T> extends JsonCallback<T> {
        public getCityDetailArticle(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response r) {
            // As with the dashboard, nothing is processed when is_encrypt is true, including the
            // dialog dismissal and refresh stop at the end of each branch below.
            boolean isCompression =  detailBean.getBoolean("is_encrypt");
            try {
                if(!isCompression){
                    JSONObject body = JSON.parseObject(detailBean.getString("body"));
                    boolean success  = body.getBoolean("success");

                    if(!success){
                        if(body.getString("error_code").equals("05")){
                            new TuiChuUtils(getActivity()).sendTuchu();

                        }else{
                            Toast.makeText(getActivity(),body.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                        // Even on a server-side failure the pull animation is stopped and the
                        // dialog closed, so the list never stays stuck refreshing.
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();

                    }else{
                        JSONArray cityList = JSON.parseArray(body.getString("data"));
                        // total_counts is parsed from its string form, and a missing or
                        // non-numeric value throws into the catch below, before any rows are
                        // added.
                        pertotal = Integer.parseInt(body.getString("total_counts"));
                        // updatetotal is the end of the page just requested. With total_counts 25,
                        // the page at offset 20 gives 30 >= 25 and paging stops.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // A non-empty page shows the list and hides the empty text, then appends
                        // each city to all nine lists in the same order to keep indices aligned.
                        if(cityList.size()>0){
                            tx_zanwu.setVisibility(View.GONE);
                            pull_city_list.setVisibility(View.VISIBLE);
                            for(int j = 0;j < cityList.size();j++){
                                JSONObject city = (JSONObject) cityList.get(j);
                                mPath.add(city.getString("logo"));
                                mCityId.add(city.getInteger("id"));
                                mName.add(city.getString("name"));
                                mChengyuName.add(city.getString("nickname"));
                                mType.add(city.getInteger("level"));
                                mPeopleNum.add(String.valueOf(city.getInteger("user_nums")));
                                mTotalNum.add(String.valueOf(city.getInteger("total_nums")));
                                mFanrong.add(city.getString("prosperity"));
                                // The rate string loses its first three characters and the
                                // remainder is parsed as an integer. For example, three leading
                                // characters followed by 40 give 40.
                                mPro.add(Integer.valueOf(city.getString("prosperity_rate").substring(3,city.getString("prosperity_rate").length())));

                            }
                            // The adapter is created on the first non-empty page and bound to the
                            // list fields themselves. Later pages, and clears, only need
                            // notifyDataSetChanged because the same lists are mutated in place.
                            if(adapter == null){
                                adapter = new CityListAdapter(getActivity(),1,mPath,mName,mPeopleNum,mChengyuName,mType,mTotalNum,mFanrong,mPro,mCityId);
                                pull_city_list.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }


                        } else{
                            // The empty text replaces the list only when the empty page was the
                            // first one. An empty later page leaves the rows already shown.
                            if (startPosition == 0) {
                                tx_zanwu.setVisibility(View.VISIBLE);
                                pull_city_list.setVisibility(View.GONE);
                            }
                        }

                        // Reached for both empty and non-empty pages, so the refresh animation and
                        // dialog always end after a successful response.
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Stores the parsed JSON for onResponse. An empty body returns null before the
                // field is overwritten.
                detailBean = JSON.parseObject(result);
            } catch (Exception e) {

            }

            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(getActivity(), "网络异常，请重新加载",
                    Toast.LENGTH_SHORT).show();
            // A failed pull-up gives its page number back so the next pull-up asks for it again.
            if (uptime > 0) {
                uptime--;
            }
            mHandler.sendEmptyMessage(1);
            dialog.dismiss();
        }
    }

    /**
     * action.fabu only reloads the city details. Every other action re-runs judge, which reads the
     * stored membership again and rebuilds the matching view; after a switch of city the profile
     * is fetched first, so that the stored role is the one in the chosen city.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The checks are independent ifs on exact action strings, and each action matches at
            // most one of them.
            if(action.equals("action.fabu")){
                jionCity();
            }

            if(action.equals("action.create")){
                judge();
            }
            if(action.equals("action.aplychengzhu")){
                judge();
            }
            if(action.equals("action.tongyi")){
                Log.i("defrgr",""+SharedPreferences.getInstance().getString("is_chengchi",""));
                judge();
            }
            if(action.equals("action.movechengyuan")){
                Log.i("defrgr","1232434");
                judge();
            }
            if(action.equals("action.shengqing")){
                Log.i("defrgr","1232434");
                judge();
            }
            if(action.equals("action.outcity")){
                judge();
            }
            if(action.equals("action.qiehuan.city")){
                // Code 22 stores the profile, then sends action.shengqing, which re-runs judge.
                new GetServerUpdatinfo(getActivity(), 22).getInfo();
            }
        }

    };

    @Override
    public void onDestroyView() {
        // Balances the registrations made in inint, which runs from onCreateView. Each created
        // view registers the receiver once and removes it here.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
