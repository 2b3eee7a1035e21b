/*
 * Shows the signed-in user's profile screen and routes taps on its rows to other screens. When the
 * view is created, the fragment registers one broadcast receiver, binds every row to a single
 * click handler and requests the user's info. The server reply is copied into the app's
 * SharedPreferences store, and the refresh methods then read that store back to set labels, icons
 * and visibility. Broadcasts and activity results call the same refresh methods again, so the
 * store is the shared state that keeps the screen current. Customer-service lookup and WeChat
 * binding each use their own request and callback, and the whole response is stashed in a field
 * before onResponse reads it.
 */
package symetia.copper.coppercity.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.AboutActivity;
import symetia.copper.coppercity.activity.AddCarActivity;
import symetia.copper.coppercity.activity.BitebiQianBaoActivity;
import symetia.copper.coppercity.activity.CityLianmengActivity;
import symetia.copper.coppercity.activity.CityMessageListActivity;
import symetia.copper.coppercity.activity.InfoActivity;
import symetia.copper.coppercity.activity.KaiTongVipActivity;
import symetia.copper.coppercity.activity.LeverUpadteActivity;
import symetia.copper.coppercity.activity.LoadingActivity1;
import symetia.copper.coppercity.activity.MyAssetsActivity;
import symetia.copper.coppercity.activity.MyCityActivity;
import symetia.copper.coppercity.activity.MyFuliActivity;
import symetia.copper.coppercity.activity.MyJionActivity;
import symetia.copper.coppercity.activity.MySuanliActivity;
import symetia.copper.coppercity.activity.MyYouhuiActivity;
import symetia.copper.coppercity.activity.PayNumActivity;
import symetia.copper.coppercity.activity.SafeActivity;
import symetia.copper.coppercity.activity.SetActitivy;
import symetia.copper.coppercity.activity.ShizhenSucessActivity;
import symetia.copper.coppercity.activity.SuanliGuizeActivity;
import symetia.copper.coppercity.activity.YijianActivity;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.DataCleanManager;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.view.ChatPopuDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Every tappable row uses this fragment as its listener, and onClick picks the action from the
 * view id.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view from onCreateView. init looks up every child view through it, so it must be set
     * before init runs.
     */
    private View v;
    private LinearLayout linear_my_zichan, linear_my_shiming, linear_my_jion, linear_my_info,
            linear_my_setting,linear_my_kefu;
    private TextView tx_is_renzheng, tx_ce_name,tx_weixin_is_bangding;
    private ImageView head,image_weixin;
    private LinearLayout linear_my_dengji,linear_my_lianmeng,ll_weixin;
    private TextView title_renzhen,tx_curent_city_name,tx_jion_num;
    private ScrollView pullToRefreshScrollView;
    private TextView tx_curent_type,tx_meilizhi_answer;
    private ProgressBar progess_right;
    private ImageView img_vip;
    private LinearLayout linear_my_vip,linear_my_bite_qianbao,linear_my_suanli;
    private LinearLayout linear_my_fuli,linear_my_city;
    TextView tx_sign;
    TextView tx_progess,tx_is_jion;
    LinearLayout linear_my_youhui;
    LinearLayout ll_chongzhi,ll_bank,ll_safe,ll_clear,ll_message,ll_yijian,ll_about,ll_yingsi,ll_pro;
    TextView tx_current_momory;
    ImageView img_row;
    /**
     * Whole parsed get_info reply, set by MethodCallBack.parseNetworkResponse and read afterwards
     * by its onResponse.
     */
    JSONObject lableBean;
    /**
     * Whole parsed customer_info reply, set by qqMethodCallBack.parseNetworkResponse and read by
     * its onResponse.
     */
    JSONObject updateBean;

    /**
     * Built fresh by initDialog on each cache-clear tap and handed to DataCleanManager.
     */
    private ProgressDialog dialog;

    /**
     * Customer-service QQ numbers. Each successful customer_info reply appends to it, and nothing
     * here clears it, so entries from earlier taps stay in the list.
     */
    List<String> QQ = new ArrayList<>();

    private void initDialog() {
        // The dialog can be dismissed with the back key but not by touching outside it.
        dialog = new ProgressDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在清除...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_user, container, false);
        // init reads child views from v, so it runs only after the inflate above has assigned it.
        init();
        return v;
    }


    private void init() {
        // The same receiver is registered three times, once per action. unregisterReceiver in
        // onDestroyView removes all of its registrations in a single call.
        IntentFilter intentFilter9 = new IntentFilter();
        intentFilter9.addAction("action.vip1");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter9);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.shiming");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("action.addcity");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter2);

        linear_my_zichan = (LinearLayout) v.findViewById(R.id.linear_my_zichan);
        linear_my_shiming = (LinearLayout) v.findViewById(R.id.linear_my_shiming);
        linear_my_jion = (LinearLayout) v.findViewById(R.id.linear_my_jion);
        linear_my_info = (LinearLayout) v.findViewById(R.id.linear_my_info);
        linear_my_setting = (LinearLayout) v.findViewById(R.id.linear_my_setting);
        linear_my_kefu = (LinearLayout) v.findViewById(R.id.linear_my_kefu);
        linear_my_lianmeng = (LinearLayout) v.findViewById(R.id.linear_my_lianmeng);
        linear_my_dengji = (LinearLayout) v.findViewById(R.id.linear_my_dengji);
        linear_my_vip = (LinearLayout) v.findViewById(R.id.linear_my_vip);
        linear_my_bite_qianbao = (LinearLayout) v.findViewById(R.id.linear_my_bite_qianbao);
        linear_my_suanli = (LinearLayout) v.findViewById(R.id.linear_my_suanli);
        tx_is_renzheng = (TextView) v.findViewById(R.id.tx_is_renzheng);
        tx_ce_name = (TextView) v.findViewById(R.id.tx_ce_name);
        head = (ImageView) v.findViewById(R.id.head);
        img_vip = (ImageView) v.findViewById(R.id.img_vip);
        title_renzhen = (TextView) v.findViewById(R.id.title_renzhen);
        tx_curent_type = (TextView) v.findViewById(R.id.tx_curent_type);
        progess_right = (ProgressBar) v.findViewById(R.id.progess_right);
        tx_curent_city_name = (TextView) v.findViewById(R.id.tx_curent_city_name);
        tx_jion_num = (TextView) v.findViewById(R.id.tx_jion_num);
        linear_my_fuli = (LinearLayout) v.findViewById(R.id.linear_my_fuli);
        linear_my_city = (LinearLayout) v.findViewById(R.id.linear_my_city);
        ll_weixin = (LinearLayout) v.findViewById(R.id.ll_weixin);
        ll_clear = (LinearLayout) v.findViewById(R.id.ll_clear);
        ll_chongzhi = (LinearLayout) v.findViewById(R.id.ll_chongzhi);
        tx_weixin_is_bangding = (TextView) v.findViewById(R.id.tx_weixin_is_bangding);
        image_weixin = (ImageView) v.findViewById(R.id.image_weixin);
        tx_sign = (TextView) v.findViewById(R.id.tx_sign);
        tx_progess = (TextView) v.findViewById(R.id.tx_progess);
        tx_is_jion = (TextView) v.findViewById(R.id.tx_is_jion);
        img_row = (ImageView) v.findViewById(R.id.img_row);
        linear_my_youhui = (LinearLayout) v.findViewById(R.id.linear_my_youhui);
        ll_bank = (LinearLayout) v.findViewById(R.id.ll_bank);
        ll_safe = (LinearLayout) v.findViewById(R.id.ll_safe);
        ll_yingsi = (LinearLayout) v.findViewById(R.id.ll_yingsi);
        ll_message = (LinearLayout) v.findViewById(R.id.ll_message);
        ll_yijian = (LinearLayout) v.findViewById(R.id.ll_yijian);
        ll_about = (LinearLayout) v.findViewById(R.id.ll_about);
        ll_pro = (LinearLayout) v.findViewById(R.id.ll_pro);
        tx_current_momory = (TextView) v.findViewById(R.id.tx_current_momory);
        tx_meilizhi_answer = (TextView) v.findViewById(R.id.tx_meilizhi_answer);
        linear_my_zichan.setOnClickListener(this);
        linear_my_shiming.setOnClickListener(this);
        linear_my_jion.setOnClickListener(this);
        linear_my_info.setOnClickListener(this);
        linear_my_setting.setOnClickListener(this);
        linear_my_kefu.setOnClickListener(this);
        linear_my_dengji.setOnClickListener(this);
        linear_my_lianmeng.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_yingsi.setOnClickListener(this);
        tx_sign.setOnClickListener(this);
        head.setOnClickListener(this);
        linear_my_fuli.setOnClickListener(this);
        linear_my_city.setOnClickListener(this);
        linear_my_vip.setOnClickListener(this);
        linear_my_suanli.setOnClickListener(this);
        linear_my_bite_qianbao.setOnClickListener(this);
        linear_my_youhui.setOnClickListener(this);
        ll_chongzhi.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        ll_safe.setOnClickListener(this);
        ll_clear.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_yijian.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        tx_meilizhi_answer.setOnClickListener(this);
        pullToRefreshScrollView = (ScrollView) v.findViewById(R.id.pullToRefreshScrollView);

        // The info request comes last, after the views are bound and listeners set, because its
        // callback writes into those views.
        getInfo();
    }

    /**
     * Only the exact value "0" counts as unbound. Any other stored value, including the empty
     * default when the key is missing, shows the bound state.
     */
    private void setWeixin() {
        if (SharedPreferences.getInstance().getString("is_weixin", "").equals("0")) {
            tx_weixin_is_bangding.setText("未绑定");
            ImageManager.getInstance().loadResImage(getActivity(), R.mipmap.weixing_wei, image_weixin);
        } else {
            tx_weixin_is_bangding.setText("已绑定");
            ImageManager.getInstance().loadResImage(getActivity(), R.mipmap.weixing_bang, image_weixin);
            // Once bound, the row is disabled so its click never starts WeChat authorization
            // again. The unbound branch leaves the enabled state unchanged.
            ll_weixin.setEnabled(false);
        }
    }

    /**
     * Only "1" in btc_vip counts as opened. In that case the VIP row is disabled and the badge
     * replaces the arrow. Any other value re-enables the row and swaps them back.
     */
    private void isKaitong() {
        if (SharedPreferences.getInstance().getString("btc_vip", "").equals("1")) {
            tx_is_jion.setText("已开通");
            tx_is_jion.setVisibility(View.VISIBLE);
            linear_my_vip.setEnabled(false);
            img_row.setVisibility(View.GONE);
            img_vip.setVisibility(View.VISIBLE);
        } else {
            linear_my_vip.setEnabled(true);
            tx_is_jion.setVisibility(View.GONE);
            img_row.setVisibility(View.VISIBLE);
            img_vip.setVisibility(View.GONE);
        }
    }

    /**
     * In both branches the alliance and city rows are hidden. The stored type only decides the
     * text of title_renzhen, and whether it is hidden.
     */
    private void IsChengzhu() {
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            linear_my_lianmeng.setVisibility(View.GONE);
            linear_my_city.setVisibility(View.GONE);
            title_renzhen.setText("城池续费");
            title_renzhen.setVisibility(View.GONE);
        } else {
            linear_my_lianmeng.setVisibility(View.GONE);
            linear_my_city.setVisibility(View.GONE);
            title_renzhen.setText("立即升级");
        }
    }

    /**
     * Refreshes the header (verification label, avatar, nickname), the value or progress area and
     * the invite count, all from values stored in SharedPreferences.
     */
    private void isShiming() {
        if (SharedPreferences.getInstance().getString("idcard_verify", "").equals("1")) {
            tx_is_renzheng.setText("已认证");
        } else {
            tx_is_renzheng.setText("未认证");
        }

        // The avatar URL comes from the stored "avatar" key. An empty default is passed straight
        // to ImageManager when the key is missing.
        ImageManager.getInstance().loadCircleImage(getActivity(), SharedPreferences.getInstance().getString("avatar", ""), head);
        tx_ce_name.setText(SharedPreferences.getInstance().getString("nickname", ""));

        // A user whose stored type is "城主" sees the stored meilizhi text. Everyone else sees the
        // progress bar row instead.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            tx_curent_type.setVisibility(View.VISIBLE);
            ll_pro.setVisibility(View.GONE);
            tx_curent_type.setText(SharedPreferences.getInstance().getString("meilizhi", ""));
        } else {
            tx_curent_type.setVisibility(View.GONE);
            ll_pro.setVisibility(View.VISIBLE);
            // With the max at 100, the progress value equals the percentage. A rate above 1 such
            // as "1.5" gives 150, which ProgressBar clamps to 100, while the label below still
            // reads "150/100".
            progess_right.setMax(100);
            // meilizhi_rate is read as a decimal fraction and scaled to a percent. For example
            // "0.45" gives progress 45 of 100, and "1" gives 100.
            int ratePercent = (int) Math.round(Double.parseDouble(SharedPreferences.getInstance().getString("meilizhi_rate", "")) * 100);
            progess_right.setProgress(ratePercent);
            // A zero rate is shown as "0/100".
            if (ratePercent == 0) {
                tx_progess.setText("0/100");
            } else {
                // The percent is shown without a leading zero. For example "0.07" gives "7/100".
                tx_progess.setText(ratePercent + "/100");
            }
        }
        if (SharedPreferences.getInstance().getString("idcard_verify", "").equals("1")) {
            tx_curent_city_name.setText("已认证");
        } else {
            tx_curent_city_name.setText("未认证");
        }
        // An empty default gives just "个" when the invite count was never stored.
        tx_jion_num.setText(SharedPreferences.getInstance().getString("userInvite_count", "") + "个");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Started for a result with request code 100, so onActivityResult can refresh the
            // avatar and nickname when InfoActivity returns.
            case R.id.linear_my_info: {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                startActivityForResult(intent, 100);
            }
            break;
            // Opens the same message list, with the same extras, as the ll_message row.
            case R.id.tx_sign: {
                Intent intent = new Intent(getActivity(), CityMessageListActivity.class);
                intent.putExtra("title_flag", "消息");
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.tx_meilizhi_answer: {
                Intent intentg=new Intent(getActivity(), SuanliGuizeActivity.class);
                intentg.putExtra("sign","6");
                startActivity(intentg);
            }
            break;
            case R.id.ll_chongzhi: {
                Intent intent = new Intent(getActivity(), PayNumActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_zichan: {
                Intent intent = new Intent(getActivity(), MyAssetsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_shiming: {
                // Verified users ("1") go to the success screen, and everyone else goes to
                // LoadingActivity1 with shibie_flag "0".
                if (SharedPreferences.getInstance().getString("idcard_verify", "").equals("1")) {
                    Intent intent = new Intent(getActivity(), ShizhenSucessActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoadingActivity1.class);
                    intent.putExtra("shibie_flag", "0");
                    startActivity(intent);
                }
            }
            break;
            case R.id.linear_my_jion: {
                Intent intent = new Intent(getActivity(), MyJionActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_bank: {
                Intent intent = new Intent(getActivity(), AddCarActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_bite_qianbao: {
                Intent intent = new Intent(getActivity(), BitebiQianBaoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_suanli: {
                Intent intent = new Intent(getActivity(), MySuanliActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_safe: {
                Intent intent = new Intent(getActivity(), SafeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_weixin: {
                Log.i("deggt", "" + isWeixinAvilible(getActivity()));
                // Authorization starts only when the WeChat package is installed. The result
                // arrives in authListener, which then calls BangWeixin.
                if (isWeixinAvilible(getActivity())) {
                    UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    Toast.makeText(getActivity(), "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // This row and linear_my_setting both open SetActitivy.
            case R.id.ll_yingsi: {
                Intent intent = new Intent(getActivity(), SetActitivy.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_youhui: {
                Intent intent = new Intent(getActivity(), MyYouhuiActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_clear:
                // A new dialog is built on every tap, so DataCleanManager always gets a dialog
                // configured by initDialog.
                initDialog();
                DataCleanManager.clearAllCache(getActivity(), tx_current_momory, dialog);
                break;
            case R.id.ll_message: {
                Intent intent = new Intent(getActivity(), CityMessageListActivity.class);
                intent.putExtra("title_flag", "消息");
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_kefu: {
                // The number is not known in advance. It is fetched from the server on each tap,
                // and the popup is shown from qqMethodCallBack.
                getQQ();
            }
            break;
            case R.id.ll_yijian: {
                Intent intent = new Intent(getActivity(), YijianActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_about: {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_dengji: {
                Intent intent = new Intent(getActivity(), LeverUpadteActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_lianmeng: {
                Intent intent = new Intent(getActivity(), CityLianmengActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_city: {
                Intent intent = new Intent(getActivity(), MyCityActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_fuli: {
                Intent intent = new Intent(getActivity(), MyFuliActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linear_my_vip: {
                Intent intent = new Intent(getActivity(), KaiTongVipActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.linear_my_setting: {
                Intent intent = new Intent(getActivity(), SetActitivy.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so the WeChat authorization started from ll_weixin
        // can finish and reach authListener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        // Result code 10 means the profile may have changed. The avatar and nickname are read
        // again from SharedPreferences, whatever the request code.
        if (resultCode == 10) {
            ImageManager.getInstance().loadCircleImage(getActivity(), SharedPreferences.getInstance().getString("avatar", ""), head);
            tx_ce_name.setText(SharedPreferences.getInstance().getString("nickname", ""));
        }
    }

    /**
     * Static and independent of fragment state. It scans every installed package for the WeChat
     * package name, and returns false when the list is null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags 0 asks only for basic package info, which is enough to compare package names.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes all receiver registrations made when the view was created.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Releases the share API.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(getActivity()).release();
    }


    /**
     * One receiver handles three actions. vip1 refreshes the owner and VIP state, shiming
     * refreshes the profile header, and addcity refreshes both the owner state and the header. The
     * checks are independent ifs, so each delivered action runs only its own refreshes.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.vip1")) {
                IsChengzhu();
                isKaitong();
            }
            if (action.equals("action.shiming")) {
                isShiming();
            }
            if (action.equals("action.addcity")) {
                IsChengzhu();
                isShiming();
            }
        }
    };

    private boolean isbandweixin = false;

    /**
     * onComplete passes the WeChat openid and unionid to BangWeixin. onStart, onError and onCancel
     * do nothing, so a failed or cancelled authorization leaves the screen unchanged.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The key/value text built here is not used afterwards. Only openid and unionid are
            // passed on.
            String temp = "";
            for (String key : data.keySet()) {
                temp = temp + key + " : " + data.get(key) + "\n";
            }
            // data.get returns null for a missing key, and that null is put into the request
            // unchanged.
            BangWeixin(data.get("openid"), data.get("unionid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };



    /**
     * Sends an empty parameter object to the user-info endpoint. The reply flows through
     * MethodCallBack, which stores the profile and refreshes the screen.
     */
    public void getInfo() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAesServer(paramsContent, "https://api.example/api/user/get_info", false, new MethodCallBack<RequestInfo>(RequestInfo.class));
    }

    /**
     * Whole parsed WeChat-binding reply, set by getMethodCallBack.parseNetworkResponse and read by
     * its onResponse.
     */
    JSONObject weixinBean;

    /**
     * Handles the get_info reply. parseNetworkResponse runs first and stores the raw JSON in
     * lableBean, then onResponse reads that field instead of its typed argument.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Only replies with is_encrypt false are processed. An encrypted reply leaves the
            // preferences and the screen unchanged.
            if (!lableBean.getBoolean("is_encrypt")) {
                try {
                    // The payload is a JSON string nested under "body", and its "data" field is
                    // another JSON string, so it is parsed a second time below.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(lableBean.getString("body"));
                    Log.i("adsdasd", jsonObject.getBoolean("success") + "");
                    if (jsonObject.getBoolean("success") == false) {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        com.alibaba.fastjson.JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        // Each server field is copied under a preference key, mostly of the same
                        // name. The exceptions are province_name, city_name and area_name, stored
                        // as pro, city and area.
                        SharedPreferences.getInstance().putString("mobile", jsonObjectData.getString("mobile"));
                        SharedPreferences.getInstance().putString("nickname", jsonObjectData.getString("nickname"));
                        SharedPreferences.getInstance().putString("realname", jsonObjectData.getString("realname"));
                        SharedPreferences.getInstance().putString("avatar", jsonObjectData.getString("avatar"));
                        SharedPreferences.getInstance().putString("idcard", jsonObjectData.getString("idcard"));
                        SharedPreferences.getInstance().putString("is_chengchi", jsonObjectData.getString("is_chengchi"));
                        SharedPreferences.getInstance().putString("vip", jsonObjectData.getString("vip"));
                        SharedPreferences.getInstance().putString("pro", jsonObjectData.getString("province_name"));
                        SharedPreferences.getInstance().putString("city", jsonObjectData.getString("city_name"));
                        SharedPreferences.getInstance().putString("area", jsonObjectData.getString("area_name"));
                        SharedPreferences.getInstance().putString("avatar_verify", jsonObjectData.getString("avatar_verify"));
                        SharedPreferences.getInstance().putString("idcard_verify", jsonObjectData.getString("idcard_verify"));
                        SharedPreferences.getInstance().putString("is_payment_pw", jsonObjectData.getString("is_payment_pw"));
                        SharedPreferences.getInstance().putString("cash", jsonObjectData.getString("cash"));
                        SharedPreferences.getInstance().putString("tongban", jsonObjectData.getString("tongban"));
                        SharedPreferences.getInstance().putString("tongpai", jsonObjectData.getString("tongpai"));
                        SharedPreferences.getInstance().putString("chengchi_name", jsonObjectData.getString("chengchi_name"));
                        SharedPreferences.getInstance().putString("type", jsonObjectData.getString("type"));
                        SharedPreferences.getInstance().putString("sign_rate", jsonObjectData.getString("sign_rate"));
                        SharedPreferences.getInstance().putString("chengchi_name", jsonObjectData.getString("chengchi_name"));
                        SharedPreferences.getInstance().putString("userInvite_count", jsonObjectData.getString("userInvite_count"));
                        SharedPreferences.getInstance().putString("yesterday_income", jsonObjectData.getString("yesterday_income"));
                        SharedPreferences.getInstance().putString("tongban_draw", jsonObjectData.getString("tongban_draw"));
                        SharedPreferences.getInstance().putString("cash_draw", jsonObjectData.getString("cash_draw"));
                        SharedPreferences.getInstance().putString("near_recharge", jsonObjectData.getString("near_recharge"));
                        SharedPreferences.getInstance().putString("chengchi_id", jsonObjectData.getString("chengchi_id"));
                        SharedPreferences.getInstance().putString("service_tel", jsonObjectData.getString("service_tel"));
                        SharedPreferences.getInstance().putString("open_privacy", jsonObjectData.getString("open_privacy"));
                        SharedPreferences.getInstance().putString("chengchi_type", jsonObjectData.getString("chengchi_type"));
                        SharedPreferences.getInstance().putString("fee", jsonObjectData.getString("fee"));
                        SharedPreferences.getInstance().putString("is_withdrawal", jsonObjectData.getString("is_withdrawal"));
                        SharedPreferences.getInstance().putString("vip_id", jsonObjectData.getString("vip_id"));
                        SharedPreferences.getInstance().putString("meilizhi_rate", jsonObjectData.getString("meilizhi_rate"));
                        // The refreshes run only after every key is written, because each one
                        // reads its values back from SharedPreferences rather than from
                        // jsonObjectData.
                        IsChengzhu();
                        setWeixin();
                        isKaitong();
                        isShiming();
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }
        }


        @Override
        public T parseNetworkResponse(okhttp3.Response response) {
            try {
                String data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return null;
                lableBean = JSON.parseObject(data);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Fetches the customer-service info with an empty parameter object. The reply is handled by
     * qqMethodCallBack, which appends the QQ numbers and shows one of them.
     */
    private void getQQ() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.example/api/version/customer_info", false, new qqMethodCallBack<RequestInfo>(RequestInfo.class), getActivity());
    }

    /**
     * Same two-step flow as MethodCallBack, except that the raw reply is stashed in updateBean.
     */
    public class qqMethodCallBack<T> extends JsonCallback<T> {

        public qqMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            if (!updateBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));

                    if (jsonObject.getBoolean("success") == false) {
                        // Error code "05" calls TuiChuUtils.sendTuchu, and any other failure shows
                        // the server's msg as a toast.
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(getActivity()).sendTuchu();
                        } else {

                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // The "data" string is parsed into an object whose "qq" field is parsed
                        // again as an array. Each element is added to QQ as text.
                        JSONArray jsonArrayQQ = JSON.parseArray(JSON.parseObject(jsonObject.getString("data")).getString("qq"));
                        for (int i = 0; i < jsonArrayQQ.size(); i++) {
                            QQ.add(jsonArrayQQ.get(i).toString());
                        }
                        // The size passed covers all entries accumulated in QQ, not just this
                        // reply's, so the pick can land on an earlier entry.
                        getRademo(QQ.size());
                    }

                } catch (Exception es) {
                    es.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(okhttp3.Response response) {
            try {
                String data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return null;
                updateBean = JSON.parseObject(data);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    // QQ使用
    public void getRademo(int max) {
        int min = 0;
        Random random = new Random();
        // With min 0, nextInt(max) yields 0 to max-1 and the modulus by max+1 leaves it unchanged.
        // For max 3 the index is 0, 1 or 2. max must be at least 1, since Random.nextInt rejects
        // 0.
        int index = random.nextInt(max) % (max - min + 1) + min;
        ChatPopuDialog chatPopuDialog = new ChatPopuDialog(getActivity(), QQ.get(index), "");
        // ll_linear is looked up in the activity's layout, not in this fragment's view v.
        chatPopuDialog.showAtLocation((View) getActivity().findViewById(R.id.ll_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Wraps the WeChat ids as {"wx_data": {"openid", "unionid"}} and posts them to the binding
     * endpoint. The reply is handled by getMethodCallBack.
     */
    private void BangWeixin(String openID, String unID) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        org.json.JSONObject wx = new org.json.JSONObject();
        try {
            wx.put("openid", openID);
            wx.put("unionid", unID);
            paramsContent.put("wx_data", wx);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://api.example/api/weixin/bound", false, new getMethodCallBack<RequestInfo>(RequestInfo.class), getActivity());
    }

    /**
     * Handles the binding reply, stashing the raw JSON in weixinBean in parseNetworkResponse
     * before onResponse reads it.
     */
    public class getMethodCallBack<T> extends JsonCallback<T> {
        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            if (!weixinBean.getBoolean("is_encrypt")) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(weixinBean.getString("body"));
                    if (jsonObject.getBoolean("success") == false) {
                        if (jsonObject.getString("error_code").equals("05")) {
                            new TuiChuUtils(getActivity()).sendTuchu();
                        } else {

                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Storing "1" keeps later setWeixin calls consistent with this result,
                        // since setWeixin treats any value but "0" as bound.
                        SharedPreferences.getInstance().putString("is_weixin","1");
                        // These three steps repeat the bound branch of setWeixin, so the row
                        // updates at once without a new info request.
                        tx_weixin_is_bangding.setText("已绑定");
                        ImageManager.getInstance().loadResImage(getActivity(), R.mipmap.weixing_bang, image_weixin);
                        ll_weixin.setEnabled(false);
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The superclass runs first, then a generic load-failure toast is shown whatever the
            // error.
            super.onError(isFromCache, call, response, e);
            Toast.makeText(getActivity(), "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(okhttp3.Response response) {
            try {
                // An empty body returns null before weixinBean is set, so onResponse sees the
                // value left by an earlier reply, or null if there was none.
                String data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return null;
                weixinBean = JSON.parseObject(data);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
