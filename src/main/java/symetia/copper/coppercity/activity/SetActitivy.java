/*
 * Builds the settings screen: it loads stored preference values into two switches and several
 * rows, sends row taps to other screens or to a cache clean-up, and makes three server requests.
 * Logout first asks for confirmation in tishi and then calls outLogin. Its MethodCallBack parses
 * the reply into outBean in parseNetworkResponse; on success, onResponse signs out of JMessage,
 * deletes the stored user keys and restarts at LoginActivity. Each switch change sends its own
 * request, and the reply's data value is written back to the same preference key that initData
 * read when it set that switch. Only replies whose is_encrypt is false are acted on.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.ActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.switchboom.SwitchButton;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.DataCleanManager;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Request;
import okhttp3.Response;

/*********设置**********/
public class SetActitivy extends BaseActivity implements View.OnClickListener {
    private TextView tx_current_momory;//当前缓存大小
    /**
     * Tapping this opens the confirmation dialog built in tishi; the logout request is sent only
     * from that dialog.
     */
    private TextView out_login;
    private LinearLayout linear_about;//关于
    private LinearLayout linear_safe;
    private LinearLayout linear_bang;//绑定
    private LinearLayout linear_clear;//清理缓存
    private LinearLayout linear_renzhen;//去认证
    private LinearLayout ll_zidong;//自动同意入驻
    private TextView tx_renzhen;
    private ImageView img_row;
    private SwitchButton sb_text_state;//隐私开关
    private SwitchButton sb_text_check;//自动入驻同意开关

    //声明可关闭的进度框
    private ProgressDialog dialog;
    /**
     * outBean is filled by the logout callback, and jionBean by the join callback,
     * always in parseNetworkResponse. Each onResponse reads the field, so it sees whatever reply
     * was parsed into it most recently.
     */
    private JSONObject outBean,jionBean;

    //初始化清除对话框
    private void initDialog() {
        // A new dialog is built on every clear-cache tap and replaces the previous instance held
        // in the field.
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        dialog.setCanceledOnTouchOutside(false); //点击空白处不消失
        dialog.setCancelable(true);//点击返回， 可以取消
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在清除...");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.setting);
        BaseTitleother.setTitle(SetActitivy.this, true, "设置", "");
    }

    /**
     * Looks up views from R.layout.setting, so it depends on initView having set that layout.
     */
    @Override
    void initData() {
        out_login = (TextView) findViewById(R.id.out_login);
        sb_text_state = (SwitchButton) findViewById(R.id.sb_text_state);
        sb_text_check = (SwitchButton) findViewById(R.id.sb_text_check);
        sb_text_state.setChecked(false);
        sb_text_check.setChecked(false);
        linear_about = (LinearLayout) findViewById(R.id.linear_about);
        tx_current_momory = (TextView) findViewById(R.id.tx_current_momory);
        linear_safe = (LinearLayout) findViewById(R.id.linear_safe);
        linear_bang = (LinearLayout) findViewById(R.id.linear_bang);
        linear_clear = (LinearLayout) findViewById(R.id.linear_clear);
        linear_renzhen = (LinearLayout) findViewById(R.id.linear_renzhen);
        tx_renzhen = (TextView) findViewById(R.id.tx_renzhen);
        img_row = (ImageView) findViewById(R.id.img_row);
        ll_zidong = (LinearLayout) findViewById(R.id.ll_zidong);
        out_login.setOnClickListener(this);
        linear_about.setOnClickListener(this);
        linear_safe.setOnClickListener(this);
        linear_bang.setOnClickListener(this);
        linear_clear.setOnClickListener(this);
        linear_renzhen.setOnClickListener(this);
        // Shows the auto-join row only for the matching chengchi_type.
        IsChengzhu();
        try {
            // getTotalCacheSize can throw; on failure the text keeps the layout's value and the
            // error is only printed.
            tx_current_momory.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mapping is inverted: a stored open_privacy of 1 leaves the privacy switch off, and
        // any other value, including a missing key read as empty, turns it on.
        if (SharedPreferences.getInstance().getString("open_privacy", "").equals("1")) {
            sb_text_state.setChecked((false));
        } else {
            sb_text_state.setChecked((true));
        }
        // Off when chengchi_audit_status is 1 or missing, since a missing key gives the empty
        // default; any other stored value, for example 0, turns it on.
        if (SharedPreferences.getInstance().getString("chengchi_audit_status", "").equals("1")||
                SharedPreferences.getInstance().getString("chengchi_audit_status", "").isEmpty()) {
            sb_text_check.setChecked((false));
        } else {
            sb_text_check.setChecked((true));
        }

        // Listeners are attached only after the stored states are applied above, so restoring the
        // switches sends no request; every later toggle, in either direction, sends one.
        sb_text_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new checked state is not sent; setYinsi posts empty parameters, and the
                // value in the reply decides what gets stored.
                setYinsi();
            }
        });
        sb_text_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setJion();

            }
        });
    }

    //判断是不是城主显示城主专属，自动入驻同意
    private void IsChengzhu() {
        // Exact string match against the stored type; an unset key gives an empty string and hides
        // the row.
        if (SharedPreferences.getInstance().getString("chengchi_type", "").equals("城主")) {
            ll_zidong.setVisibility(View.VISIBLE);
        } else {
            ll_zidong.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.out_login://退出
                tishi();
                break;
            case R.id.linear_safe:
                Intent intent_safe = new Intent(SetActitivy.this, SafeActivity.class);
                startActivity(intent_safe);
                break;
            case R.id.linear_renzhen:
                // Branches are checked in order. avatar_verify of 1 only shows a toast. Otherwise,
                // if neither flag is 1 (missing keys read as -1), LoadingActivity1 opens. The last
                // branch is reached only when idcard_verify is 1 and avatar_verify is not; for
                // example, idcard 1 with avatar -1 opens YanZhenActivity.
                if (SharedPreferences.getInstance().getInt("avatar_verify", -1) == 1) {
                    Toast.makeText(SetActitivy.this, "已认证", Toast.LENGTH_SHORT).show();
                } else if (SharedPreferences.getInstance().getInt("idcard_verify", -1) != 1 & SharedPreferences.getInstance().getInt("avatar_verify", -1) != 1) {//都没有认证
                    Intent intent = new Intent(SetActitivy.this, LoadingActivity1.class);
                    intent.putExtra("shibie_flag", "0");
                    startActivity(intent);
                } else if (SharedPreferences.getInstance().getInt("idcard_verify", -1) == 1) {//身份证
                    Intent intent = new Intent(SetActitivy.this, YanZhenActivity.class);
                    intent.putExtra("shibie_flag", "0");
                    startActivity(intent);
                }
                break;
            case R.id.linear_bang:
                Intent intent_bang = new Intent(SetActitivy.this, AddCarActivity.class);
                startActivity(intent_bang);
                break;
            case R.id.linear_clear:
                // The dialog must exist before clearAllCache receives it together with the size
                // text view, so it is rebuilt here on each tap.
                initDialog();
                DataCleanManager.clearAllCache(SetActitivy.this, tx_current_momory, dialog);
                break;
            case R.id.linear_about:
                Intent intent_about = new Intent(SetActitivy.this, AboutActivity.class);
                startActivity(intent_about);
                break;
        }
    }

    //提示框
    private void tishi() {
        AlertDialog.Builder erroBuilder = new AlertDialog.Builder(this);
        erroBuilder.setMessage("是否确定退出当前账号 ?");
        erroBuilder.setTitle("提示:");

        erroBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button leads to the logout request; the negative button just
                // cancels the dialog.
                outLogin();
            }
        });
        erroBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        erroBuilder.show();
    }

    //退出登录
    private void outLogin() {
        // An empty JSON object is sent, so the request carries no parameters.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The callback is typed with RequestInfo, but its onResponse does not use the parsed info;
        // it reads outBean instead.
        LazyRequest.requestukAes(paramsContent, "https://www.sample-city.example/api/logout", false, new MethodCallBack<>(SetActitivy.this, RequestInfo.class), SetActitivy.this);
    }

    /**
     * Handles the logout reply: parseNetworkResponse reads and stores the body, and onResponse
     * acts on it.
     */
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> clazz) {
            // Passes the activity and the fixed exiting message up to DialogCallback.
            super(activity, clazz, "正在退出...");
        }

        @Override
        public void onResponse(boolean fromCache, T info, Request request, @Nullable Response response) {

            // Encrypted replies fall through with no action and no message.
            if (!outBean.getBoolean("is_encrypt")) {//不是加密
                try {
                    // The body field holds a JSON string, which is parsed a second time into its
                    // own object.
                    com.alibaba.fastjson.JSONObject jsonObject1 = JSON.parseObject(outBean.getString("body"));
                    if (!jsonObject1.getBoolean("success")) {
                        // On failure the server's msg is shown, and the user stays logged in and
                        // on this screen.
                        Toast.makeText(SetActitivy.this, jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Signs out of the JMessage IM session before the local data is wiped.
                        JMessageClient.logout();
                        // Removes the session token and the cached profile, wallet and setting
                        // keys one by one; any key left out of this list survives logout.
                        SharedPreferences.getInstance().remove("user_token");
                        SharedPreferences.getInstance().remove("nickname");
                        SharedPreferences.getInstance().remove("realname");
                        SharedPreferences.getInstance().remove("avatar");
                        SharedPreferences.getInstance().remove("idcard");
                        SharedPreferences.getInstance().remove("pro");
                        SharedPreferences.getInstance().remove("city");
                        SharedPreferences.getInstance().remove("area");
                        SharedPreferences.getInstance().remove("is_chengchi");
                        SharedPreferences.getInstance().remove("vip");
                        SharedPreferences.getInstance().remove("avatar_verify");
                        SharedPreferences.getInstance().remove("idcard_verify");
                        SharedPreferences.getInstance().remove("is_payment_pw");
                        SharedPreferences.getInstance().remove("cash");
                        SharedPreferences.getInstance().remove("tongban");
                        SharedPreferences.getInstance().remove("tongpai");
                        SharedPreferences.getInstance().remove("type");
                        SharedPreferences.getInstance().remove("chengchi_name");
                        SharedPreferences.getInstance().remove("isOpenShoushi");
                        SharedPreferences.getInstance().remove("isOpenStart");
                        SharedPreferences.getInstance().remove("is_read");
                        SharedPreferences.getInstance().remove("jg_username");
                        SharedPreferences.getInstance().remove("old_chat_name");
                        SharedPreferences.getInstance().remove("error_shoushi");


                        SharedPreferences.getInstance().remove("yesterday_income");
                        SharedPreferences.getInstance().remove("userInvite_count");
                        SharedPreferences.getInstance().remove("tongban_draw");
                        SharedPreferences.getInstance().remove("cash_draw");
                        SharedPreferences.getInstance().remove("near_recharge");
                        SharedPreferences.getInstance().remove("vip_id");
                        SharedPreferences.getInstance().remove("is_withdrawal");
                        SharedPreferences.getInstance().remove("fee");
                        // Removing open_privacy and chengchi_audit_status resets what initData
                        // derives the two switch states from for the next login.
                        SharedPreferences.getInstance().remove("open_privacy");
                        SharedPreferences.getInstance().remove("chengchi_type");
                        SharedPreferences.getInstance().remove("chengchi_audit_status");
                        SharedPreferences.getInstance().remove("is_weixin");
                        SharedPreferences.getInstance().remove("charm");
                        // LoginActivity receives login_flag 0.
                        Intent intent = new Intent(SetActitivy.this, LoginActivity.class);
                        intent.putExtra("login_flag", "0");
                        // The managed activities are cleared first; then the login screen starts
                        // and this activity finishes with a slide animation.
                        ActivityManage.clear();
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or reading the reply fields is printed and
                    // dropped.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // 读取响应字符串并保存为JSON对象
            try {
                String strUncompress = response.body().string();
                // An empty body returns null without calling the superclass and leaves outBean
                // holding its earlier value.
                if (TextUtils.isEmpty(strUncompress)) {
                    return null;
                } else {
                    // Stores the parsed outer reply in the activity field that onResponse reads.
                    outBean = JSON.parseObject(strUncompress);
                }
            } catch (Exception e) {
            }
            // Parsing failures above are swallowed, and the superclass is still asked to convert
            // the same response.
            return super.parseNetworkResponse(response);
        }
    }

    //设置隐私
    private void setYinsi() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The open_privacy value taken from this request's reply is what gets stored, not the
        // switch's own state.
        LazyRequest.requestukAes(paramsContent, "https://www.sample-city.example/api/setting/conceal", true, new YinsiMethodCallBack<>(RequestInfo.class), SetActitivy.this);
    }

    //设置是否自动入驻城池
    private void setJion() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends no parameters either; the chengchi_audit_status in the reply is what gets stored.
        LazyRequest.requestukAes(paramsContent, "https://www.sample-city.example/api/setting/chengchi_audit_status", true, new jionMethodCallBack<>(RequestInfo.class), SetActitivy.this);
    }

    /**
     * This callback keeps its replies in its own field, apart from outBean.
     */
    public class YinsiMethodCallBack<T> extends JsonCallback<T> {
        /**
         * Holds this callback's last parsed reply; each setYinsi call creates a new callback, so
         * separate toggles do not share it.
         */
        private JSONObject yinsiBean;

        public YinsiMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean fromCache, T info, Request request, @Nullable Response response) {
            // The null check covers an empty body, for which parseNetworkResponse returns early
            // and never assigns the field.
            if (yinsiBean != null && !yinsiBean.getBoolean("is_encrypt")) {//不是加密
                try {
                    com.alibaba.fastjson.JSONObject jsonObject2 = JSON.parseObject(yinsiBean.getString("body"));
                    if (!jsonObject2.getBoolean("success")) {
                        Toast.makeText(SetActitivy.this, jsonObject2.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                         // data is itself a JSON string, parsed again to reach open_privacy.
                         com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonObject2.getString("data"));
                        // initData reads this stored value on the next visit to set the privacy
                        // switch.
                        SharedPreferences.getInstance().putString("open_privacy", jsonObject.getString("open_privacy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // 读取响应字符串并保存为JSON对象
            try {
                String strUncompress = response.body().string();
                if (TextUtils.isEmpty(strUncompress)) {
                    return null;
                } else {
                    yinsiBean = JSON.parseObject(strUncompress);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Unlike YinsiMethodCallBack, this callback keeps its reply in the activity's jionBean field.
     */
    public class jionMethodCallBack<T> extends JsonCallback<T> {

        public jionMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean fromCache, T info, Request request, @Nullable Response response) {
            // Only a reply with is_encrypt false is handled; an encrypted one is ignored silently.
            if (!jionBean.getBoolean("is_encrypt")) {//不是加密
                try {
                    com.alibaba.fastjson.JSONObject jsonObject2 = JSON.parseObject(jionBean.getString("body"));
                    if (!jsonObject2.getBoolean("success")) {
                        Toast.makeText(SetActitivy.this, jsonObject2.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                         // As with privacy, data holds a nested JSON string.
                         com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonObject2.getString("data"));
                        // This value feeds the switch mapping in initData, where 1 or empty means
                        // off.
                        SharedPreferences.getInstance().putString("chengchi_audit_status", jsonObject.getString("chengchi_audit_status"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // 读取响应字符串并保存为JSON对象
            try {
                String strUncompress = response.body().string();
                if (TextUtils.isEmpty(strUncompress)) {
                    return null;
                } else {
                    // Writes into the activity-level jionBean, which onResponse reads.
                    jionBean = JSON.parseObject(strUncompress);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }

}
