/*
 * Builds an invite-friends screen. It loads the invite code, reward text, invite count, rebate
 * amount and a daily ranking from one request, shows them, then enables a share board for the
 * invite link. The load starts in initData through jionDetail. addMethodCallBack fills the views
 * and the four ranking lists, then posts message 1 to mHandler2, which creates mShareAction. The
 * share button does nothing until that has happened. A successful share on most platforms reports
 * back through getShouget. Both request callbacks store the raw reply in the same addBean field
 * before their onResponse reads it.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.JionFanliAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyListview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The findViewById calls in initData rely on the layout that initView sets with setContentView, so
 * initView has to run first.
 */
public class NewJionActivity extends BaseActivity {
    private UMShareListener mShareListener;
    private ShareAction mShareAction;
    private TextView tx_jion_ma;
    private TextView tx_shuoming;
    private TextView tx_jion_num;
    private TextView tx_get_price;
    private TextView tx_right_buy;
    private TextView tx_copy;
    /**
     * Used only by the copy button to put the invite code on the clipboard.
     */
    ClipboardManager cm;
    /**
     * The four lists are parallel: index i in each one describes the same ranking row, and the
     * adapter gets all four. Any add or clear must touch all four together, or the rows fall out
     * of step.
     */
    private List<String> mPath;//头像地址
    private List<String> mNum;//排名
    private List<String> mName;//名字
    private List<String> mPrice;//价格

    /**
     * Holds the whole reply of the latest request, parsed in parseNetworkResponse. It is then read
     * in onResponse for "is_encrypt" and "body". Both callback classes write it.
     */
    private JSONObject addBean;
    /**
     * url, title, desc and img come from the invite response. They are read only when a share
     * target is tapped, so they stay null until the data has loaded.
     */
    private String url;
    private String title;
    private String desc;
    private String img;
    MyListview mylist;
    private ScrollView scoor;

    /**
     * Must run before the response handler adds rows; otherwise the lists are null.
     */
    private void setdata() {
        mPath = new ArrayList<>();
        mNum = new ArrayList<>();
        mName = new ArrayList<>();
        mPrice = new ArrayList<>();
    }

    /**
     * Empties all four lists at once so their indexes stay aligned.
     */
    private void cleardata() {
        mPath.clear();
        mNum.clear();
        mName.clear();
        mPrice.clear();
    }

    @Override
    protected void initView() {
        // Status bar colouring and light status bar icons are only applied from API 23, the level
        // that SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.zhang_color));
            //设置状态栏字体
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.new_jion_item);
        // Once the layout is set, the root child of the content frame fits system windows. This
        // pads the content below the coloured status bar instead of drawing under it.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            View mChildView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }

        BaseTitleother.setTitle(this, true, "邀请好友", "");
        BaseTitleother.main_background.setBackgroundColor(getResources().getColor(R.color.zhang_color));
        BaseTitleother.img_back.setImageResource(R.mipmap.row_left_white);
        BaseTitleother.tx_title.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    void initData() {
        tx_jion_ma = findViewById(R.id.tx_jion_ma);
        tx_shuoming = findViewById(R.id.tx_shuoming);
        tx_jion_num = findViewById(R.id.tx_jion_num);
        tx_get_price = findViewById(R.id.tx_get_price);
        tx_right_buy = findViewById(R.id.tx_right_buy);
        tx_copy = findViewById(R.id.tx_copy);
        mylist = findViewById(R.id.mylist);
        scoor = findViewById(R.id.scoor);

        // The listener keeps only a weak reference to this activity, so a pending share callback
        // does not keep a closed screen in memory.
        mShareListener = new CustomShareListener(this);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setdata();
        // Loads asynchronously. The views stay as the layout defines them until
        // addMethodCallBack.onResponse fills them.
        jionDetail();

        tx_right_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share board is only built once the invite data has loaded
                if (mShareAction == null) {
                    return;
                }
                ShareBoardConfig config = new ShareBoardConfig(); //默认配置
                config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                config.setIndicatorVisibility(false);
                config.setTitleText("分享");
                config.setCancelButtonVisibility(true);
                mShareAction.open(config);
            }
        });
        tx_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever tx_jion_ma shows at the moment of the tap. Before the data
                // arrives, that is the layout's placeholder text.
                cm.setText(tx_jion_ma.getText().toString());
                Toast.makeText(NewJionActivity.this, "已复制到剪贴板里", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends an empty JSON object as the request body. The reply goes first through
     * addMethodCallBack.parseNetworkResponse and then through onResponse.
     */
    private void jionDetail() {
        org.json.JSONObject info = new org.json.JSONObject();
        LazyRequest.requestukAes(info, "https://www.shop.example/api/invite/index", false, new addMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * parseNetworkResponse runs first: it reads the raw body into addBean and then defers to the
     * base class. onResponse then works on addBean, not on the typed result t.
     */
    public class addMethodCallBack<T> extends DialogCallback<T> {
        public addMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Only replies with "is_encrypt" false are handled, and their "body" is itself a JSON
            // string. If "is_encrypt" is true, nothing is shown and the share board is never
            // built.
            if (!addBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject bean = JSON.parseObject(addBean.getString("body"));
                    // A reply with "success" false shows the server's "msg" text and leaves the
                    // views and the share board untouched.
                    if (!bean.getBoolean("success")) {
                        Toast.makeText(NewJionActivity.this, bean.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = JSON.parseObject(bean.getString("data"));
                        tx_jion_ma.setText(data.getString("invite_code"));
                        tx_shuoming.setText(data.getString("reward_info"));
                        tx_jion_num.setText(data.getString("invite_num"));
                        tx_get_price.setText(data.getString("rebate_money"));
                        title = data.getString("title");
                        url = data.getString("url");
                        desc = data.getString("desc");
                        img = data.getString("img");
                        // The user's own ranking entry, when not empty, is added before the day's
                        // list, so it appears as the first row. For example, an own entry plus
                        // three "today_ranking" entries gives four rows, with the user's at index
                        // 0.
                        JSONObject myRanking = JSON.parseObject(data.getString("today_ranking_my"));
                        android.util.Log.i("defrgr",""+myRanking);
                        if (!myRanking.isEmpty()) {
                            mPath.add(myRanking.getString("avatar"));
                            // getInteger returns an Integer, so String.valueOf takes its Object
                            // form. A missing "no" therefore shows as the text "null" rather than
                            // throwing.
                            mNum.add(String.valueOf(myRanking.getInteger("no")));
                            mName.add(myRanking.getString("nickname"));
                            mPrice.add(myRanking.getString("money"));
                        }
                        JSONArray jsonArray1 = JSON.parseArray(data.getString("today_ranking"));
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            JSONObject ranking = (JSONObject) jsonArray1.get(j);
                            mPath.add(ranking.getString("avatar"));
                            mNum.add(String.valueOf(ranking.getInteger("no")));
                            mName.add(ranking.getString("nickname"));
                            mPrice.add(ranking.getString("money"));
                        }


                        // A new adapter is built over the same list objects each time a reply is
                        // handled.
                        JionFanliAdapter fanliAdapter = new JionFanliAdapter(NewJionActivity.this, mPath, mNum, mName, mPrice);
                        mylist.setAdapter(fanliAdapter);
                        // The share board is created through the handler only after every field it
                        // reads (url, title, desc, img) has been set above.
                        mHandler2.sendEmptyMessage(1);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) return null;
                addBean = JSON.parseObject(string);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shows a retry hint after the base class has done its own error handling.
            Toast.makeText(NewJionActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created when the activity object is constructed, so it is bound to that thread's looper and
     * handles its messages there. Only what == 1 is acted on.
     */
    public Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Offers five targets: WeChat, WeChat Moments, Sina Weibo, QQ and Qzone. Tapping
                // one sends a web-link share built from the loaded invite fields.
                mShareAction = new ShareAction(NewJionActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // SMS is not in the display list set above. Any SMS share sends
                                // fixed text instead of the invite link.
                                if (share_media == SHARE_MEDIA.SMS) {
                                    new ShareAction(NewJionActivity.this).withText("来自分享面板标题")
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener)
                                            .share();
                                } else {
                                    // The link, title, description and thumbnail are read at tap
                                    // time, so they reflect the latest loaded reply.
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(title);//标题
                                    web.setDescription(desc);//描述
                                    web.setThumb(new UMImage(NewJionActivity.this, img));
                                    new ShareAction(NewJionActivity.this).withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener)
                                            .share();
                                }
                            }
                        });
                // Scrolls the page back to the top once the ranking list has been filled.
                scoor.scrollTo(0, 0);
            }
        }
    };

    //如果要收分享奖励触发
    public void getShouget() {
        org.json.JSONObject info = new org.json.JSONObject();
        LazyRequest.requestukAes(info, "https://www.shop.example/api/user/task", false, new getMethodCallBack<RequestInfo>(this, RequestInfo.class), this);
    }

    /**
     * Follows the same two-step flow as addMethodCallBack. The only visible outcome is a toast
     * when "success" is false or when the request fails.
     */
    public class getMethodCallBack<T> extends DialogCallback<T> {
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Reads the addBean value that this callback's own parseNetworkResponse just stored.
            if (!addBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject bean = JSON.parseObject(addBean.getString("body"));
                    if (!bean.getBoolean("success")) {
                        Toast.makeText(NewJionActivity.this, bean.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) return null;
                addBean = JSON.parseObject(string);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(NewJionActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI. This lets the share SDK finish the platform flows
        // it launched, and mShareListener receives the outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board on a configuration change. mShareAction is still null if the
        // invite data has not loaded.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    /**
     * Reports share outcomes with toasts. For most platforms, a successful share also calls
     * getShouget.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<NewJionActivity> mActivity;

        private CustomShareListener(NewJionActivity activity) {
            mActivity = new WeakReference<NewJionActivity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Matches the platform by enum name. A WeChat favourite gets its own toast and does
            // not trigger getShouget.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The platforms listed here get no toast and no getShouget call. Any other
                // platform, for example WEIXIN or QQ, shows a success toast and triggers the task
                // request.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    getShouget();
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult. Only platforms outside it show a failure
            // toast, with the throwable's message logged when one is given.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel toast is shown for every platform, with no exclusion list.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}
