/*
 * Shows an invite-new-users screen. It colours parts of the layout text, requests the invite
 * details from the server once at startup, and fills the screen with the invite code, status,
 * totals and a list of invited entries. The network callback keeps the raw JSON in addBean during
 * parseNetworkResponse. onResponse then reads that JSON, stores the share fields in activity
 * fields and posts a message to mHandler2. The handler builds the share action that the invite
 * button opens, and share outcomes are reported by toasts from CustomShareListener.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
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
import symetia.copper.coppercity.adpter.NewHDpeopleAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitle;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.view.MyListview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class NewHuoDongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw response JSON, written by addMethodCallBack.parseNetworkResponse and read by its
     * onResponse. It stays null until a response parses, and a parse failure resets it to null.
     */
    private JSONObject addBean;


    private TextView tx_content;
    private TextView tx_zige;
    private TextView tx_xianzhi;
    private TextView tx_get;
    private LinearLayout ll_people;
    private TextView tx_suanli;
    private TextView tx_people;
    private MyListview mylist;
    private TextView tx_jion_num;
    private TextView tx_copy;
    private View viewLine;

    /**
     * Parallel lists passed to NewHDpeopleAdapter: index i of mPNum (the "mobile" value) and index
     * i of mPtime (the "create_time" value) come from the same element of the response's "data"
     * array.
     */
    private List<String> mPNum;
    private List<String> mPtime;
    private ScrollView scoor_huo;
    private NewHDpeopleAdapter adapter;

    private String url;//分享的url
    private String img;//分享图标
    private String title;//分享标题
    private String desc;//描述
    private String invite_status;//1邀请按钮 其他为获取资格按钮
    private String invite_number;//累计成功邀请用户数
    private String power_days;//已获取的算力天数
    private String invite_code;//邀请码

    ClipboardManager cm;// 系统剪贴板
    /**
     * Created once in initData and handed to every share request, so each platform's result lands
     * in the same toasts.
     */
    private UMShareListener mShareListener;
    /**
     * Stays null until mHandler2 handles message 1, which is posted only after a successful
     * response.
     */
    private ShareAction mShareAction;


    @Override
    protected void initView() {
        setContentView(R.layout.new_huodong);
        BaseTitle.setTitle(this, true, "邀请新用户，赚取算力", "");
    }

    @Override
    void initData() {
        // Grabbing the clipboard service and creating the listener come before the request,
        // because the copy button and share callbacks depend on them.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mShareListener = new CustomShareListener(this);
        tx_content = (TextView) findViewById(R.id.tx_content);
        tx_zige = (TextView) findViewById(R.id.tx_zige);
        tx_xianzhi = (TextView) findViewById(R.id.tx_xianzhi);

        // The span offsets count characters of the layout's own text. setSpan throws if an offset
        // runs past that text, so editing the string resource means revisiting these numbers.
        SpannableStringBuilder builder = new SpannableStringBuilder(tx_content.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_tex));
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_tex));

        builder.setSpan(redSpan, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the tail of the text except its last character. For a 40-character text, the
        // span runs from 31 (40 - 9) to 39 (40 - 1).
        builder.setSpan(redSpan1, tx_content.getText().length() - 9, tx_content.getText().length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tx_content.setText(builder);
        SpannableStringBuilder builder_zige = new SpannableStringBuilder(tx_zige.getText().toString());
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.color_tex));
        // Colours everything from character 5 to the end of the qualification text.
        builder_zige.setSpan(redSpan2, 5, tx_zige.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tx_zige.setText(builder_zige);
        SpannableStringBuilder builder_xianzhi = new SpannableStringBuilder(tx_xianzhi.getText().toString());
        ForegroundColorSpan redSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.color_tex));
        // Like the span above, but it stops one character short of the end, so the final character
        // keeps its normal colour.
        builder_xianzhi.setSpan(redSpan3, 5, tx_xianzhi.getText().length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tx_xianzhi.setText(builder_xianzhi);
        tx_get = (TextView) findViewById(R.id.tx_get);
        ll_people = (LinearLayout) findViewById(R.id.ll_people);
        tx_suanli = (TextView) findViewById(R.id.tx_suanli);
        tx_people = (TextView) findViewById(R.id.tx_people);
        mylist = (MyListview) findViewById(R.id.mylist);
        tx_jion_num = (TextView) findViewById(R.id.tx_jion_num);
        tx_copy = (TextView) findViewById(R.id.tx_copy);
        viewLine = findViewById(R.id.viewLine);
        scoor_huo = (ScrollView) findViewById(R.id.scoor_huo);
        tx_get.setOnClickListener(this);
        tx_copy.setOnClickListener(this);
        mPNum = new ArrayList<>();
        mPtime = new ArrayList<>();
        // Runs after every view is looked up and the lists exist, because the response handler
        // writes to those views and appends to those lists.
        gethuodong();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_get:
                //分享
                if ("1".equals(invite_status)) {
                    ShareBoardConfig config = new ShareBoardConfig();
                    config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
                    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                    config.setIndicatorVisibility(false);
                    config.setTitleText("分享");
                    config.setCancelButtonVisibility(true);
                    mShareAction.open(config);

                } else {//获取资格
                    // Sends the user to MainActivity with currentIndex 1 and closes this screen,
                    // so pressing back does not return here.
                    Intent intent = new Intent(NewHuoDongActivity.this, MainActivity.class);
                    intent.putExtra("currentIndex", 1);
                    startActivity(intent);
                    finish();

                }
                break;
            case R.id.tx_copy:
                // 设置系统剪贴板的内容
                cm.setText(tx_jion_num.getText().toString());
                Toast.makeText(NewHuoDongActivity.this, "已复制到剪贴板里", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs on that
     * thread's looper after onResponse has filled url, img, title and desc.
     */
    public Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 builds the share action; the scroll reset below runs for every
            // message.
            if (msg.what == 1) {
                //分享
                mShareAction = new ShareAction(NewHuoDongActivity.this).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                                if (share_media == SHARE_MEDIA.SMS) {
                                    new ShareAction(NewHuoDongActivity.this).withText("来自分享面板标题").setPlatform(share_media).setCallback(mShareListener).share();

                                } else {
                                    // The share card uses the url, title, desc and img values
                                    // stored from the response "return" object at the moment a
                                    // platform is tapped.
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(title);//标题
                                    web.setDescription(desc);//描述
                                    web.setThumb(new UMImage(NewHuoDongActivity.this, img));
                                    new ShareAction(NewHuoDongActivity.this).withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener)
                                            .share();
                                }

                            }
                        });

            }
            // Resets the scroll position to the top after the list has been filled.
            scoor_huo.scrollTo(0, 0);
        }
    };

    /**
     * 获取分享信息
     */
    private void gethuodong() {
        // The request carries an empty JSON parameter object. The result comes back through
        // addMethodCallBack, which shows a loading dialog while it waits.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.invite-app.example/api/activity/invite", false, new addMethodCallBack<>(this, RequestInfo.class), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, which receives the outcome of the platform apps it
        // launched through this callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the share board when the configuration changes.
        mShareAction.close();
    }

    private class CustomShareListener implements UMShareListener {
        /**
         * Holds the activity weakly so pending share callbacks do not keep a finished activity in
         * memory.
         */
        private WeakReference<NewHuoDongActivity> mActivity;


        private CustomShareListener(NewHuoDongActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void onStart(SHARE_MEDIA platform) {
        }


        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            // Favourites on WeChat get their own "saved" toast. Every other platform outside the
            // exclusion list below gets a "shared" toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // None of the platforms listed here gets a success toast.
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
                }
            }
        }


        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult. Only platforms outside it show the failure
            // toast and log the throwable's message.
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
            // Cancellation always shows a toast, whatever the platform.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    public class addMethodCallBack<T> extends DialogCallback<T> {
        public addMethodCallBack(Activity activity, Class<T> clazz) {
            // The parent DialogCallback receives the activity, result class and loading text shown
            // while the request runs.
            super(activity, clazz, "正在加载中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T result, Request request,
                               @Nullable Response response) {

            try {
                // Any failure in the parsing below lands in the catch and shows the network-error
                // toast. That includes a null addBean, a missing "is_encrypt" key or a body that
                // is not JSON. When "is_encrypt" is true, no branch here runs.
                boolean booleanValue = addBean.getBoolean("is_encrypt");
                if (booleanValue == false) {
                    // The "body" field is itself a JSON string, so it is parsed a second time.
                    JSONObject jsonObject = JSON.parseObject(addBean.getString("body"));
                    // When "success" is false, the server's "msg" is shown and the screen is left
                    // unfilled.
                    if (jsonObject.getBoolean("success") == false) {
                        Toast.makeText(NewHuoDongActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObjectreturn = JSON.parseObject(jsonObject.getString("return"));
                        url = jsonObjectreturn.getString("url");
                        img = jsonObjectreturn.getString("img");
                        title = jsonObjectreturn.getString("title");
                        desc = jsonObjectreturn.getString("desc");

                        invite_status = jsonObjectreturn.getString("invite_status");
                        invite_number = jsonObjectreturn.getString("invite_number");
                        power_days = jsonObjectreturn.getString("power_days");
                        invite_code = jsonObjectreturn.getString("invite_code");
                        // The invite code is set for either status, so the copy button works in
                        // both cases.
                        tx_jion_num.setText(invite_code);
                        // Status "1" means the user may invite: the button reads as an invite
                        // action and the totals block shows the day count and invite count. Any
                        // other value hides the totals and relabels the button for getting
                        // qualified.
                        if (invite_status.equals("1")) {
                            tx_get.setText("去邀请");
                            ll_people.setVisibility(View.VISIBLE);
                            tx_suanli.setText("累计获取：" + power_days + "天1T算力");
                            tx_people.setText("累计成功邀请：" + invite_number + "人");


                        } else {
                            tx_get.setText("获取资格");
                            ll_people.setVisibility(View.GONE);
                        }
                        // The "data" array is read from the body object, not from "return". An
                        // absent or empty array hides the divider and sets no adapter.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int j = 0; j < jsonArray.size(); j++) {
                                JSONObject jsonObjectdata = (JSONObject) jsonArray.get(j);
                                mPNum.add(jsonObjectdata.getString("mobile"));
                                mPtime.add(jsonObjectdata.getString("create_time"));
                            }
                            viewLine.setVisibility(View.VISIBLE);
                            // The adapter is given the same list instances, so its rows follow the
                            // order of "data".
                            adapter = new NewHDpeopleAdapter(NewHuoDongActivity.this, mPNum, mPtime);
                            mylist.setAdapter(adapter);
                        } else {
                            viewLine.setVisibility(View.GONE);
                        }
                        // Posted only after every field and view above is set, so the handler
                        // builds the share action from complete data.
                        mHandler2.sendEmptyMessage(1);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(NewHuoDongActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public T parseNetworkResponse(Response response) {
            // 先保存原始响应，供 onResponse 解析
            try {
                // The response body is read here as a string. This body text is what onResponse
                // later works from.
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    // An empty body returns null without touching addBean, so addBean keeps
                    // whatever it held before.
                    return null;
                }
                addBean = JSON.parseObject(responseData);
            } catch (Exception e) {
                // A failed read or parse leaves addBean null, and onResponse then falls into its
                // catch.
                addBean = null;
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }


        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Lets DialogCallback do its own error handling first, then adds the user-facing
            // network-error toast.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(NewHuoDongActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }
}
