/*
 * Shows one membership level and starts its payment. The "title", "vip_money", "vip_validdate" and
 * "vip_id" extras can preset the label, price, validity and level. The /api/vip/info reply then
 * fills in only what the extras left empty. The pay button goes to EnsurePayVipActivity when a
 * payment password is set, and otherwise to VipPopuActivity to set one. vipBean carries the parsed
 * reply from parseNetworkResponse to onResponse.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opening or renewing a membership level: shows its price and benefits, and pays through
 * EnsurePayVipActivity and the payment password (flag 1).
 */
public class KaiTongVipActivity extends BaseActivity {
    private TextView tx_vip_name, tx_vip_money, tx_validdate, tx_vip_info, tx_kaitong;
    /** The price to pay; LeverUpadteActivity hands it over, otherwise it comes from /api/vip/info. */
    private String money;
    JSONObject vipBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_kai_tong_vip);
        // Closed by UpdateInfo (type 18) once the membership is paid.
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this, true, "开通会员", "");
    }

    @Override
    void initData() {
        tx_vip_name = (TextView) findViewById(R.id.tx_vip_name);
        tx_vip_money = (TextView) findViewById(R.id.tx_vip_money);
        tx_validdate = (TextView) findViewById(R.id.tx_validdate);
        tx_vip_info = (TextView) findViewById(R.id.tx_vip_info);
        tx_kaitong = (TextView) findViewById(R.id.tx_kaitong);
        // When present, the "title" extra replaces the pay button's label.
        if (getIntent().getStringExtra("title") != null) {
            tx_kaitong.setText(getIntent().getStringExtra("title"));
        }
        // A non-empty value here keeps showLevel from replacing the price with the server's.
        money = getIntent().getStringExtra("vip_money");
        // Does nothing when the extra is missing or empty.
        showValiddate(getIntent().getStringExtra("vip_validdate"));
        tx_kaitong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // money is still empty until the reply arrives when no price extra was given, so
                // tapping then only asks the user to wait.
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(KaiTongVipActivity.this, "正在加载，请稍候", Toast.LENGTH_SHORT).show();
                } else if (SharedPreferences.getInstance().getString("is_payment_pw", "").equals("1")) {
                    Intent intent = new Intent(KaiTongVipActivity.this, EnsurePayVipActivity.class);
                    intent.putExtra("money", money);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(KaiTongVipActivity.this, VipPopuActivity.class);
                    intent.putExtra("title", "当前未设置交易密码，请设置交易密码");
                    // Flag "2" comes together with the prompt title to set a trade password.
                    intent.putExtra("flag", "2");
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.tx_vip_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(KaiTongVipActivity.this, VipDetailActivity.class));
            }
        });
        // Sent with empty parameters; the reply fills the screen through showLevel.
        LazyRequest.requestukAes(new org.json.JSONObject(), "https://www.app.example/api/vip/info", false,
                new VipMethodCallBack<>(this, RequestInfo.class), this);
    }

    private void showValiddate(String validdate) {
        if (!TextUtils.isEmpty(validdate)) {
            tx_validdate.setText("有效期至 " + validdate);
            tx_validdate.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the level of the "vip_id" extra, or the second level (the VIP membership) without one. */
    private void showLevel(JSONObject data, JSONArray levels) {
        // 0 when no extra was given, which then matches a level only if one has id 0.
        int vipId = getIntent().getIntExtra("vip_id", 0);
        // Default when no id matches: the second level if there are at least two, else the first;
        // an empty array throws here and ends in onResponse's catch.
        JSONObject level = levels.size() > 1 ? levels.getJSONObject(1) : levels.getJSONObject(0);
        // The last level whose id equals vipId wins; for example vip_id 3 selects the entry with
        // id 3, and no match keeps the default.
        for (int i = 0; i < levels.size(); i++) {
            if (levels.getJSONObject(i).getIntValue("id") == vipId) {
                level = levels.getJSONObject(i);
            }
        }
        tx_vip_name.setText(level.getString("key"));
        if (TextUtils.isEmpty(money)) {
            // A level already held (is_vip 1) is priced at renew_money, any other level at money.
            money = level.getIntValue("is_vip") == 1 ? level.getString("renew_money") : level.getString("money");
        }
        // For example, a money of "199" shows as "￥199/年".
        tx_vip_money.setText("￥" + money + "/年");
        StringBuilder info = new StringBuilder();
        JSONArray lines = level.getJSONArray("info");
        // Lines are joined with newlines and each gets a bullet, so ["A","B"] becomes "· A\n· B";
        // a missing info array gives empty text.
        for (int i = 0; lines != null && i < lines.size(); i++) {
            info.append(i == 0 ? "" : "\n").append("· ").append(lines.getString(i));
        }
        tx_vip_info.setText(info.toString());
        // The server's validity is used only when no extra was passed; an empty-string extra still
        // suppresses it and shows nothing.
        if (getIntent().getStringExtra("vip_validdate") == null) {
            showValiddate(data.getString("vip_validdate"));
        }
    }

    public class VipMethodCallBack<T> extends DialogCallback<T> {
        public VipMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Null when the body was empty or could not be parsed as JSON.
            if (vipBean == null) {
                Toast.makeText(KaiTongVipActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
                return;
            }
            // An encrypted reply (is_encrypt true) is left unhandled and shows nothing.
            if (!vipBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(vipBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" sends the user out through TuiChuUtils; other failures
                        // show the server's msg.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(KaiTongVipActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(KaiTongVipActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // vipInfo sits beside data in the reply, as LeverUpadteActivity reads it.
                        showLevel(JSON.parseObject(object.getString("data")), JSON.parseArray(object.getString("vipInfo")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first so a reply that fails to parse never leaves an older one in place.
            vipBean = null;
            try {
                String body = response.body().string();
                // An empty body returns null without the parent parser.
                if (TextUtils.isEmpty(body)) return null;
                vipBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(KaiTongVipActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }
}
