/*
 * Loads and shows the home screen: a banner carousel or single banner, yesterday's figures, a
 * paged article list and current price figures. onCreateView binds views and allocates the article
 * lists, then calls getHome. The requests run as a chain: a successful home response requests the
 * first article page, and each successful article response requests the market figures. Each
 * callback's parseNetworkResponse stores the parsed response envelope in a field that its
 * onResponse then reads, and onResponse handles an envelope only when its is_encrypt flag is
 * false. Pull-down and pull-up change the paging fields and re-enter the chain at getArticle, and
 * handler message 1 ends the pull-to-refresh indicator.
 */
package symetia.copper.coppercity.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.BannerActivity;
import symetia.copper.coppercity.activity.BitebiListActivity;
import symetia.copper.coppercity.activity.GonglueActivity;
import symetia.copper.coppercity.activity.NewHuoDongActivity;
import symetia.copper.coppercity.activity.NewJionActivity;
import symetia.copper.coppercity.activity.NewsFlashActivity;
import symetia.copper.coppercity.activity.PayNumActivity;
import symetia.copper.coppercity.activity.TaskActivity;
import symetia.copper.coppercity.adpter.HomeNewAdapter;
import symetia.copper.coppercity.adpter.TaskAdapter;
import symetia.copper.coppercity.bannerutils.ADInfo;
import symetia.copper.coppercity.bannerutils.ImageCycleView;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.scorllertext.AutoTextView;
import symetia.copper.coppercity.utils.GifView;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.MyListview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class HomeFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private static int sCount = 0;
    private View view;
    private ImageView img_ear;
    private int position;
    private int third;
    private boolean isSecrect;
    private RelativeLayout rell_bitebi;
    private ProgressDialog dialog;
    private RelativeLayout rela_sign, rela_task, rela_flexiable, rela_jion;
    // 广告栏轮播
    private ImageCycleView mAdView, mAdView2;
    /**
     * Rebuilt from imageUrls on each home response with more than one banner, in the same order,
     * so carousel positions match the indexes of the banner arrays.
     */
    private ArrayList<ADInfo> infos = new ArrayList<>();
    /**
     * Parallel arrays, one slot per banner in the home response's data array; the carousel and
     * single-banner click handlers read img_html and img_title by the same index.
     */
    private String[] imageUrls;
    private String[] imageUrls_id;
    private String[] img_html;
    private String[] img_title;
    private List<String> str = new ArrayList<String>();
    private List<String> str_id = new ArrayList<>();
    private List<String> str_content = new ArrayList<>();
    private ImageView banner_img;
    private FrameLayout fram;


    final Handler handler = new Handler();
    private AutoTextView mTextView02;
    private TextView tx_check_mingxi;

    private int tongban_flag = 0;

    // 总条数
    private int pertotal = 0;
    /**
     * Cleared once an article response shows that the rows requested so far reach total_counts;
     * pull-down sets it true again, and while it is false a pull-up sends no request.
     */
    boolean isUpLoad = true;
    // 开始的条数
    private int startPosition = 0;
    // 每页显示多少
    private int perlimit = 10;
    /**
     * Row count up to the end of the newest requested page, compared with total_counts to decide
     * whether more pages exist; starts at one page.
     */
    private int updatetotal = perlimit;
    //    分页数目
    private int uptime = 0;
    MyListview list_new, pull_my_task;

    GifView gif1;
    /**
     * Pattern "#.00" always prints two decimals and drops a zero integer part, e.g. 6.5 gives
     * "6.50" and 0.5 gives ".50".
     */
    DecimalFormat df;
    ArrayList<Integer> mVoteData;
    private LinearLayout linear_guide_renzheng;
    private MyListview main_vote_list;
    private TextView tx_title_new;
    private LinearLayout ll_new_01, ll_new_02, ll_new_03;
    private ImageView img_new_jion;

    private TextView tx_usdt, tx_cny, tx_curent_time, tx_di, tx_gao;
    private TextView tx_zuori, tx_zuori_fenbi, tx_zuori_meit;
    private TextView tx_jiangli_zuori, tx_jiangli_benyue;
    ArrayList<String> mNumtiaozhu;
    ArrayList<String> mNametiaozhu;
    private Integer[] mColortiaozhu;

    private int is_update = 0;
    private List<String> mName;
    private List<String> mFace;
    private List<String> mMoney;
    /**
     * The New* lists are parallel, one entry per article row, filled together in the same loop;
     * the adapter shows path, title, content and source, and an item click reads NewTitle and
     * NewPi at the clicked position.
     */
    private List<String> NewTitle;
    private List<String> NewPi;
    private List<String> mType;
    private List<String> Info;
    private List<String> mIsvalidity;
    private List<Integer> mId, mStaus, mStatu;
    private List<Integer> NewId;
    private List<Integer> mTime;
    private List<String> is_sign;
    private List<String> NewPath;
    private List<String> NewContent;
    private List<String> NewCome;
    Map<String, Float> pieValues = new HashMap<String, Float>();

    // 上拉 下拉 刷新
    PullToRefreshScrollView pullToRefreshScrollView;
    TaskAdapter taskAdapter;
    /**
     * The loading dialog is shown for an article request only while this is true; the first pull
     * in either direction sets it false for good.
     */
    private boolean isFirstLoading = true;
    /**
     * Message 1 closes the pull-to-refresh indicator if it is running; it is sent after every
     * article response, success or failure, on article network errors, and when a pull-up finds no
     * more pages.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 刷新完毕后的其它处理
                    if (pullToRefreshScrollView.isRefreshing()) {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    break;
            }
        }
    };
    /**
     * Of these, homeBean and marketBean are written by the matching callback's
     * parseNetworkResponse and read in that callback's onResponse; ArticalBean receives every
     * article envelope, while the article callback reads its own copy.
     */
    JSONObject bannerBean;
    JSONObject ArticalBean;
    JSONObject fastBean;
    JSONObject shouBean;
    JSONObject taskBean;
    JSONObject updateBean;
    JSONObject homeBean;
    JSONObject marketBean;
    private JSONObject weathBean;
    String SHOUYI;

    public HomeFragment() {
        // Required empty public constructor
    }


    /**
     * Order matters: the dialog must exist before callbacks dismiss it, views must be bound before
     * responses write to them, and the lists must be allocated before the first article response
     * adds to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        setDialog();
        init();
        setdata();
        getHome();
        return view;
    }

    /**
     * Builds a new dialog on each call and replaces the field, so a later dismiss acts on the
     * newest instance. Feature 1 is Window.FEATURE_NO_TITLE; the dialog can be cancelled with back
     * but not by touching outside it.
     */
    private void setDialog() {
        dialog = new ProgressDialog(getContext());
        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载....");
    }

    /**
     * Creates the article lists once; cleardata and the article callback assume they are non-null.
     */
    private void setdata() {
        NewId = new ArrayList<Integer>();
        NewPath = new ArrayList<>();
        NewTitle = new ArrayList<>();
        NewContent = new ArrayList<>();
        NewCome = new ArrayList<>();
        NewPi = new ArrayList<>();
    }

    /**
     * Empties all article lists together so they stay aligned; called only when a response for
     * offset 0 arrives.
     */
    private void cleardata() {

        NewId.clear();
        NewPath.clear();
        NewTitle.clear();
        NewContent.clear();
        NewCome.clear();
        NewPi.clear();
    }

    /**
     * Requests the home data with a fixed ads_pos_id; the gethome callback handles the result and,
     * on success, continues the chain with the first article page.
     */
    private void getHome() {
        setDialog();
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        try {
            paramsContent.put("ads_pos_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent,
                "https://www.service.example/api/home/index", false, new gethome<RequestInfo>(RequestInfo.class), getActivity());
    }

    /**
     * Requests one article page with fixed category and platform values; offset and limit come
     * from the caller, e.g. offset 20 and limit 10 for the third page.
     */
    private void getArticle(int offset, int limit) {
        setDialog();
        if (isFirstLoading) {
            dialog.show();
        }
        org.json.JSONObject paramsContent = new org.json.JSONObject();

        try {
            paramsContent.put("category_id", "9");
            paramsContent.put("platform", "2");
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The offset is stored on this request's own callback, so its response knows whether it is
        // the first page even if startPosition has changed since.
        getArticle<RequestInfo> callback = new getArticle<>(RequestInfo.class);
        callback.offset = offset;
        LazyRequest.requestukAes(paramsContent,
                "https://www.service.example/api/home/article_list", false, callback, getActivity());
    }

    /**
     * Sends an empty parameter object; the response fills the price text views.
     */
    private void getMarket() {

        org.json.JSONObject paramsContent = new org.json.JSONObject();

        LazyRequest.requestukAes(paramsContent,
                "https://www.service.example/api/hashrate/market", false, new getMarketr<>(RequestInfo.class), getActivity());
    }

    /**
     * Binds every view, hides the title and three new-item rows, and registers this fragment for
     * clicks. Views with no case in onClick, such as the new-item rows, fall through the switch
     * and do nothing.
     */
    private void init() {
        tx_zuori = (TextView) view.findViewById(R.id.tx_zuori);
        tx_zuori_fenbi = (TextView) view.findViewById(R.id.tx_zuori_fenbi);
        tx_zuori_meit = (TextView) view.findViewById(R.id.tx_zuori_meit);
        tx_curent_time = (TextView) view.findViewById(R.id.tx_curent_time);

        list_new = (MyListview) view.findViewById(R.id.list_new);
        tx_usdt = (TextView) view.findViewById(R.id.tx_usdt);
        tx_cny = (TextView) view.findViewById(R.id.tx_cny);
        mTextView02 = (AutoTextView) view.findViewById(R.id.switcher02);
        pull_my_task = (MyListview) view.findViewById(R.id.mylist);
        main_vote_list = (MyListview) view.findViewById(R.id.main_vote_list);
        img_ear = (ImageView) view.findViewById(R.id.img_ear);
        rela_sign = (RelativeLayout) view.findViewById(R.id.rela_sign);
        rela_task = (RelativeLayout) view.findViewById(R.id.rela_task);
        rela_flexiable = (RelativeLayout) view.findViewById(R.id.rela_flexiable);
        rela_jion = (RelativeLayout) view.findViewById(R.id.rela_jion);
        rell_bitebi = (RelativeLayout) view.findViewById(R.id.rell_bitebi);
        tx_jiangli_benyue = (TextView) view.findViewById(R.id.tx_jiangli_benyue);
        tx_jiangli_zuori = (TextView) view.findViewById(R.id.tx_jiangli_zuori);
        tx_check_mingxi = (TextView) view.findViewById(R.id.tx_check_mingxi);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);

        tx_title_new = (TextView) view.findViewById(R.id.tx_title_new);
        ll_new_01 = (LinearLayout) view.findViewById(R.id.ll_new_01);
        ll_new_02 = (LinearLayout) view.findViewById(R.id.ll_new_02);
        ll_new_03 = (LinearLayout) view.findViewById(R.id.ll_new_03);
        banner_img = (ImageView) view.findViewById(R.id.banner_img);
        fram = (FrameLayout) view.findViewById(R.id.fram);
        mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);

        tx_gao = (TextView) view.findViewById(R.id.tx_gao);
        tx_di = (TextView) view.findViewById(R.id.tx_di);
        img_new_jion = (ImageView) view.findViewById(R.id.img_new_jion);

        tx_title_new.setVisibility(View.GONE);
        ll_new_01.setVisibility(View.GONE);
        ll_new_02.setVisibility(View.GONE);
        ll_new_03.setVisibility(View.GONE);
        ll_new_01.setOnClickListener(this);
        ll_new_02.setOnClickListener(this);
        ll_new_03.setOnClickListener(this);
        rell_bitebi.setOnClickListener(this);
        tx_curent_time.setOnClickListener(this);
        img_new_jion.setOnClickListener(this);
        pullToRefreshScrollView.setOnRefreshListener(this);

        df = new DecimalFormat("#.00");

        gif1 = (GifView) view.findViewById(R.id.gif1);
        // The GIF resource is set once here and is not changed elsewhere in this class.
        gif1.setMovieResource(R.raw.bitebi);

        rela_sign.setOnClickListener(this);
        rela_task.setOnClickListener(this);
        rela_flexiable.setOnClickListener(this);
        rela_jion.setOnClickListener(this);
        tx_check_mingxi.setOnClickListener(this);
        img_ear.setOnClickListener(this);
        banner_img.setOnClickListener(this);

        // Position indexes NewTitle and NewPi directly, which relies on the adapter rows being
        // built from lists filled in the same loop.
        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsFlashActivity.class);
                intent.putExtra("title", NewTitle.get(position));
                intent.putExtra("pi", NewPi.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Each case opens one activity; the banner case passes slot 0 because the single banner view
     * is shown only when exactly one banner came back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_curent_time:
                Intent intent_time = new Intent(getActivity(), BitebiListActivity.class);
                startActivity(intent_time);
                break;
            case R.id.banner_img:
                Intent intent_banner = new Intent(getActivity(), BannerActivity.class);
                intent_banner.putExtra("url", img_html[0]);
                intent_banner.putExtra("title", img_title[0]);
                startActivity(intent_banner);
                break;
            case R.id.rela_sign:
                Intent intent_task = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent_task);
                break;
            case R.id.rela_task:
                Intent intent_gong = new Intent(getActivity(), GonglueActivity.class);
                startActivity(intent_gong);
                break;
            case R.id.rela_flexiable:
                Intent intent_pay = new Intent(getActivity(), PayNumActivity.class);
                startActivity(intent_pay);
                break;
            case R.id.rela_jion:
                Intent intent_jion = new Intent(getActivity(), NewJionActivity.class);
                startActivity(intent_jion);
                break;
            case R.id.img_new_jion:
                Intent intent_new = new Intent(getActivity(), NewHuoDongActivity.class);
                startActivity(intent_new);
                break;
        }
    }

    /**
     * The carousel position indexes img_html and img_title, which line up with infos because both
     * are built from the same banner order.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            Intent intent = new Intent(getActivity(), BannerActivity.class);
            intent.putExtra("url", img_html[position]);
            intent.putExtra("title", img_title[position]);
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Image loading for carousel slides goes through the shared ImageLoader instance.
            ImageLoader.getInstance().displayImage(imageURL, imageView);

        }
    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Stops the loading dialog from showing for this and every later article request.
        isFirstLoading = false;
        // The paging state is reset before the request, and the lists are cleared when the
        // first-page response arrives, so the response rebuilds the list from the first page.
        // Banners and market figures are not reloaded here.
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        getArticle(startPosition, perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isFirstLoading = false;
        uptime++;

        // startPosition and updatetotal are both derived from the page counter. For example,
        // uptime 2 and perlimit 10 give offset 20. updatetotal holds the rows up to the end of
        // this page.
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        // With no more pages, no request is sent, so message 1 is posted here to close the
        // indicator at once.
        if (isUpLoad) {
            getArticle(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(getActivity(), "已经没有啦", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback for the market request; fills the USDT and CNY price views and the two other price
     * views from the response's data object.
     */
    public class getMarketr<T> extends JsonCallback<T> {

        public getMarketr(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads the envelope stored by parseNetworkResponse; an encrypted envelope skips all
            // handling and leaves the dialog as it is.
            boolean booleanValue = marketBean.getBoolean("is_encrypt");
            try {

                if (!booleanValue) {


                    JSONObject jsonObject = JSON.parseObject(marketBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {

                        // Error code "05" is handed to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg text.
                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(getActivity());
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    } else {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));

                        tx_usdt.setText(jsonObject1.getString("usdt"));
                        // The cny string is parsed to a float and formatted with df, e.g. "6.4567"
                        // becomes "6.46".
                        tx_cny.setText(df.format(Float.valueOf(jsonObject1.getString("cny"))));

                        tx_di.setText(jsonObject1.getString("usdt"));
                        tx_gao.setText(jsonObject1.getString("high"));
                        dialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads the body into marketBean before onResponse runs; an empty body returns null, and a
         * parse exception is swallowed, leaving marketBean as before.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();

                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                marketBean = JSON.parseObject(responseData);


            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        /**
         * Shows a network error toast and dismisses the dialog; no further request follows.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(getActivity(), "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Callback for one article page; each request gets its own instance, so its offset and
     * envelope are not shared with other article requests.
     */
    public class getArticle<T> extends JsonCallback<T> {

        // The offset this request was sent with, and the envelope of this request's own response.
        int offset;
        private JSONObject bean;

        public getArticle(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // With no stored envelope the flag reads false, and reading the body below then throws
            // inside the try, so the exception is printed and nothing else runs.
            boolean booleanValue = bean != null && bean.getBoolean("is_encrypt");
            try {

                if (!booleanValue) {


                    JSONObject jsonObject = JSON.parseObject(bean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {

                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(getActivity());
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // The indicator is closed on a server failure too, so a failed pull does
                        // not leave it spinning.
                        mHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    } else {
                        // Paging check, worked through: perlimit 10 and total_counts 25. The first
                        // load and a pull-down send offset 0 and leave updatetotal at 10, so 10 <
                        // 25 and more pages are allowed. The second pull-up sends offset 20 with
                        // updatetotal 30, and 30 >= 25 sets it false.
                        pertotal = Integer.parseInt(jsonObject.getString("total_counts"));

                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // A first-page response replaces the list contents, so a pull-down or a
                        // repeat home load does not duplicate rows; later pages append.
                        if (offset == 0) {
                            cleardata();
                        }
                        for (int j = 0; j < jsonArray.size(); j++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(j);
                            NewId.add(jsonObject1.getInteger("id"));
                            NewPath.add(jsonObject1.getString("img"));
                            NewTitle.add(jsonObject1.getString("title"));
                            NewContent.add(jsonObject1.getString("desc"));
                            NewCome.add(jsonObject1.getString("source"));
                            NewPi.add(jsonObject1.getString("url"));

                        }
                        // A new adapter is built over the accumulated lists on every page, so the
                        // list shows every page loaded so far.
                        HomeNewAdapter homeNewAdapter = new HomeNewAdapter(getActivity(), NewPath, NewTitle, NewContent, NewCome);
                        list_new.setAdapter(homeNewAdapter);

                        mHandler.sendEmptyMessage(1);
                        // Each successful article load also refreshes the market figures,
                        // including after every pull.
                        getMarket();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The response body is read into this callback's bean field that onResponse
                // reads. An empty body returns null and leaves that field null.
                String responseData = response.body().string();

                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                bean = JSON.parseObject(responseData);
                // The same envelope is also copied to the fragment-wide field.
                ArticalBean = bean;


            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        /**
         * A network failure also ends the refresh indicator and dismisses the dialog, but leaves
         * the paging fields as the pull set them.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            mHandler.sendEmptyMessage(1);
            Toast.makeText(getActivity(), "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Callback for the home request; fills the banners and yesterday's figures, sends a broadcast
     * in one case, then requests the first article page.
     */
    public class gethome<T> extends JsonCallback<T> {

        public gethome(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads the envelope stored by parseNetworkResponse; an encrypted envelope skips all
            // handling, so no article request is made.
            boolean booleanValue = homeBean.getBoolean("is_encrypt");
            try {

                if (!booleanValue) {


                    JSONObject jsonObject = JSON.parseObject(homeBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {

                        if (jsonObject.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChuUtils = new TuiChuUtils(getActivity());
                            tuiChuUtils.sendTuchu();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    } else {
                        // The banner arrays are sized to the data array; an empty array leaves
                        // both banner views as they were.
                        JSONArray jsonArrayData = JSON.parseArray(jsonObject.getString("data"));
                        imageUrls = new String[jsonArrayData.size()];
                        img_html = new String[jsonArrayData.size()];
                        imageUrls_id = new String[jsonArrayData.size()];
                        img_title = new String[jsonArrayData.size()];
                        if (jsonArrayData.size() > 0) {
                            for (int j = 0; j < jsonArrayData.size(); j++) {
                                JSONObject jsonObjectData = (JSONObject) jsonArrayData.get(j);
                                imageUrls[j] = jsonObjectData.getString("img");
                                img_html[j] = jsonObjectData.getString("url");
                                imageUrls_id[j] = jsonObjectData.getString("id");
                                img_title[j] = jsonObjectData.getString("title");
                                Log.i("defegfrf", jsonObjectData.getString("id") + "");

                            }
                            // More than one banner uses the carousel, exactly one uses the static
                            // image, e.g. three entries give a carousel of three slides.
                            if (imageUrls.length > 1) {
                                banner_img.setVisibility(View.GONE);
                                mAdView.setVisibility(View.VISIBLE);

                                // Cleared first so a repeat home response does not add the same
                                // slides again.
                                infos.clear();
                                for (int i = 0; i < imageUrls.length; i++) {
                                    ADInfo info = new ADInfo();
                                    info.setUrl(imageUrls[i]);
                                    infos.add(info);
                                }
                                mAdView.setImageResources(infos, mAdCycleViewListener);
                            } else {
                                banner_img.setVisibility(View.VISIBLE);
                                mAdView.setVisibility(View.GONE);
                                ImageManager.getInstance().loadUrlImage(getActivity(), imageUrls[0], banner_img);
                            }
                        }


                        // Yesterday's values are copied as strings into four text views; the date
                        // view also opens BitebiListActivity when clicked.
                        JSONObject jsonObjectyesterday_market = JSONObject.parseObject(jsonObject.getString("yesterday_market"));
                        tx_zuori.setText(jsonObjectyesterday_market.getString("btc_num"));
                        tx_zuori_fenbi.setText(jsonObjectyesterday_market.getString("btc_price"));
                        tx_zuori_meit.setText(jsonObjectyesterday_market.getString("btc_profit"));
                        tx_curent_time.setText(jsonObjectyesterday_market.getString("date"));
                        // Reads the stored type, defaulting to an empty string, so a missing value
                        // never matches.
                        String chengZhu = SharedPreferences.getInstance().getString("chengchi_type", "");
//                            如果身份是城主,且已经申请了城主，则要调用广播。否则不要调用
                        if (chengZhu.equals("城主")) {
                            int isApply = jsonObject.getInteger("is_apply");
                            if (isApply == 1) {
                                // The broadcast carries only the action string and no extras, so a
                                // receiver must match on the action alone.
                                Intent intent = new Intent();
                                intent.setAction("action.apply.city");
                                getActivity().sendBroadcast(intent);
                            }

                        }
                        // Articles are requested only after a successful home response, starting
                        // from the current startPosition, which is 0 on first load.
                        getArticle(startPosition, perlimit);
                        // Returns the scroll view to the top after the home data has been applied.
                        pullToRefreshScrollView.scrollTo(0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Stores the envelope in homeBean for onResponse; an empty body returns null, and a parse
         * exception is swallowed, leaving homeBean as before.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();

                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                homeBean = JSON.parseObject(responseData);


            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        /**
         * A failed home request ends the chain, so neither articles nor market figures load until
         * a pull triggers getArticle.
         */
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(getActivity(), "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
