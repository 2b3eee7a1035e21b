/*
 * Shows the detail page for one record whose id arrives in the launching Intent. It fetches that
 * record, fills the logo, series labels, description and three HTML WebViews, and drives one
 * action button whose behaviour depends on join_type and whose enabled state depends on
 * already_share. Each of the three requests (detail, share report, contact list) has its own
 * callback class. That class parses the raw body into a JSONObject field in parseNetworkResponse
 * and reads the field back in onResponse. After the detail loads, one handler message builds the
 * share panel and a delayed one re-enables the button after stop_time seconds; a successful share
 * reports back through getTong.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.umeng.socialize.utils.ShareBoardlistener;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.FuliAdpter;
import symetia.copper.coppercity.adpter.PicAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.update.UpdateManege;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.ChatPopuDialog;
import symetia.copper.coppercity.view.GridViewNoRoll;
import symetia.copper.coppercity.watchpoto.ImagePagerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Keeps the loaded detail in fields so that click listeners, handlers and callbacks running later
 * can read it; most of these fields stay null until the detail response has been handled.
 */
public class FuliDetailsActivity extends BaseActivity {
    private Intent intent_get;
    /**
     * Record id from the Intent's id extra, or -1 when the extra is absent; it is sent as the id
     * parameter of the detail request and passed on to the form screen.
     */
    private Integer ID;
    /**
     * Integer id read from the detail data; it is handed to UpdateManege.checkUpdateInfo when
     * join_type is 3 and stays null until the detail loads.
     */
    private Integer cage_Id;
    private ImageView img_com_head;
    private TextView tx_com_name, tx_com_xilie, tx_com_xilie_01, tx_com_xilie_02,
            tx_com_xilie_03, tx_com_xilie_04, tx_com_jianjie, tx_com_liqu, tx_content_title;
    private ImageView img_face;
    private WebView web_01, web_02, web_03;
    /**
     * Share card content taken from the detail: the title is company_name, the description is
     * activity_des and the thumbnail is company_logo. Share_id is the detail id as a string, which
     * getTong reports after a share.
     */
    private String share_title, share_decs, Share_id, share_img;
    private RelativeLayout rell_kefu;
    private List<String> mContent1;
    private List<String> mContent2;
    private List<String> mContent3;

    private GridViewNoRoll gridViewNoRoll;
    private FuliAdpter adpter;
    //分享
    private String videoShareUrl = null;
    /**
     * Holds android_url from the detail, handed to UpdateManege when join_type is 3.
     */
    private String uploadShareUrl = null;
    private int Share_task_id_share = -1;
    /**
     * Created in initData and attached to every ShareAction that the share panel launches.
     */
    private UMShareListener mShareListener;
    /**
     * Assigned only when mHandler2 handles message 1 after the detail loads; showShare and
     * onConfigurationChanged both use it.
     */
    private ShareAction mShareAction;
    private LinearLayout ll_com_title;
    private String com_url;
    private String com_name;
    private String amount_type;
    private String button_name;
    /**
     * Chooses what the action button does (1 shares, 2, 4 and 5 open FuliOtherActivity, 3 calls
     * UpdateManege) and whether the title action is enabled. It is null until the detail arrives,
     * and the click handler checks for that.
     */
    private Integer join_type;
    /**
     * Image URLs from strategy_img, shown in the grid by PicAdapter and passed to the image pager.
     * Entries are only appended, so every successful detail response adds to the list.
     */
    private ArrayList<String> Daren_path = new ArrayList<String>();
    /**
     * Contact strings from the contact response; each successful response appends to the list, and
     * getRademo picks one entry at random.
     */
    List<String> QQ = new ArrayList<String>();
    /**
     * Whole parsed body of the detail response, written by MethodCallBack.parseNetworkResponse and
     * read by its onResponse.
     */
    JSONObject updateBean;
    /**
     * Whole parsed body of the share-report response, shared between the two methods of
     * aaMethodCallBack.
     */
    private JSONObject shareBean;
    /**
     * Whole parsed body of the contact response, shared between the two methods of
     * qqMethodCallBack.
     */
    JSONObject qqBean;
    /**
     * Server state code that setBottemShow combines with join_type to decide whether the button is
     * enabled.
     */
    private Integer already_share;

    /**
     * Receives the delayed message 1 posted after the detail loads. Running setBottemShow then
     * re-enables the button, which was greyed out right after loading. onDestroy removes its
     * pending messages so this cannot run after the screen is gone.
     */
    public Handler mHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setBottemShow();

            }
        }
    };

    /**
     * Builds the share panel when message 1 arrives. The detail callback sends that message only
     * after share_title, share_decs, share_img and videoShareUrl are set, and onclick reads those
     * fields when a platform is tapped.
     */
    public Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The panel lists WeChat Moments, Sina Weibo and Qzone; the tapped platform comes
                // back in onclick, and a fresh ShareAction is built for that one platform.
                mShareAction = new ShareAction(FuliDetailsActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // SMS is not in the display list, so this branch runs only if the
                                // panel reports it; it shares fixed text instead of the web card.
                                if (share_media == SHARE_MEDIA.SMS) {
                                    new ShareAction(FuliDetailsActivity.this).withText("来自分享面板标题")
                                            .setPlatform(share_media).setCallback(mShareListener).share();
                                } else {
                                    // Every other platform gets a web card that links to
                                    // videoShareUrl and carries the detail's title, description
                                    // and logo thumbnail. The outcome goes to mShareListener,
                                    // which reports successful shares through getTong.
                                    UMWeb web = new UMWeb(videoShareUrl);
                                    web.setTitle(share_title);
                                    web.setDescription(share_decs);
                                    web.setThumb(new UMImage(FuliDetailsActivity.this, share_img));  //缩略图
                                    new ShareAction(FuliDetailsActivity.this)
                                            .withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener)
                                            .share();
                                    Log.i("defraa1", "" + share_title);
                                    Log.i("defraa2", "" + share_decs);
                                    Log.i("defraa3", "" + share_img);


                                }
                            }
                        });
            }
        }
    };

    /**
     * Opens the panel that mHandler2 built, at the bottom of the screen with a title and a cancel
     * button. It is reached from the action button when join_type is 1; by then the detail
     * callback has already queued the message that builds mShareAction.
     */
    private void showShare() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setIndicatorVisibility(false);
        config.setTitleText("分享");
        config.setCancelButtonVisibility(true);
        mShareAction.open(config);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fuli_details);
        //广播注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tijiao");  //只有持有相同的action的接受者才能接收此广播
        // The receiver registered here is unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        intent_get = getIntent();
        BaseTitleother.setTitle(this, true, intent_get.getStringExtra("name"), "");
        ID = intent_get.getIntExtra("id", -1);
        // The title's right-hand action opens the form screen. It passes the values both as extras
        // and through Bimp's static fields. com_name and amount_type are still null if it is
        // tapped before the detail loads, and once loading finishes join_type 1 disables this
        // action.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FuliDetailsActivity.this, UpdateFuliInfoActivity.class);
                intent.putExtra("com_name", com_name);
                intent.putExtra("flag_show", "1");
                intent.putExtra("id", ID);
                Bimp.id = ID;
                Bimp.zhanghao_gongsi = com_name;
                Bimp.Chongzhi_flag = amount_type;
                startActivity(intent);
            }
        });

    }


    @Override
    void initData() {
        // The listener is created before any share can start, since every ShareAction built in
        // mHandler2 attaches it.
        mShareListener = new CustomShareListener(this);
        img_com_head = (ImageView) findViewById(R.id.img_com_head);
        tx_com_name = (TextView) findViewById(R.id.tx_com_name);
        tx_com_xilie = (TextView) findViewById(R.id.tx_com_xilie);
        tx_com_xilie_01 = (TextView) findViewById(R.id.tx_com_xilie_01);
        tx_com_xilie_02 = (TextView) findViewById(R.id.tx_com_xilie_02);
        tx_com_xilie_03 = (TextView) findViewById(R.id.tx_com_xilie_03);
        tx_com_xilie_04 = (TextView) findViewById(R.id.tx_com_xilie_04);
        tx_com_jianjie = (TextView) findViewById(R.id.tx_com_jianjie);
        tx_com_liqu = (TextView) findViewById(R.id.tx_com_liqu);
        tx_content_title = (TextView) findViewById(R.id.tx_content_title);
        img_face = (ImageView) findViewById(R.id.img_face);
        ll_com_title = (LinearLayout) findViewById(R.id.ll_com_title);
        rell_kefu = (RelativeLayout) findViewById(R.id.rell_kefu);
        gridViewNoRoll = (GridViewNoRoll) findViewById(R.id.gridViewNoRoll);

        web_01 = (WebView) findViewById(R.id.web_01);
        WebSettings webSettings_01 = web_01.getSettings();
        webSettings_01.setJavaScriptEnabled(true);
        // Each WebView runs JavaScript and keeps link navigation inside itself:
        // shouldOverrideUrlLoading loads the URL in the same view and returns true, so the system
        // does not hand the link to another app.
        web_01.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 设置加载进来的页面自己在WebView中显示
                return true;
            }
        });

        web_02 = (WebView) findViewById(R.id.web_02);
        WebSettings webSettings_02 = web_02.getSettings();
        webSettings_02.setJavaScriptEnabled(true);
        web_02.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 设置加载进来的页面自己在WebView中显示
                return true;
            }
        });

        web_03 = (WebView) findViewById(R.id.web_03);
        WebSettings webSettings_03 = web_03.getSettings();
        webSettings_03.setJavaScriptEnabled(true);
        web_03.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 设置加载进来的页面自己在WebView中显示
                return true;
            }
        });
        // The request completes later, so the listeners attached below can fire while the detail
        // fields are still null.
        getDetail();
        tx_com_liqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // join_type is null until the detail response has been handled, so taps before
                // then do nothing.
                if (join_type == null) {
                    return;
                }
                if (join_type == 1) {
                    showShare();
                } else {
                    // One Intent serves the branches that open FuliOtherActivity. join_type 3
                    // never starts it, and values outside 1 to 5 do nothing at all.
                    Intent intent = new Intent(FuliDetailsActivity.this, FuliOtherActivity.class);
                    if (join_type == 2) {
                        intent.putExtra("url", videoShareUrl);
                        startActivity(intent);
                    } else if (join_type == 3) {
                        Log.i("defrfr", "" + uploadShareUrl);
                        // For join_type 3, android_url and the detail's integer id go to
                        // UpdateManege instead of opening a page.
                        UpdateManege updateManege = new UpdateManege(FuliDetailsActivity.this, uploadShareUrl);
                        updateManege.checkUpdateInfo(FuliDetailsActivity.this, "1", cage_Id);
                    } else if (join_type == 4) {
                        intent.putExtra("url", videoShareUrl);
                        startActivity(intent);
                    } else if (join_type == 5) {
                        intent.putExtra("url", videoShareUrl);
                        startActivity(intent);
                    }
                }
            }
        });
        // The company header opens the introduction screen with company_introduce and
        // company_name, both null until the detail loads.
        ll_com_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FuliDetailsActivity.this, FuliComIntruActivity.class);
                intent.putExtra("com_url", com_url);
                intent.putExtra("com_name", com_name);
                startActivity(intent);
            }
        });
        // Each tap sends a new contact request; the contact dialog appears only after a successful
        // response.
        rell_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQQ();
            }
        });
        gridViewNoRoll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position is used as an index into Daren_path, the same list that was
                // handed to PicAdapter.
                imageBrower(position, Daren_path);
            }
        });

    }

    /**
     * Opens the full-screen pager on the given list, starting at position; for example, tapping
     * the third thumbnail passes index 2.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    private void getDetail() {
        // Sends {id: ID} to the detail endpoint, and MethodCallBack handles the reply.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/fulidetail", false, new MethodCallBack<RequestInfo>(RequestInfo.class), this);

    }

    /**
     * Callback for the detail request. parseNetworkResponse stores the whole body in updateBean,
     * and onResponse reads it back, so onResponse relies on parseNetworkResponse having run for
     * the same request.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only a body whose is_encrypt is false is handled; when it is true, nothing on screen
            // changes.
            boolean info_result = updateBean.getBoolean("is_encrypt");
            try {
                if (info_result == false) {
                    // The body field is itself a JSON string with success, msg and data. A false
                    // success shows msg as a toast and leaves the page unfilled.
                    JSONObject info_json = JSON
                            .parseObject(updateBean.getString("body"));
                    boolean result = info_json.getBoolean("success");
                    if (!result) {
                        String info = info_json.getString("msg");
                        Toast.makeText(FuliDetailsActivity.this, info,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject alldata_json = JSON
                                .parseObject(info_json.getString("data"));
                        ImageManager.getInstance().loadUrlImage(FuliDetailsActivity.this, alldata_json.getString("company_logo"), img_com_head);
                        ImageManager.getInstance().loadUrlImage(FuliDetailsActivity.this, alldata_json.getString("ads"), img_face);

                        // The detail's id is read twice: as an Integer here for UpdateManege, and
                        // as a String into Share_id for the share report.
                        cage_Id = alldata_json.getInteger("id");
                        Log.i("defrfr", "" + String.valueOf(cage_Id));
                        tx_com_name.setText(alldata_json.getString("company_name"));
                        com_name = alldata_json.getString("company_name");
                        amount_type = alldata_json.getString("amount_type");
                        button_name = alldata_json.getString("button_name");
                        JSONArray series_json = JSON
                                .parseArray(alldata_json.getString("series"));
                        // Shows one label per series entry for 1 to 5 entries. For example, 3
                        // entries show tx_com_xilie, _01 and _02 and hide _03 and _04. With 0 or
                        // more than 5 entries, the visibility from the layout stays unchanged.
                        if (series_json.size() == 1) {
                            tx_com_xilie.setVisibility(View.VISIBLE);
                            tx_com_xilie_01.setVisibility(View.GONE);
                            tx_com_xilie_02.setVisibility(View.GONE);
                            tx_com_xilie_03.setVisibility(View.GONE);
                            tx_com_xilie_04.setVisibility(View.GONE);

                        } else if (series_json.size() == 2) {
                            tx_com_xilie.setVisibility(View.VISIBLE);
                            tx_com_xilie_01.setVisibility(View.VISIBLE);
                            tx_com_xilie_02.setVisibility(View.GONE);
                            tx_com_xilie_03.setVisibility(View.GONE);
                            tx_com_xilie_04.setVisibility(View.GONE);

                        } else if (series_json.size() == 3) {
                            tx_com_xilie.setVisibility(View.VISIBLE);
                            tx_com_xilie_01.setVisibility(View.VISIBLE);
                            tx_com_xilie_02.setVisibility(View.VISIBLE);
                            tx_com_xilie_03.setVisibility(View.GONE);
                            tx_com_xilie_04.setVisibility(View.GONE);
                        } else if (series_json.size() == 4) {
                            tx_com_xilie.setVisibility(View.VISIBLE);
                            tx_com_xilie_01.setVisibility(View.VISIBLE);
                            tx_com_xilie_02.setVisibility(View.VISIBLE);
                            tx_com_xilie_03.setVisibility(View.VISIBLE);
                            tx_com_xilie_04.setVisibility(View.GONE);
                        } else if (series_json.size() == 5) {
                            tx_com_xilie.setVisibility(View.VISIBLE);
                            tx_com_xilie_01.setVisibility(View.VISIBLE);
                            tx_com_xilie_02.setVisibility(View.VISIBLE);
                            tx_com_xilie_03.setVisibility(View.VISIBLE);
                            tx_com_xilie_04.setVisibility(View.VISIBLE);
                        }

                        // Labels are filled by index, so entries beyond the fifth are ignored.
                        for (int i = 0; i < series_json.size(); i++) {
                            JSONObject names_json = (JSONObject) series_json.get(i);

                            if (i == 0) {
                                tx_com_xilie.setText(names_json.getString("name"));
                            } else if (i == 1) {
                                tx_com_xilie_01.setText(names_json.getString("name"));
                            } else if (i == 2) {
                                tx_com_xilie_02.setText(names_json.getString("name"));
                            } else if (i == 3) {
                                tx_com_xilie_03.setText(names_json.getString("name"));
                            } else if (i == 4) {
                                tx_com_xilie_04.setText(names_json.getString("name"));
                            }

                        }
                        tx_com_jianjie.setText(alldata_json.getString("activity_des"));
                        // An empty article_title hides the title view instead of leaving a blank
                        // line.
                        if (!alldata_json.getString("article_title").isEmpty()) {
                            tx_content_title.setText(alldata_json.getString("article_title"));
                        } else {
                            tx_content_title.setVisibility(View.GONE);
                        }
                        // The article HTML is loaded with a null base URL; a null article_content
                        // hides the first WebView instead.
                        if (alldata_json.getString("article_content") != null) {
                            web_01.loadDataWithBaseURL(null, alldata_json.getString("article_content"), "text/html", "utf-8", null);
                        } else {
                            web_01.setVisibility(View.GONE);
                        }
                        // strategy and rule are loaded into the second and third WebViews the same
                        // way, without a visibility switch.
                        web_02.loadDataWithBaseURL(null, alldata_json.getString("strategy"), "text/html", "utf-8", null);
                        web_03.loadDataWithBaseURL(null, alldata_json.getString("rule"), "text/html", "utf-8", null);

                        // Each strategy_img element is added in its string form, and the grid
                        // adapter is then created on that same list.
                        JSONArray Daren_json = JSON
                                .parseArray(alldata_json.getString("strategy_img"));
                        for (int i = 0; i < Daren_json.size(); i++) {
                            Daren_path.add(Daren_json.get(i).toString());

                        }
                        gridViewNoRoll.setAdapter(new PicAdapter(FuliDetailsActivity.this, Daren_path));
                        com_url = alldata_json.getString("company_introduce");
                        Share_id = alldata_json.getString("id");
                        videoShareUrl = alldata_json.getString("look_url");
                        uploadShareUrl = alldata_json.getString("android_url");
                        share_decs = alldata_json.getString("activity_des");
                        share_img = alldata_json.getString("company_logo");
                        share_title = alldata_json.getString("company_name");
                        // join_type and already_share must be assigned before setBottemShow below,
                        // because that method unboxes both.
                        join_type = alldata_json.getInteger("join_type");
                        already_share = alldata_json.getInteger("already_share");
                        Log.i("already_share", "" + alldata_json.getInteger("stop_time"));
                        Log.i("already_share1", "" + String.valueOf(join_type));
                        // join_type 1 blanks and disables the title action; any other value shows
                        // the form label and enables it.
                        if (join_type == 1) {
                            BaseTitleother.other_title.setText("");
                            BaseTitleother.other_title.setEnabled(false);

                        } else {
                            BaseTitleother.other_title.setText("填写表单");
                            BaseTitleother.other_title.setEnabled(true);
                        }
                        // setBottemShow sets the text and state, and the next two lines then force
                        // the button grey and disabled. The delayed mHandler3 message applies
                        // setBottemShow again after stop_time seconds; for example, stop_time 10
                        // posts with 10000 ms and keeps the button locked for that time.
                        setBottemShow();
                        tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                        tx_com_liqu.setEnabled(false);
                        // Building the share panel is posted to mHandler2 instead of being done
                        // inline, so it runs after this callback returns.
                        mHandler2.sendEmptyMessage(1);
                        mHandler3.sendEmptyMessageDelayed(1, alldata_json.getInteger("stop_time") * 1000);

                    }

                }
            } catch (Exception e) {
                // A failure partway through parsing stops the remaining setup; fields assigned
                // before the failure keep their new values.
                e.printStackTrace();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {

            try {
                String jsonString = response.body().string();
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                } else {
                    updateBean = JSON.parseObject(jsonString);
                }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }


    /**
     * Maps join_type and already_share to the button. For join_type 1, codes 0 and 1 enable it
     * with the border background; for types 2 to 5, codes 0, 2, 3 and 4 do. Code 5 greys and
     * disables it for every type. Any other combination only updates the text, so, for example,
     * join_type 1 with code 2 keeps the grey, disabled state set after loading.
     */
    private void setBottemShow() {
        tx_com_liqu.setText(button_name);
        if (join_type == 1) {
            if (already_share == 0) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 1) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 5) {
                tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                tx_com_liqu.setEnabled(false);
            }

        } else if (join_type == 2) {
            // Types 2 to 5 use identical mappings; code 1 is not handled for them and leaves the
            // state as it was.
            if (already_share == 0) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);


            } else if (already_share == 2) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 3) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 4) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 5) {
                tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                tx_com_liqu.setEnabled(false);
            }
        } else if (join_type == 3) {
            if (already_share == 0) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 2) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 3) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 4) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 5) {
                tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                tx_com_liqu.setEnabled(false);
            }
        } else if (join_type == 4) {
            if (already_share == 0) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 2) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 3) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 4) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 5) {
                tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                tx_com_liqu.setEnabled(false);
            }
        } else if (join_type == 5) {
            if (already_share == 0) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 2) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 3) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 4) {
                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);

            } else if (already_share == 5) {
                tx_com_liqu.setBackgroundResource(R.drawable.border_moren);
                tx_com_liqu.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, so that shares completed through another
        // app's activity can report back to mShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the share panel on a handled configuration change; mShareAction is assigned only
        // once the detail has loaded and mHandler2 has run.
        mShareAction.close();
    }

    public void getTong(String id) {
        // Reports a completed share by sending {activity_id: id} to the share endpoint;
        // CustomShareListener.onResult calls it with Share_id.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("activity_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/fuli/sharemk", false, new aaMethodCallBack<RequestInfo>(RequestInfo.class), this);

    }

    /**
     * Callback for the share report, following the MethodCallBack pattern with shareBean. An
     * encrypted body is ignored, a failure toasts msg, and success calls GetServerUpdatinfo with
     * 34.
     */
    public class aaMethodCallBack<T> extends JsonCallback<T> {
        public aaMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Log.i("asdad", "asdasd");
            Log.i("asdsddfff", "" + shareBean.getString("body"));
            boolean info_result = shareBean.getBoolean("is_encrypt");
            if (info_result == false) {
                try {
                    JSONObject info_json = JSON
                            .parseObject(shareBean.getString("body"));
                    boolean result = info_json.getBoolean("success");
                    if (!result) {
                        String info = info_json.getString("msg");
                        Toast.makeText(FuliDetailsActivity.this, info,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new GetServerUpdatinfo(FuliDetailsActivity.this, 34).getInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonString = response.body().string();
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                } else {
                    shareBean = JSON.parseObject(jsonString);
                }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }


    /**
     * When action.tijiao arrives, the button is re-enabled and its text is replaced with a fixed
     * status label, whatever join_type and already_share are. A later setBottemShow run from
     * mHandler3 writes button_name over that text.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //在广播中更新按钮状态
            if (intent.getAction().equals("action.tijiao")) {

                tx_com_liqu.setBackgroundResource(R.drawable.border);
                tx_com_liqu.setEnabled(true);
                tx_com_liqu.setText("待审核");

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
        mHandler3.removeCallbacksAndMessages(null);
    }

    // 查询客服信息-----------------------------------

    private void getQQ() {
        // The contact request sends an empty JSON object, and qqMethodCallBack picks a contact
        // from the reply.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent,
                "https://www.app-server.example/api/version/customer_info", false, new qqMethodCallBack<RequestInfo>(RequestInfo.class), this);

    }

    /**
     * Callback for the contact request. It parses into qqBean and, on success, appends every
     * business_qq entry to QQ and calls getRademo with the list size.
     */
    public class qqMethodCallBack<T> extends JsonCallback<T> {

        public qqMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean info_result = qqBean.getBoolean("is_encrypt");
            if (info_result == false) {
                try {
                    JSONObject info_json = JSON.parseObject(qqBean.getString("body"));
                    boolean result = info_json.getBoolean("success");
                    if (!result) {
                        // error_code 05 calls TuiChuUtils.sendTuchu instead of showing a toast;
                        // any other failure shows msg.
                        if (info_json.getString("error_code").equals("05")) {
                            new TuiChuUtils(FuliDetailsActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(FuliDetailsActivity.this,
                                    info_json.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        JSONObject alldata_json = JSON.parseObject(info_json.getString("data"));
                        JSONArray business_qq_json = JSON.parseArray(alldata_json.getString("business_qq"));

                        // QQ is never cleared, so tapping the support row twice when the server
                        // returns two contacts leaves four entries, and the random pick covers all
                        // of them.
                        for (int i = 0; i < business_qq_json.size(); i++) {
                            QQ.add(business_qq_json.get(i).toString());
                        }
                        // An empty business_qq on the first request passes 0, and Random.nextInt
                        // throws IllegalArgumentException for that; the surrounding catch prints
                        // it and no dialog appears.
                        getRademo(QQ.size());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonString = response.body().string();
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                } else {
                    qqBean = JSON.parseObject(jsonString);
                }
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Picks a random index below max and shows that contact in a dialog. max must be positive and
     * no larger than QQ.size().
     */
    public void getRademo(int max) {

        int min = 0;
        Random random = new Random();
        // nextInt(max) already lies in 0 to max-1, so the modulo by max+1 and the added min of 0
        // leave it unchanged; for example, max 3 gives 0, 1 or 2 with equal chance.
        int s = random.nextInt(max) % (max - min + 1) + min;

        ChatPopuDialog chatPopuDialog = new ChatPopuDialog(this, QQ.get(s), "");
        // The dialog is anchored to the base_info_ii view, centred horizontally at the bottom.
        chatPopuDialog.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

    }

    /**
     * Holds the activity through a WeakReference, so share callbacks that are still pending do not
     * keep a finished screen alive; the toasts read it through mActivity.get().
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<FuliDetailsActivity> mActivity;

        private CustomShareListener(FuliDetailsActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            if (platform.name().equals("WEIXIN_FAVORITE")) {
            } else if (platform == SHARE_MEDIA.MORE || platform == SHARE_MEDIA.SMS
                    || platform == SHARE_MEDIA.EMAIL
                    || platform == SHARE_MEDIA.FLICKR
                    || platform == SHARE_MEDIA.FOURSQUARE
                    || platform == SHARE_MEDIA.TUMBLR
                    || platform == SHARE_MEDIA.POCKET
                    || platform == SHARE_MEDIA.PINTEREST
                    || platform == SHARE_MEDIA.INSTAGRAM
                    || platform == SHARE_MEDIA.GOOGLEPLUS
                    || platform == SHARE_MEDIA.YNOTE
                    || platform == SHARE_MEDIA.EVERNOTE) {
            } else {
                getTong(Share_id);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform == SHARE_MEDIA.MORE || platform == SHARE_MEDIA.SMS
                    || platform == SHARE_MEDIA.EMAIL
                    || platform == SHARE_MEDIA.FLICKR
                    || platform == SHARE_MEDIA.FOURSQUARE
                    || platform == SHARE_MEDIA.TUMBLR
                    || platform == SHARE_MEDIA.POCKET
                    || platform == SHARE_MEDIA.PINTEREST

                    || platform == SHARE_MEDIA.INSTAGRAM
                    || platform == SHARE_MEDIA.GOOGLEPLUS
                    || platform == SHARE_MEDIA.YNOTE
                    || platform == SHARE_MEDIA.EVERNOTE) {
            } else {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT)
                        .show();
                if (t != null) {
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
