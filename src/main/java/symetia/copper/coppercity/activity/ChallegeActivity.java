/*
 * Shows the ranking screen for one castle challenge, given a chengchi_id from the launching
 * Intent: the current user's card, the top challenger and a paged list of participants. initData
 * wires the views and click handlers and loads the first page through getChenruan. Each reply is
 * parsed twice: parseNetworkResponse stores the raw envelope in a field, then onResponse reads
 * that field. Pull-down resets the paging counters and reloads from offset 0, while pull-up asks
 * for the next page until isUpLoad goes false. Joining the challenge reloads every row shown so
 * far in one request.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChallegeAdper;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.MyListview;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Receives both pull directions from the PullToRefreshScrollView, which init registers this
 * activity with.
 */
public class ChallegeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshScrollView pullToRefreshScrollView;
    private ImageView my_head;
    private TextView tx_nickname;
    private TextView tx_lever;
    private TextView tx_chika;
    private TextView tx_jifen;
    private TextView tx_jifen_yue;
    private TextView tx_paiming;
    private ImageView img_head_max;
    private ImageView img_lever_max;
    private TextView tx_nickname_max;
    private TextView tx_tongpai_max;
    private ImageView img_guize;
    private MyListview my_listview;
    /**
     * Raw reply envelope of the latest ranking request, written in parseNetworkResponse and read
     * afterwards in onResponse.
     */
    JSONObject peopleBean;
    ChallegeAdper challegeAdper;
    private int chengchi_id;
    /**
     * Used only for the first load in initData; later loads use perlimit and startPosition.
     */
    int limit = 10;
    int offset = 0;
    private ImageView img_vip_max;
    /**
     * Seven parallel lists, one entry per ranking row at the same index, handed to ChallegeAdper
     * by reference so appending and clearing here changes what the list shows.
     */
    private List<String> mDengji;
    private List<String> mHead;
    private List<String> mName;
    private List<String> mVip;
    private List<String> mLever;
    private List<String> mTongpaiNum;
    private List<String> mJifen;
    /**
     * Offset of the page most recently requested, always uptime * perlimit after a pull-up.
     */
    private int startPosition = 0;//记录最后的位置
    private int perlimit = 10;
    /**
     * Stays true while more rows may exist on the server; cleared by a reply whose total_counts is
     * not above updatetotal.
     */
    boolean isUpLoad = true;
    /**
     * Number of pull-ups since the last pull-down; it still grows when isUpLoad is false.
     */
    private int uptime = 0;
    /**
     * Row count that will have been loaded once the current page arrives, (uptime + 1) * perlimit,
     * compared against total_counts.
     */
    private int updatetotal = perlimit;
    private TextView tx_jion_city;
    /**
     * Raw reply envelope of the latest join request, filled by
     * jionMethodCallBack.parseNetworkResponse.
     */
    JSONObject jionBean;
    private RelativeLayout relat_jion;

    /**
     * Must run before clear() or any ranking reply, since both use these lists without null
     * checks.
     */
    private void data() {
        mDengji = new ArrayList<>();
        mHead = new ArrayList<>();
        mName = new ArrayList<>();
        mVip = new ArrayList<>();
        mLever = new ArrayList<>();
        mTongpaiNum = new ArrayList<>();
        mJifen = new ArrayList<>();
    }

    /**
     * Empties every row list together so the indexes stay aligned, and refreshes the adapter if
     * one already exists.
     */
    private void clear() {
        mDengji.clear();
        mHead.clear();
        mName.clear();
        mVip.clear();
        mLever.clear();
        mTongpaiNum.clear();
        mJifen.clear();
        if (challegeAdper != null) {
            challegeAdper.notifyDataSetChanged();
        }
    }

    private void init() {
        my_head = (ImageView) findViewById(R.id.my_head);
        tx_nickname = (TextView) findViewById(R.id.tx_nickname);
        tx_lever = (TextView) findViewById(R.id.tx_lever);
        tx_chika = (TextView) findViewById(R.id.tx_chika);
        tx_jifen = (TextView) findViewById(R.id.tx_jifen);
        tx_jifen_yue = (TextView) findViewById(R.id.tx_jifen_yue);
        tx_paiming = (TextView) findViewById(R.id.tx_paiming);
        img_head_max = (ImageView) findViewById(R.id.img_head_max);
        img_lever_max = (ImageView) findViewById(R.id.img_lever_max);
        tx_nickname_max = (TextView) findViewById(R.id.tx_nickname_max);
        tx_tongpai_max = (TextView) findViewById(R.id.tx_tongpai_max);
        img_guize = (ImageView) findViewById(R.id.img_guize);
        img_vip_max = (ImageView) findViewById(R.id.img_vip_max);


        my_listview = (MyListview) findViewById(R.id.my_listview);
        // Keeps the list from taking focus inside the scroll view.
        my_listview.setFocusable(false);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);


        tx_jion_city = (TextView) findViewById(R.id.tx_jion_city);
        relat_jion = (RelativeLayout) findViewById(R.id.relat_jion);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.city_challege);
        BaseTitleother.setTitle(ChallegeActivity.this, true, "挑战", "历史记录");

    }

    @Override
    void initData() {
        // Falls back to -1 when the extra is missing; that value is sent to the server unchanged.
        chengchi_id = getIntent().getIntExtra("chengchi_id", -1);
        // The views must exist before any click listener or reply touches them, and data() must
        // run before the request below can be answered.
        init();
        data();

        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChallegeActivity.this, ChallegeHistoryActivity.class);
                intent.putExtra("chengchi_id", chengchi_id);
                startActivity(intent);
            }
        });

        // First page: limit 10 at offset 0, which matches the starting updatetotal of perlimit
        // (10).
        getChenruan(chengchi_id, limit, offset);

        img_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChallegeActivity.this, ChallegeGuiActivity.class);
                startActivity(intent);
            }
        });

        tx_jion_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jionChallege(chengchi_id);
            }
        });
    }


    /**
     * A JSONException while filling the parameters is only printed; the request is still sent with
     * whatever fields were added.
     */
    private void getChenruan(int chengchi_id, int limit, int offset) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);
            paramsContent.put("limit", limit);
            paramsContent.put("offset", offset);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/chengchi/chatelain_pk_list",
                false,
                new getDetailMethodCallBack<RequestInfo>(RequestInfo.class),
                this);
    }


    /**
     * Handles the ranking list. Error code "05" goes to TuiChuUtils.sendTuchu, and any other
     * failure shows the server msg. Encrypted bodies and any exception while reading fields leave
     * the screen unchanged. Every reply ends the refresh indicator.
     */
    public class getDetailMethodCallBack<T> extends JsonCallback<T> {
        public getDetailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                // The server sets is_encrypt; only plain bodies are handled, and a missing
                // peopleBean throws into the catch below.
                boolean aBoolean = peopleBean.getBoolean("is_encrypt");
                if (!aBoolean) {
                    JSONObject jsonObject = JSON.parseObject(peopleBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        String error_code = jsonObject.getString("error_code");
                        if (error_code.equals("05")) {
                            new TuiChuUtils(ChallegeActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(ChallegeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        JSONObject user = JSON.parseObject(data.getString("user"));

                        // A user with is_election equal to 1 has already joined, so the join panel
                        // is hidden; any other value shows it.
                        if(user.getInteger("is_election")==1){
                            relat_jion.setVisibility(View.GONE);
                        }else{
                            relat_jion.setVisibility(View.VISIBLE);
                        }

                        // Worked example with perlimit 10 and total_counts 25: the responses at
                        // offsets 0 and 10 keep isUpLoad true. The response at offset 20 sets it
                        // false, so the next pull-up shows the toast.
                        int pertotal = jsonObject.getInteger("total_counts");

                        // Example: after one pull-up updatetotal is 20; with total_counts 20 the
                        // condition holds and paging stops.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }

                        tx_nickname.setText(user.getString("nickname"));
                        tx_paiming.setText(user.getString("ranking"));
                        tx_jifen.setText(user.getString("point"));
                        tx_chika.setText(user.getString("tongpai"));
                        ImageManager.getInstance().loadCircleImage(ChallegeActivity.this, user.getString("avatar"), my_head);
                        tx_jifen_yue.setText(user.getString("month") + "月守城积分");

                        // The top challenger comes from the maxtp object; its card is filled
                        // independently of the list rows.
                        JSONObject challenger = JSON.parseObject(data.getString("maxtp"));
                        String nickname = challenger.getString("nickname");
                        String tongpai = challenger.getString("tongpai");
                        String typename = challenger.getString("typename");
                        ImageManager.getInstance().loadCircleImage(ChallegeActivity.this, challenger.getString("avatar"), img_head_max);
                        tx_nickname_max.setText(challenger.getString("nickname"));
                        tx_tongpai_max.setText(challenger.getString("tongpai"));
                        // The level badge is picked by type: 1 gives dengji_01, 2 gives dengji_02
                        // and any other value gives dengji_03.
                        if (challenger.getInteger("type") == 1) {
                            ImageManager.getInstance().loadResImage(ChallegeActivity.this, R.mipmap.dengji_01, img_lever_max);
                        } else if (challenger.getInteger("type") == 2) {
                            ImageManager.getInstance().loadResImage(ChallegeActivity.this, R.mipmap.dengji_02, img_lever_max);
                        } else {
                            ImageManager.getInstance().loadResImage(ChallegeActivity.this, R.mipmap.dengji_03, img_lever_max);
                        }


                        // A vip value of 0 hides the badge; any other value shows it.
                        if (challenger.getInteger("vip") == 0) {
                            img_vip_max.setVisibility(View.GONE);
                        } else {
                            img_vip_max.setVisibility(View.VISIBLE);
                        }

                        //数据
                        JSONArray jsonArray = JSON.parseArray(data.getString("list"));

                        // Rows are appended, not replaced, so each page adds to the ones already
                        // shown until clear() runs.
                        for (int y = 0; y < jsonArray.size(); y++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(y);
                            mDengji.add(jsonObject1.getString("num"));
                            mHead.add(jsonObject1.getString("avatar"));
                            mName.add(jsonObject1.getString("nickname"));
                            // vip and type are stored as their integer values turned into strings.
                            mVip.add(String.valueOf(jsonObject1.getInteger("vip")));
                            mLever.add(String.valueOf(jsonObject1.getInteger("type")));
                            mTongpaiNum.add(jsonObject1.getString("tongpai"));
                            mJifen.add(jsonObject1.getString("point"));

                        }

                        // The adapter is built once over the list references; later pages only
                        // need a data change notice.
                        if (challegeAdper == null) {
                            challegeAdper = new ChallegeAdper(ChallegeActivity.this, mDengji, mHead,
                                    mName, mVip, mLever, mTongpaiNum, mJifen);
                            my_listview.setAdapter(challegeAdper);
                        } else {
                            challegeAdper.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the pull-to-refresh animation.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body can be read only once, so its text is kept here for onResponse to use.
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                // Stores the whole envelope; a parse failure is swallowed and leaves the previous
                // value in place.
                peopleBean = JSON.parseObject(string);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }


    /**
     * Returns all paging state to its starting values so the next reply rebuilds the list from row
     * 0.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        clear();
        uptime = 0;
        updatetotal = perlimit;
        isUpLoad = true;
        startPosition = 0;
        // Uses perlimit rather than limit, so pull-down pages have the same size as pull-ups.
        getChenruan(chengchi_id, perlimit, startPosition);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        uptime++;
        startPosition = uptime * perlimit;
        // Example: second pull-up gives uptime 2, startPosition 20 and updatetotal 30 when
        // perlimit is 10.
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {//正常加载
            getChenruan(chengchi_id, perlimit, startPosition);
        } else {
            // No request is made here, so the refresh indicator has to be closed directly.
            mHandler.sendEmptyMessage(1);
            Toast.makeText(ChallegeActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Message 1 is the only case handled; it closes the refresh indicator only while it is
     * running.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (pullToRefreshScrollView.isRefreshing()) {
                        pullToRefreshScrollView.onRefreshComplete();
                    }

                    break;

                }
            }
        }
    };


    /**
     * 参与挑战
     * @param chengchi_id
     */

    private void jionChallege(int chengchi_id) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to jionMethodCallBack, which reads jionBean filled by its own
        // parseNetworkResponse.
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/chengchi/chatelain_pk",
                false,
                new jionMethodCallBack<RequestInfo>(RequestInfo.class),
                this);
    }


    public class jionMethodCallBack<T> extends JsonCallback<T> {
        public jionMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Acts only when a reply envelope was parsed and its is_encrypt flag is false;
            // anything else is ignored without a message.
            if (jionBean != null && Boolean.FALSE.equals(jionBean.getBoolean("is_encrypt"))) {

                try {
                    JSONObject jsonObject = JSON.parseObject(jionBean.getString("body"));

                    if (!jsonObject.getBoolean("success")) {
                        String error_code = jsonObject.getString("error_code");
                        if (error_code.equals("05")) {
                            new TuiChuUtils(ChallegeActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(ChallegeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ChallegeActivity.this, "参与挑战成功", Toast.LENGTH_SHORT).show();

                        // Reloads every page shown so far, from the first.
                        clear();

                        //执行刷新
                        getChenruan(chengchi_id, startPosition + perlimit, 0);

                        // Hidden at once; the ranking reply will set the panel again from
                        // is_election.
                        relat_jion.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                }
                jionBean = JSON.parseObject(string);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
