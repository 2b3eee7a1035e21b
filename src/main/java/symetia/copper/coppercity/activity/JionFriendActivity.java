/*
 * Shows the user's invitation page: it fetches the invite data, fills in the invite code, counts
 * and reward text, draws a QR code for the invite link, and prepares a share board. onCreate calls
 * initView, which binds views, starts the request in getJion, then wires clicks in initData. The
 * request's MethodCallBack stores the raw reply in jionBean and, on success, sets the
 * url/title/desc/img fields. It then calls make(url) and posts to mHandler2, which builds
 * mShareAction from those fields. The save and share clicks do nothing until that reply has set
 * qrCode and mShareAction.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.qrcode.encoding.EncodingUtils;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageTools;
import symetia.copper.coppercity.utils.LazyRequest;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/*
 * 我的邀请
 */
public class JionFriendActivity extends Activity {
    ClipboardManager cm;//复制到剪切板
    JSONObject jionBean;//我的邀请
    JSONObject guizheBean;//文章BEAN
    private ImageView img_shouw, img_save;//二维码,保存到sd卡ImageView
    private ProgressDialog dialog;//进度对话框
    private ShareAction mShareAction;
    private UMShareListener mShareListener;//分享回调，用于判断用户分享状态
    private Bitmap qrCode;//二维码
    private String desc;//描述
    private String img;//图片链接
    private String title;//分享标题
    private String url;//网页url
    private String url_code;//邀请码
    private TextView tx_jion_ma, tx_shuoming, tx_01, tx_02, tx_03, tx_jion_now;//邀请码.说明.同伴.好友.全部邀请.邀请好友
    private LinearLayout share_jion, ll_tongban, ll_people;//分享
    private ImageView img_jion;//分享ICON
    /**
     * Folder "tbc" under the external storage root; it keeps its trailing separator so a file name
     * can be added directly.
     */
    private String mir_son1 = Environment.getExternalStorageDirectory().getPath() + File.separator + "tbc" + File.separator;
    /**
     * Created with the no-argument Handler while the activity is built, so messages run on the
     * main thread where dialog and Toast calls are allowed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is posted 2000 ms after a QR save starts; it closes the progress dialog
            // opened by initDialog and reports success.
            if (msg.what == 1) {
                dialog.dismiss();
                Toast.makeText(JionFriendActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    };
    public Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent once the invite reply has set url, title, desc and img; the click
            // callback reads those fields when the user picks a platform.
            if (msg.what == 1) {
                mShareAction = new ShareAction(JionFriendActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE
                        , SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
                        , SHARE_MEDIA.QZONE
                        )
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // SMS shares only a fixed text; every other platform gets a web
                                // card built from the invite link, title, description and
                                // thumbnail image.
                                if (share_media == SHARE_MEDIA.SMS) {
                                    new ShareAction(JionFriendActivity.this).withText("来自分享面板标题")
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener).share();
                                } else {
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(title);//标题
                                    web.setDescription(desc);//描述
                                    web.setThumb(new UMImage(JionFriendActivity.this, img));//缩略图
                                    new ShareAction(JionFriendActivity.this).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                                }

                            }
                        });
            }
        }
    };

    /*
   *  显示保存进度条
    */
    private void initDialog() {
        // A new dialog is made on each save, and the dialog field always points at the latest one,
        // which mHandler later dismisses.
        dialog = new ProgressDialog(JionFriendActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside cannot; the delayed message still calls
        // dismiss afterwards.
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在保存...");
        dialog.show();
    }

    /*
   *  onCreate方法
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /*
    * 初始化View
     */
    protected void initView() {
        // 添加Activity到栈
        ActivityManage.add(this);
        // requestWindowFeature must run before setContentView, so this line has to stay ahead of
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From API 23 (M) on, the status bar is drawn in red1 with dark icons, which needs the
        // translucent flag cleared and system bar backgrounds enabled.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//设置状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.red1));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.jion_friend);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View . 预留出系统 View 的空间.
                ViewCompat.setFitsSystemWindows(mChildView, true);

            }
        }
        BaseTitleother.setTitle(this, true, "我的邀请", "");
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        img_shouw = (ImageView) findViewById(R.id.img_shouw);
        img_save = (ImageView) findViewById(R.id.img_save);
        tx_jion_ma = (TextView) findViewById(R.id.tx_jion_ma);
        share_jion = (LinearLayout) findViewById(R.id.share_jion);
        img_jion = (ImageView) findViewById(R.id.img_jion);
        tx_shuoming = (TextView) findViewById(R.id.tx_shuoming);
        tx_01 = (TextView) findViewById(R.id.tx_01);//同伴
        tx_02 = (TextView) findViewById(R.id.tx_02);//已邀请
        tx_03 = (TextView) findViewById(R.id.tx_03);//全部邀请
        tx_jion_now = (TextView) findViewById(R.id.tx_jion_now);//分享到朋友圈
        ll_tongban = (LinearLayout) findViewById(R.id.ll_tongban);//同伴
        ll_people = (LinearLayout) findViewById(R.id.ll_people);//朋友
        // Starts the request at once; its reply fills the views bound above, so those findViewById
        // calls must stay before it.
        getJion();
        tx_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JionFriendActivity.this, MyJionActivity.class);
                startActivity(intent);
            }
        });
        // Set before any share can start, because mHandler2's board reuses this listener for every
        // platform.
        mShareListener = new JionFriendActivity.CustomShareListener(this);
        initData();
        tx_jion_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code as currently shown, which stays empty until the invite reply has
                // set tx_jion_ma.
                cm.setText(tx_jion_ma.getText().toString());
                Toast.makeText(JionFriendActivity.this, "已复制到剪贴板里", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
 *  初始化所有的控件点击事件列如按钮.输入框
  */
    void initData() {
        // Uses BaseTitleother's static title views, set up by the setTitle call made earlier in
        // initView: it hides the right-hand text and shows the answer icon, which opens
        // JionDetailActivity.
        BaseTitleother.other_title.setVisibility(View.GONE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);
        BaseTitleother.sub_img.setImageResource(R.mipmap.answer);
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JionFriendActivity.this, JionDetailActivity.class);
                startActivity(intent);
            }
        });
        img_shouw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qrCode is null until make runs after a successful invite reply, so taps before
                // that do nothing.
                if (qrCode != null) {
                    initDialog();
                    File scanner5Directory_son5 = new File(mir_son1);
                    if (!scanner5Directory_son5.exists()) {
                        // mkdir creates only the last folder level, so saving relies on the
                        // storage root already existing.
                        scanner5Directory_son5.mkdir();
                    }
                    final String pic_Name = "myjionfrind.jpg";
                    ImageTools.savePhotoToSDCard(JionFriendActivity.this, qrCode, mir_son1, pic_Name);
                    // The dialog is closed on a fixed 2 second timer, not by a signal from
                    // savePhotoToSDCard.
                    mHandler.sendEmptyMessageDelayed(1, 2000);

                }
            }
        });
        tx_jion_now.setOnClickListener(new View.OnClickListener() {//分享到朋友圈
            @Override
            public void onClick(View v) {
                // 分享面板在邀请信息加载完成后才创建
                if (mShareAction == null) {
                    return;
                }
                ShareBoardConfig config = new ShareBoardConfig();
                config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);//设置分享面板位置
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);//设置菜单背景形状
                config.setIndicatorVisibility(false);//设置隐藏左上角指示器
                config.setTitleText("分享");
                config.setCancelButtonVisibility(true);//设置显示取消按钮
                mShareAction.open(config);
            }
        });
        ll_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JionFriendActivity.this, MyJionActivity.class);
                startActivity(intent);
            }
        });
        ll_tongban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JionFriendActivity.this, TongbanDetailActivity.class);
                // TongbanDetailActivity receives flag_zhichu as the string "1", not an int.
                intent.putExtra("flag_zhichu", "1");
                startActivity(intent);
            }
        });
    }

    /*
* 我的邀请
 */
    private void getJion() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends an empty parameter object; the reply is handled by MethodCallBack, which shows a
        // "正在加载...." dialog through DialogCallback.
        LazyRequest.requestukAes(paramsContent, "https://www.sample-host.example/api/share/invite", false, new MethodCallBack<>(this, RequestInfo.class), this);
    }

    // 根据url生成带logo的二维码并显示
    private void make(String url) {
        // Builds a 400 by 400 pixel QR bitmap of the invite link with the launcher icon as its
        // logo, and keeps it in qrCode for the save click.
        qrCode = EncodingUtils.createQRCode(url, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_luancher));
        img_shouw.setImageBitmap(qrCode);

    }

    /*
* 访问文章第一层接口
 */
    private void getFastArticle(final String type) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category, limit 10 and offset 0 are all sent as strings, so this asks for the
            // first page of up to ten articles.
            paramsContent.put("category_id", type);
            paramsContent.put("limit", "10");
            paramsContent.put("offset", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.sample-host.example/api/index/article_list", false, new fastMethodCallBack<>(RequestInfo.class), this);
    }

    /*
   * 解析返回的请求结果
    */
    public class fastMethodCallBack<T> extends JsonCallback<T> {
        public fastMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The raw reply is parsed into guizheBean here, and onResponse reads that field
                // rather than the typed rInfo result.
                String body = response.body().string();
                // An empty body returns null and leaves guizheBean as it was; parse errors are
                // swallowed the same way.
                if (TextUtils.isEmpty(body)) return null;
                guizheBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean isFromCache, T rInfo, Request request, @Nullable Response response) {
            // Only an unencrypted reply is handled; its body field holds a JSON string with
            // success, msg and data.
            boolean flag = guizheBean.getBoolean("is_encrypt");
            if (!flag) {
                try {
                    JSONObject obj = JSON.parseObject(guizheBean.getString("body"));
                    boolean success = obj.getBoolean("success");
                    if (!success) {
                        Toast.makeText(JionFriendActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = JSON.parseObject(obj.getString("data"));
                        // data.content is HTML, rendered into the description text with
                        // Html.fromHtml.
                        tx_shuoming.setText(Html.fromHtml(data.getString("content")));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
* 解析返回的请求结果
 */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载....");
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Stores the whole reply in jionBean so onResponse can read is_encrypt and body
                // from it; on an empty body or an exception jionBean keeps its old value.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                jionBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean isFromCache, T rInfo, Request request, @Nullable Response response) {
            // flag is false only when is_encrypt is explicitly false. For example,
            // {"is_encrypt":false} goes on to parsing, while true, a missing key or a null
            // jionBean all skip the reply.
            boolean flag = jionBean == null || !Boolean.FALSE.equals(jionBean.getBoolean("is_encrypt"));
            try {
                if (!flag) {
                    // body is a JSON string nested inside the reply, so it is parsed a second time
                    // to reach success, msg and data.
                    JSONObject obj = JSON.parseObject(jionBean.getString("body"));
                    boolean success = obj.getBoolean("success");
                    if (!success) {
                        Toast.makeText(JionFriendActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = JSON.parseObject(obj.getString("data"));
                        url = data.getString("url");
                        url_code = data.getString("invite_code");
                        tx_jion_ma.setText(url_code);
                        // num "0" shows a short grey hint in place of the count; any other value
                        // is shown as is. tongban is handled the same way below.
                        if (data.getString("num").equals("0")) {
                            tx_02.setText("您还未邀请好友");
                            tx_02.setTextSize(12);
                            tx_02.setTextColor(getResources().getColor(R.color.gray6));
                        } else {
                            tx_02.setText(data.getString("num"));
                        }

                        if (data.getString("tongban").equals("0")) {
                            tx_01.setTextSize(12);
                            tx_01.setText("您还未获得邀请奖励");
                            tx_01.setTextColor(getResources().getColor(R.color.gray6));
                        } else {
                            tx_01.setText(data.getString("tongban"));
                        }
                        // img, title and desc are kept for mHandler2's share callback, which reads
                        // them only when the user picks a platform.
                        img = data.getString("img");
                        title = data.getString("title");
                        desc = data.getString("desc");
                        tx_shuoming.setText(data.getString("reward_info"));
                        android.util.Log.i("img1", "" + img);//分享专用图片链接
                        android.util.Log.i("img2", "" + title);//分享标题
                        android.util.Log.i("img3", "" + desc);//描述
                        android.util.Log.i("img4", "" + url);//二维码链接url
                        // make must run before the share board is built, so that saving and
                        // sharing both become available from the same reply.
                        make(url);
                        mHandler2.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                // Any missing key or parse error in the reply lands here, and the views keep
                // whatever they showed before.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so it can finish shares that return from a
        // platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board when the configuration changes.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    /**
     * Holds the activity through a WeakReference, so this listener, which the share SDK keeps,
     * does not keep the activity reachable by itself.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<JionFriendActivity> mActivity;

        private CustomShareListener(JionFriendActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A WEIXIN_FAVORITE result is matched by its enum name and reported as saved to
            // favourites rather than as shared.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The platforms listed here get no success toast; every other platform shows one
                // with its name.
                if (platform != com.umeng.socialize.bean.SHARE_MEDIA.MORE && platform != com.umeng.socialize.bean.SHARE_MEDIA.SMS &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.EMAIL &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.FLICKR &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.FOURSQUARE &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.TUMBLR &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.POCKET &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.PINTEREST &&

                        platform != com.umeng.socialize.bean.SHARE_MEDIA.INSTAGRAM &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.GOOGLEPLUS &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.YNOTE &&
                        platform != com.umeng.socialize.bean.SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(),platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same list of excluded platforms as onResult; the others show a failure
            // toast, and a non-null throwable's message is logged.
            if (platform != com.umeng.socialize.bean.SHARE_MEDIA.MORE && platform != com.umeng.socialize.bean.SHARE_MEDIA.SMS &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EMAIL &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FLICKR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FOURSQUARE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.TUMBLR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.POCKET &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.PINTEREST &&

                    platform != com.umeng.socialize.bean.SHARE_MEDIA.INSTAGRAM &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.GOOGLEPLUS &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.YNOTE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(),platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Every platform gets a cancel toast, with no exclusions.
            Toast.makeText(mActivity.get(),platform + " 分享取消了",Toast.LENGTH_SHORT).show();

        }
    }
}
