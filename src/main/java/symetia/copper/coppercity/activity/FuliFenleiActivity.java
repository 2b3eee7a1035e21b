/*
 * Shows a scrolling page for one category id taken from the intent, with an ad carousel on top and
 * a paged list of items below, each item showing a company logo and name, up to five series names,
 * reward figures and a claim button that opens FuliDetailsActivity. initView allocates the item
 * lists and requests the ads for a position chosen by the intent's type. The ad callback fills the
 * carousel and then requests the first list page. MethodCallBack appends each returned item across
 * many parallel lists and creates or refreshes MyAdapter, which reads those same lists by row
 * index. Pull-down restarts paging at offset 0, pull-up asks for the next page until the server's
 * total is reached, and mHandler ends the refresh indicator. Every callback parses the raw reply
 * into a shared JSONObject field in parseNetworkResponse and reads that field back in onResponse.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.bannerutils.ADInfo;
import symetia.copper.coppercity.bannerutils.ImageCycleView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Implements OnRefreshListener2 so the pull-to-refresh scroll view calls onPullDownToRefresh and
 * onPullUpToRefresh. All list state lives in this activity's fields, which the inner adapter,
 * callbacks and popup read and change directly.
 */
public class FuliFenleiActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
     MyListview list_fuli;
    /**
     * One entry per row, each entry being that item's list of series names. It is shown in up to
     * five text views.
     */
    private List<List<String>>Xilie;
    /**
     * Scratch list for the item being parsed. A new instance is made per item, so rows never share
     * a series list.
     */
    private List<String>Xilie1;
    /**
     * Head through Jointypename, plus Xilie and ID, are parallel lists: index i in each holds one
     * field of the i-th loaded item, in server order across all pages. MethodCallBack appends one
     * value to each of them per item and getView reads them by the same index, so they must be
     * filled and cleared together.
     */
    private List<String>Head;
    private List<String>Name;
    private List<String>CanyuNum;
    private List<String>Content;
    private List<String>Type;
    private List<String>TongbanNum;
    private List<String>CashNum ;
    private List<String>LiquType ;
    private List<String>ShowType ;
    /**
     * Envelope of the latest list reply. MethodCallBack.parseNetworkResponse writes it and
     * MethodCallBack.onResponse reads it. An empty body leaves the previous value in place.
     */
    JSONObject updateBean;
    private List<String>Amounttype;
    private List<String>Unit;
    private List<String>Annual;
    private List<String>Annualunit;
    private List<String>Cash;
    private List<String>Cashunit;
    private List<String>Tongban;
    private List<String>Tongbanunit;
    private List<String>Clicknum;
    private List<String>Enddays;
    private List<String>Jointypename;
    private List<Integer>ID;
    /**
     * Written by the parseNetworkResponse of both bannerMethodCallBack and extreMethodCallBack and
     * read back in their onResponse, so it holds whichever of those two replies was parsed last.
     */
    JSONObject bannerBean;
    /**
     * Read from the intent extra cupter_id, or -1 when absent. It is sent as category_id with
     * every list request.
     */
    private Integer ID_fenlei;
    private List<Integer> cupter_id;
    /**
     * 轮播图片
     */
    private String[] imageUrls;
    /**
     * imageUrls, imageUrls_id, img_html and img_title are filled in the same loop, so one index
     * means the same ad in each. The carousel listener relies on this when it maps a clicked
     * position to a link and title.
     */
    private String[] imageUrls_id;
    private String[] img_html;
    private String[] img_title;
    /**
     * Handed to the carousel in bannerMethodCallBack, which only appends to it.
     */
    private ArrayList<ADInfo> infos = new ArrayList<>();
    private ImageCycleView mAdView;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Created on the first successful list reply and reused afterwards. It keeps references to the
     * activity's lists rather than copies.
     */
    MyAdapter adapter;
    /**
     * Offset of the page last requested: 0 for the first page and uptime * perlimit after a
     * pull-up.
     */
    private int startPosition = 0;
    private int perlimit = 10;
    boolean isUpLoad = true;//是否还有更多数据
    private int uptime = 0;//拉动的次数
    private int pertotal = 0;//总个数
    /**
     * Reset to perlimit whenever paging restarts, by pull-down or by the popup's confirm button.
     */
    private int updatetotal = perlimit;//加载到达的条目次数
    /**
     * True until the first pull-up and set back to true on a restart. The ad callback fills the
     * carousel only while it is true.
     */
    private boolean is_first = true;
    /**
     * current_num, all_num and is_can_get come from the fuli_reward object of each successful list
     * reply. They are kept as strings and logged.
     */
    String current_num;
    String all_num;
    String is_can_get;
    /**
     * Assigned only in startShakeAnimation; the popup's confirm button changes its fill settings.
     */
    RotateAnimation animation;//旋转动画
    /**
     * Message 1 comes from MethodCallBack at the start of every reply and from a pull-up once no
     * data is left. The handler is created while the activity is constructed, so its messages run
     * on the main thread, where the refresh view can be touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Completes the refresh only if one is running, then returns the scroll view to the
            // top in either case.
            if (msg.what == 1) {
                if (pullToRefreshScrollView.isRefreshing()) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
                pullToRefreshScrollView.scrollTo(0, 0);
            }
        }
    };
    /**
     * Order matters here. The lists are allocated before any request goes out, because replies
     * append to them. The first list page is requested from the ad callback rather than from here.
     * The intent's type picks the ad position: types 1 to 4 map to "4" to "7", so type 2 requests
     * "5". Any other type, including the default -1, sends no ad request, so no list page loads
     * until the user pulls down.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.fuli_fenlei);
        // The bar's title comes from the intent extra "title".
        BaseTitleother.setTitle(this, true,getIntent().getStringExtra("title"),"");
        list_fuli=(MyListview)findViewById(R.id.list_fuli);

        // Stops the list nested in the scroll view from taking focus.
        list_fuli.setFocusable(false);
        /**
         * 轮播图
         */
        mAdView = (ImageCycleView) findViewById(R.id.ad_view);
        /**
         * 刷新组件
         */
        pullToRefreshScrollView =(PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        // This activity handles both pull directions through OnRefreshListener2.
        pullToRefreshScrollView.setOnRefreshListener(this);
        ID_fenlei= getIntent().getIntExtra("cupter_id",-1);
        setdata();
        if (getIntent().getIntExtra("type",-1)==1){
            getBanner("4");
        }else if (getIntent().getIntExtra("type",-1)==2){
            getBanner("5");
        }else if (getIntent().getIntExtra("type",-1)==3){
            getBanner("6");
        }else if (getIntent().getIntExtra("type",-1)==4){
            getBanner("7");
        }
    }

    /**
     * Left empty; all loading starts from initView.
     */
    @Override
    void initData() {

    }
    /**
     * Sends ads_pos_id through LazyRequest.requestukAes to the ad endpoint, with
     * bannerMethodCallBack handling the reply. If the put fails, the error is only printed and the
     * request goes out without the id.
     */
    private void getBanner(String ads_pos_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("ads_pos_id", ads_pos_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/index/get_ad", false, new bannerMethodCallBack<>(RequestInfo.class), this);
    }
    /**
     * Sends an empty parameter object. On a successful reply, extreMethodCallBack shows the reward
     * popup with the returned tongban value.
     */
    private void getExtreGood() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/fuli/extrmk", false, new extreMethodCallBack<>(RequestInfo.class), this);
    }

    /**
     * Allocates every list once. Later loads clear and refill these same instances, which
     * MyAdapter keeps by reference.
     */
    private void setdata() {
        Head=new ArrayList<>();
        Name=new ArrayList<>();
        Xilie=new ArrayList<>();
        CanyuNum= new ArrayList<>();
        Content=new ArrayList<>();
        Type=new ArrayList<>();
        TongbanNum= new ArrayList<>();
        CashNum = new ArrayList<>();
         LiquType = new ArrayList<>();
         ShowType = new ArrayList<>();
         ID= new ArrayList<>();
        cupter_id= new ArrayList<>();
         Amounttype= new ArrayList<>();
         Unit= new ArrayList<>();
        Annual= new ArrayList<>();
        Annualunit= new ArrayList<>();
        Cash= new ArrayList<>();
        Cashunit= new ArrayList<>();
         Tongban= new ArrayList<>();
         Tongbanunit= new ArrayList<>();
         Clicknum= new ArrayList<>();
         Enddays= new ArrayList<>();
         Jointypename= new ArrayList<>();
    }
    /**
     * Empties each list in place instead of replacing it, so MyAdapter, which holds the same
     * references, sees zero rows after its next notifyDataSetChanged.
     */
    private void clear() {
        Head.clear();
        Name.clear();
        Xilie.clear();
        CanyuNum.clear();
        Content.clear();
        Type.clear();
        TongbanNum.clear();
        CashNum.clear();
         LiquType.clear();
         ShowType.clear();
         ID.clear();
        cupter_id.clear();
         Amounttype.clear();
         Unit.clear();
         Annual.clear();
         Annualunit.clear();
         Cash.clear();
         Cashunit.clear();
         Tongban.clear();
         Tongbanunit.clear();
         Clicknum.clear();
        Jointypename.clear();
         Enddays.clear();
    }
    /**
     * Row count and getItem come from mHead. getView reads its ten stored lists together with
     * activity lists it was not given (Annual, Cash, Amounttype, Jointypename and so on), all at
     * the same row index.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> mHead;
        private List<String> mName;
        private List<List<String>> mXilie;
        private List<String> mCanyuNum;
        private List<String> mContent;
        private List<String> mType;
        private List<String> mTongbanNum;
        private List<String> mCashNum;
        private List<String> mLiquType;
        private List<String> mShowType;

        public MyAdapter(List<String>Head,List<String>Name,List<List<String>>Xilie,List<String>CanyuNum, List<String>Content,
                         List<String>Type, List<String>TongbanNum,List<String>CashNum, List<String>LiquType,List<String>ShowType) {
            mHead = Head;
            mName = Name;
            mXilie = Xilie;
            mCanyuNum=CanyuNum;
            mContent=Content;
            mType= Type;
            mTongbanNum=TongbanNum;
            mCashNum=CashNum;
            mLiquType=LiquType;
            mShowType=ShowType;
        }

        @Override
        public int getCount() {
            // Every other list read in getView must hold at least this many entries.
            // MethodCallBack keeps them equal by appending to all of them together.
            return mHead.size();
        }

        @Override
        public Object getItem(int i) {
            return mHead.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id; rows have no stable key of their own.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(FuliFenleiActivity.this).inflate(R.layout.fuli_item, null);
                viewHolder.img_com_head =(ImageView)view.findViewById(R.id.img_com_head);
                viewHolder.tx_com_name =(TextView)view.findViewById(R.id.tx_com_name);
                viewHolder.tx_com_xilie =(TextView)view.findViewById(R.id.tx_com_xilie);
                viewHolder.tx_com_xilie_01 =(TextView)view.findViewById(R.id.tx_com_xilie_01);
                viewHolder.tx_com_xilie_02 =(TextView)view.findViewById(R.id.tx_com_xilie_02);
                viewHolder.tx_com_xilie_03 =(TextView)view.findViewById(R.id.tx_com_xilie_03);
                viewHolder.tx_com_xilie_04 =(TextView)view.findViewById(R.id.tx_com_xilie_04);
                viewHolder.tx_com_canyu =(TextView)view.findViewById(R.id.tx_com_canyu);
                viewHolder.tx_content =(TextView)view.findViewById(R.id.tx_content);
                viewHolder.img_hot =(TextView)view.findViewById(R.id.img_hot);
                viewHolder.tx_com_num =(TextView)view.findViewById(R.id.tx_com_num);
                viewHolder.tx_com_cash =(TextView)view.findViewById(R.id. tx_com_cash);
                viewHolder.tx_com_liqu =(TextView)view.findViewById(R.id.tx_com_liqu);
                viewHolder.tx_show_type =(TextView)view.findViewById(R.id. tx_show_type);
                viewHolder.tx_danwei_01 =(TextView)view.findViewById(R.id.tx_danwei_01);
                viewHolder.tx_danwei_02 =(TextView)view.findViewById(R.id.tx_danwei_02);
                viewHolder. ll_chaojifan =(LinearLayout)view.findViewById(R.id. ll_chaojifan);
                viewHolder. ll_zhengchang =(LinearLayout)view.findViewById(R.id. ll_zhengchang);
                viewHolder. ll_fenlei_type =(LinearLayout)view.findViewById(R.id. ll_fenlei_type);
                viewHolder. tx_fanli_01 =(TextView)view.findViewById(R.id. tx_fanli_01);
                viewHolder. tx_fanli_02 =(TextView)view.findViewById(R.id. tx_fanli_02);
                viewHolder. tx_fanli_03 =(TextView)view.findViewById(R.id. tx_fanli_03);
                viewHolder. tx_fanli_04 =(TextView)view.findViewById(R.id. tx_fanli_04);
                viewHolder. tx_fanli_05 =(TextView)view.findViewById(R.id. tx_fanli_05);
                viewHolder. tx_fanli_06 =(TextView)view.findViewById(R.id. tx_fanli_06);
                viewHolder. tx_fanli_07 =(TextView)view.findViewById(R.id. tx_fanli_07);
                viewHolder. tx_fanli_08 =(TextView)view.findViewById(R.id. tx_fanli_08);
                viewHolder. tx_fanli_09 =(TextView)view.findViewById(R.id. tx_fanli_09);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Loads the logo URL into the head image through ImageManager.
            ImageManager.getInstance().loadUrlImage(FuliFenleiActivity.this,mHead.get(i),viewHolder.img_com_head );
            viewHolder.tx_com_name.setText(mName.get(i));
            viewHolder. tx_fanli_01.setText(Annual.get(i));
            viewHolder. tx_fanli_02.setText(Annualunit.get(i));
            viewHolder. tx_fanli_03.setText(Cash.get(i));
            viewHolder. tx_fanli_04.setText(Cashunit.get(i));
            viewHolder. tx_fanli_05.setText(Tongban.get(i));
            viewHolder. tx_fanli_06.setText(Tongbanunit.get(i));
            viewHolder. tx_fanli_07.setText(Clicknum.get(i));
            viewHolder. tx_fanli_09.setText(Enddays.get(i));
            viewHolder. tx_fanli_08.setText(Jointypename.get(i));
            // For amount_type "0", ll_zhengchang shows, the other two blocks hide, and
            // tx_danwei_02 replaces tx_danwei_01. For "1", ll_zhengchang hides and ll_fenlei_type
            // shows. ll_chaojifan hides only when both the join type name and end days are empty;
            // when only end days is empty, just tx_fanli_09 hides.
            if ( Amounttype.get(i).equals("0")){
                viewHolder. ll_zhengchang.setVisibility(View.VISIBLE);
                viewHolder. ll_fenlei_type.setVisibility(View.GONE);
                viewHolder.ll_chaojifan.setVisibility(View.GONE);
                viewHolder. tx_danwei_01.setVisibility(View.GONE);
                viewHolder.  tx_danwei_02.setVisibility(View.VISIBLE);
            }
            else if (Amounttype.get(i).equals("1")){
                viewHolder. ll_zhengchang.setVisibility(View.GONE);
                boolean isempty1= Jointypename.get(i).isEmpty();
                boolean isemptytime= Enddays.get(i).isEmpty();
                // The single & is used on two booleans, so both sides are always evaluated; the
                // result is the same as &&.
                if (isempty1&isemptytime){
                    viewHolder.ll_chaojifan.setVisibility(View.GONE);
                }else {
                    viewHolder.ll_chaojifan.setVisibility(View.VISIBLE);
                    if (isemptytime){
                        viewHolder.tx_fanli_09.setVisibility(View.GONE);
                    }else {
                        viewHolder. tx_fanli_09.setVisibility(View.VISIBLE);
                    }
                }
                viewHolder. ll_fenlei_type.setVisibility(View.VISIBLE);
            }
            // One series text view is shown per name, up to five. A row with three names fills
            // tx_com_xilie, _01 and _02 and hides _03 and _04.
            if (mXilie.get(i).size()==1){
                viewHolder.tx_com_xilie.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_01.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_02.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_03.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_04.setVisibility(View.GONE);
                viewHolder.tx_com_xilie.setText(mXilie.get(i).get(0));
            }
            else if (mXilie.get(i).size()==2){
                viewHolder.tx_com_xilie.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_02.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_03.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_04.setVisibility(View.GONE);
                viewHolder.tx_com_xilie.setText(mXilie.get(i).get(0));
                viewHolder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
            }    else if (mXilie.get(i).size()==3){
                viewHolder.tx_com_xilie.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_03.setVisibility(View.GONE);
                viewHolder.tx_com_xilie_04.setVisibility(View.GONE);
                viewHolder.tx_com_xilie.setText(mXilie.get(i).get(0));
                viewHolder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                viewHolder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
            }else if (mXilie.get(i).size()==4){
                viewHolder.tx_com_xilie.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_03.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_04.setVisibility(View.GONE);
                viewHolder.tx_com_xilie.setText(mXilie.get(i).get(0));
                viewHolder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                viewHolder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
                viewHolder.tx_com_xilie_03.setText(mXilie.get(i).get(3));
            }   else if (mXilie.get(i).size()==5){
                viewHolder.tx_com_xilie.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_01.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_02.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_03.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie_04.setVisibility(View.VISIBLE);
                viewHolder.tx_com_xilie.setText(mXilie.get(i).get(0));
                viewHolder.tx_com_xilie_01.setText(mXilie.get(i).get(1));
                viewHolder.tx_com_xilie_02.setText(mXilie.get(i).get(2));
                viewHolder.tx_com_xilie_03.setText(mXilie.get(i).get(3));
                viewHolder.tx_com_xilie_04.setText(mXilie.get(i).get(4));
            }
            viewHolder.  tx_show_type .setText(mShowType.get(i));
            // Shows the participant count with a fixed suffix appended.
            viewHolder.tx_com_canyu.setText(mCanyuNum.get(i)+"参与");
            viewHolder.tx_content.setText(mContent.get(i));
            viewHolder.  img_hot.setText(mType.get(i));
            viewHolder. tx_com_num.setText(mTongbanNum.get(i));
            viewHolder. tx_com_cash.setText(mCashNum.get(i));
            // An is_end of "1" shows the ended text on the grey border. Any other value, including
            // an empty string, shows the claim text on the normal border. The button stays
            // clickable in both cases.
            if (mLiquType.get(i).equals("1")) {
                viewHolder.tx_com_liqu.setText("已结束");
                viewHolder.tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
            }else {
                viewHolder.tx_com_liqu.setText("马上领");
                viewHolder.tx_com_liqu.setBackgroundResource(R.drawable.border);
            }
            // A new listener is set on each bind so the recycled button uses the current row's i,
            // passing that row's ID and Name to the details screen.
            viewHolder.tx_com_liqu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(FuliFenleiActivity.this,FuliDetailsActivity.class);
                    // The cast selects the Serializable overload of putExtra for the boxed Integer
                    // id.
                    intent .putExtra("id", (Serializable) ID.get(i));
                    intent.putExtra("name",Name.get(i));
                    startActivity(intent);
                }
            });
            return view;
        }
        /**
         * Holds the looked-up child views of one inflated row so rebinding skips findViewById.
         */
        public  class ViewHolder{
            ImageView img_com_head ;
            TextView tx_com_name ;
            TextView tx_com_xilie ;
            TextView tx_com_xilie_01 ;
            TextView tx_com_xilie_02 ;
            TextView tx_com_xilie_03 ;
            TextView tx_com_xilie_04 ;
            TextView tx_com_canyu ;
            TextView tx_content ;
            TextView img_hot ;
            TextView tx_danwei_01 ;
            TextView tx_danwei_02 ;
            TextView tx_com_num ;
            TextView tx_com_cash ;
            TextView tx_com_liqu ;
            TextView  tx_show_type ;
            LinearLayout ll_chaojifan;
            LinearLayout ll_zhengchang;
            LinearLayout ll_fenlei_type;
            TextView tx_fanli_01;
            TextView tx_fanli_02;
            TextView tx_fanli_03;
            TextView tx_fanli_04;
            TextView tx_fanli_05;
            TextView tx_fanli_06;
            TextView tx_fanli_07;
            TextView tx_fanli_08;
            TextView tx_fanli_09;
        }
    }
    /**
     * 传入顶部图片资源
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // position indexes img_html and img_title, which were filled in the same order as the
            // image URLs given to the carousel.
            Intent intent=new Intent(FuliFenleiActivity.this,BannerActivity.class);
            intent.putExtra("url",img_html[position]);
            intent.putExtra("title",img_title[position]);
            startActivity(intent);
        }
        // The carousel calls this for each ad image; it delegates to the shared ImageLoader
        // instance.
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);//使用ImageLoader加载图片
        }
    };
    /**
     * Handles the ad reply. parseNetworkResponse stores the raw envelope in bannerBean, and
     * onResponse reads is_encrypt and body from it. A reply marked encrypted is not processed and
     * does not trigger the list request.
     */
    public class bannerMethodCallBack<T> extends JsonCallback<T> {
        public bannerMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean jiami = bannerBean.getBoolean ( "is_encrypt" );
            if( !jiami){
                try {
                    JSONObject jsonObject=JSON.parseObject(bannerBean.getString("body"));
                    boolean isSuccess=jsonObject.getBoolean("success");
                    // A failure with error_code "05" calls TuiChuUtils.sendTuchu and then still
                    // reaches the list request below. Any other error code returns before the list
                    // request.
                    if( !isSuccess){
                        String ca=(jsonObject.getString("error_code"));
                        if(!ca.equals("05")){
                            return;
                        }
                        new  TuiChuUtils(FuliFenleiActivity.this).sendTuchu();//亲，您的账号在别的手机登录或被其它用户挤下线。
                    } else {
                        // This runs only while is_first is true. An empty data array gives four
                        // zero-length arrays and skips setImageResources.
                        if (is_first){
                            JSONArray jsonarray1= JSON.parseArray(jsonObject.getString("data" ));
                            imageUrls=new String[jsonarray1.size()];
                            img_html=new String[jsonarray1.size()];
                            img_title=new String[jsonarray1.size()];
                            imageUrls_id= new String[jsonarray1.size()];
                            if( jsonarray1 .size()>0){
                                for( int j=0;j<jsonarray1 .size();j++){
                                    JSONObject jobj= (JSONObject)jsonarray1 .get(j);
                                    imageUrls[j]=jobj.getString("img");
                                    img_html[j]=jobj.getString("url");
                                    imageUrls_id[j]=jobj.getString("id");
                                    img_title[j]=jobj.getString("title");
                                }
                                // Appends one ADInfo per image URL to infos, in the same order as
                                // the parallel arrays.
                                for (int i = 0; i <imageUrls.length ; i++) {
                                    ADInfo info = new ADInfo();
                                    info.setUrl(imageUrls[i]);//添加data数据url
                                    infos.add(info);
                                }
                                mAdView.setImageResources(infos, mAdCycleViewListener);
                            }
                        }}
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached after success, after an "05" logout, or after an exception caught above.
                // It requests the first page with the current startPosition (0 at start-up) and
                // perlimit.
                getLable(startPosition,perlimit);
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String bodyString= response.body().string();
                if( TextUtils.isEmpty(bodyString) ){
                    return null ;
                }
                bannerBean=JSON.parseObject(bodyString);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Uses bannerBean as its envelope store, the same field the ad callback uses. On an
     * unencrypted success it shows SelectPicPopupWindow centred over the view base_other. Failures
     * and encrypted replies show nothing.
     */
    public class extreMethodCallBack<T> extends JsonCallback<T> {
        public extreMethodCallBack(Class<T> clazz) {
            super(clazz);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean jiami = bannerBean.getBoolean ( "is_encrypt" );
            if( !jiami){
                try {
                    JSONObject jsonObject=JSON.parseObject(bannerBean.getString("body"));
                    boolean isSuccess=jsonObject.getBoolean("success");
                    if( isSuccess){
                        JSONObject jsonObjectNum=JSON.parseObject(jsonObject.getString("data"));
                        // The popup text is built from data.tongban.
                        SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(FuliFenleiActivity.this,jsonObjectNum.getString("tongban"));
                        menuWindow.showAtLocation((View) findViewById(R.id.base_other), Gravity.CENTER, 0, 0);
                    }}catch (Exception e){
                    e.printStackTrace();
                }}
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String bodyString= response.body().string();
                if( TextUtils.isEmpty(bodyString) ){
                    return null ;
                }
                // Overwrites the same bannerBean field that the ad callback writes.
                bannerBean=JSON.parseObject(bodyString);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Passes the loading text to DialogCallback, which takes the activity and shows it while the
     * list request runs. onResponse appends the page to the parallel lists.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Sent before any parsing, so the refresh indicator stops and the view scrolls up
            // whatever happens below.
            mHandler.sendEmptyMessage(1);
            boolean jiami = updateBean.getBoolean ( "is_encrypt" );
            try{
                if( !jiami){
                    JSONObject jsonObject=JSON.parseObject(updateBean.getString("body"));
                    boolean isSuccess=jsonObject.getBoolean("success");
                    if( !isSuccess){
                        String ca=(jsonObject.getString("error_code"));
                        // Error code "05" triggers sendTuchu and stops there. Any other error
                        // shows the server's msg field in a toast and adds no rows.
                        if(ca.equals("05")){//亲，您的账号在别的手机登录或被其它用户挤下线。
                            new TuiChuUtils(FuliFenleiActivity.this).sendTuchu();
                            return;
                        }else {
                            Toast.makeText(FuliFenleiActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // pertotal is the server's total. isUpLoad turns false once updatetotal
                        // reaches it; updatetotal is the requested offset plus perlimit. With
                        // perlimit 10 and 25 items, the first page and the pull-up at offset 10
                        // keep it true. The pull-up at offset 20 turns it false, and the next
                        // pull-up only shows the toast. A non-numeric total throws and is caught
                        // below, so nothing is added for that page.
                        pertotal=Integer.parseInt(jsonObject.getString("total_counts"));
                        if(updatetotal>pertotal||updatetotal==pertotal){
                            isUpLoad=false;
                        }
                        JSONObject jsonObjectNum=JSON.parseObject(jsonObject.getString("fuli_reward"));
                        // is_draw, user_num and fuli_num are read as strings from the fuli_reward
                        // object.
                        is_can_get=jsonObjectNum.getString ( "is_draw" );
                        current_num=jsonObjectNum.getString ( "user_num" );
                        all_num=jsonObjectNum.getString ("fuli_num" );
                        Log.i("dedefrf",current_num+"");
                        Log.i("dedefrf1",all_num+"");
                        Log.i("dedefrf2",is_can_get+"");
                        // Each element of data becomes one row. One value goes onto each parallel
                        // list, and the series names are collected from each series element's
                        // name. Both ShowType and Jointypename take join_type_name, both Cash and
                        // CashNum take cash, and both Tongban and TongbanNum take tongban.
                        JSONArray jsonarray= JSON.parseArray(jsonObject.getString("data" ));
                        for( int j=0;j<jsonarray .size();j++){
                            JSONObject jobj=(JSONObject)jsonarray .get(j);
                            Head.add(jobj.getString("company_logo" ));
                            Name.add(jobj.getString("company_name" ));
                            JSONArray jsonarray1= JSON.parseArray(jobj.getString("series" ));
                            Xilie1 =new ArrayList<>();
                            for (int k=0;k<jsonarray1.size();k++){
                                JSONObject jobj1=(JSONObject)jsonarray1 .get(k);
                                Xilie1.add(jobj1.getString("name"));
                            }
                            Xilie.add(Xilie1);
                            CanyuNum.add(jobj.getString("share_num" ));
                            Type.add( jobj.getString("tag"));
                            TongbanNum.add(jobj.getString( "tongban"));
                            CashNum .add(jobj.getString( "cash"));
                            LiquType.add( jobj.getString("is_end"));
                            Content.add( jobj.getString("activity_des"));
                            // getInteger keeps the id boxed so it can go into the details intent
                            // as a Serializable.
                            ID.add( jobj.getInteger("id"));
                            ShowType.add( jobj.getString("join_type_name"));
                            Unit.add( jobj.getString("unit"));
                            Amounttype.add( jobj.getString("amount_type"));
                            Annual.add( jobj.getString("annual"));
                            Annualunit.add( jobj.getString("annual_unit"));
                            Cash.add( jobj.getString("cash"));
                            Cashunit.add( jobj.getString("cash_unit"));
                            Tongban.add( jobj.getString("tongban"));
                            Tongbanunit.add( jobj.getString("tongban_unit"));
                            Clicknum.add( jobj.getString("click_num"));
                            Enddays.add( jobj.getString("end_days"));
                            Jointypename.add( jobj.getString("join_type_name"));
                        }
                        // The first page creates the adapter over the lists themselves. Later
                        // pages and reloads change those lists in place, so a notify is enough.
                        if(adapter==null){
                            adapter= new MyAdapter(Head,Name,Xilie,CanyuNum,Content,Type,TongbanNum,CashNum,LiquType,ShowType);
                            list_fuli .setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        // Scrolls back to the top after every page, pull-ups included.
                        pullToRefreshScrollView.scrollTo(0, 0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String bodyString= response.body().string();
                if( TextUtils.isEmpty(bodyString) ){
                    return null ;
                }
                // Holds the parsed envelope for onResponse. An empty body returns null before this
                // line, and a parse error is swallowed, so in both cases the previous envelope
                // stays.
                updateBean=JSON.parseObject(bodyString);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Restarts paging. It clears the rows and notifies the adapter before the request, so the list
     * is empty while loading. Then it resets is_first, isUpLoad, uptime, startPosition and
     * updatetotal to their start values and requests offset 0. The ads are not requested again.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        is_first=true;
        isUpLoad=true;
        uptime=0;
        startPosition=0;
        updatetotal=perlimit;
        getLable( startPosition, perlimit);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        uptime=uptime+1;
        is_first=false;
        // uptime counts pull-ups since the last reset, so the n-th pull-up asks for offset n *
        // perlimit; with perlimit 10 the third asks for 30. updatetotal is one page more and is
        // compared with total_counts in MethodCallBack.
        startPosition=uptime*perlimit;
        updatetotal=(uptime+1)*perlimit;
        // When isUpLoad is already false no request is made; message 1 ends the indicator and a
        // toast is shown instead. uptime and startPosition still advance in that case, and only a
        // restart resets them.
        if(isUpLoad){
            getLable(startPosition, perlimit);
        }else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, "已经没有啦",Toast .LENGTH_SHORT).show();
        }
    }
    /**
     * 获取列表数据
     * @param offset 联网加载数据的起始位置
     * @param limit 每次联网的条目数
     */
    private void getLable(int offset, int limit) {
        // Builds offset, limit and category_id and posts them through LazyRequest.requestukAes
        // with a new MethodCallBack. That callback appends the page after the rows already held,
        // so pages arrive in request order.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put ( "offset", offset );//起始位置
            paramsContent.put ( "limit", limit );//查询条目
            paramsContent.put ( "category_id", ID_fenlei );//分类大id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.service.example/api/fulilist", false, new MethodCallBack<>(FuliFenleiActivity.this, RequestInfo.class), this);
    }
    /**
     * 开始指针晃动的动画
     */
    private void startShakeAnimation( View v){
        // CycleInterpolator(3) maps progress through three sine cycles between -1 and 1. The view
        // therefore swings between -15 and 15 degrees about its own centre, three times per 2000
        // ms run.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);//循环次数
        animation = new RotateAnimation(0.0f,
                15.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // Waits 1000 ms before the first run; a repeat count of -1 means the animation repeats
        // without end.
        animation.setStartOffset(1000);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        animation.setInterpolator(cycleInterpolator);
        v.startAnimation(animation);
    }
    /**
     * A full-screen, focusable popup that reports the tongban amount passed in as msg. Confirming
     * reloads the list from the first page; the close image only dismisses.
     */
    class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView tx_ensure;
        private TextView tx_content;
        private  ImageView img_dele;

        public SelectPicPopupWindow(Activity context, String msg) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popu_getfuli, null);
            tx_ensure=(TextView) mMenuView.findViewById(R.id.tx_ensure);
            tx_content=(TextView) mMenuView.findViewById(R.id.tx_content);
            img_dele=(ImageView) mMenuView.findViewById(R.id.img_dele);
            // msg is placed unchanged between fixed prefix and suffix text.
            tx_content.setText("已获得"+msg+"个铜板奖励");
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the popup receive touches and the back key while it is shown.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            setBackgroundDrawable(dw);
            tx_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets fill on the animation field from startShakeAnimation, then repeats the
                    // pull-down reset without notifying the adapter first. The reloaded first page
                    // is appended to the emptied lists when MethodCallBack answers, and then the
                    // popup closes.
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    clear();
                    is_first=true;
                    isUpLoad=true;
                    uptime=0;
                    startPosition=0;
                    updatetotal=perlimit;
                    getLable( startPosition, perlimit);
                    dismiss();
                }
            });
            // Closes the popup without changing any list or paging state.
            img_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }
}
