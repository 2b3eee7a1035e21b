/*
 * Takes a recharge amount, checks its format locally and posts it through LazyRequest. The
 * callback stores the reply envelope in payBean during parseNetworkResponse. onResponse then reads
 * it, parses the inner "body" and branches on "success" and "error_code". On success it broadcasts
 * "action.zhifubao" and hands over to UpdateInfo with type "15". The offline link only opens
 * XianxiaActivity.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.utils.UpdateInfo;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Recharge of the cash balance by an amount; large sums go to the offline recharge
 * (XianxiaActivity).
 */
public class PayNumActivity extends BaseActivity {
    private EditText ed_money;
    /**
     * Reply envelope of the latest recharge; parseNetworkResponse resets it to null first, so an
     * empty or unparsable reply reaches onResponse as null.
     */
    JSONObject payBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_num);
        BaseTitleother.setTitle(this, true, "充值", "");
    }

    @Override
    void initData() {
        ed_money = (EditText) findViewById(R.id.ed_money);
        ((TextView) findViewById(R.id.tx_balance)).setText("可用余额：" + SharedPreferences.getInstance().getString("cash", "0.00") + "元");
        findViewById(R.id.tx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = ed_money.getText().toString();
                if (money.isEmpty()) {
                    Toast.makeText(PayNumActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                } else if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
                    Toast.makeText(PayNumActivity.this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount is sent as typed, as a string, with no rounding.
                    recharge(money);
                }
            }
        });
        findViewById(R.id.tx_xianxia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PayNumActivity.this, XianxiaActivity.class));
            }
        });
    }

    /**
     * Builds the request with the amount only; a JSONException from put is only printed, and the
     * request still goes out.
     */
    private void recharge(String amount) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/pay/recharge", false,
                new PayMethodCallBack<>(this, RequestInfo.class), this);
    }

    public class PayMethodCallBack<T> extends DialogCallback<T> {
        public PayMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "支付中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // A null envelope means the body was empty or could not be parsed, which is reported
            // as a network problem.
            if (payBean == null) {
                Toast.makeText(PayNumActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only an unencrypted envelope is handled; its "body" string is parsed as a second
            // JSON document.
            if (!payBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(payBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" is handed to TuiChuUtils instead of showing the server
                        // message.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(PayNumActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(PayNumActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // BitebiActivity reloads its shop page once paid.
                        Intent intent = new Intent();
                        intent.setAction("action.zhifubao");
                        sendBroadcast(intent);
                        // Type 15 refreshes the profile, toasts, broadcasts action.cash and
                        // finishes this screen.
                        new UpdateInfo(PayNumActivity.this, "15").getInfo();
                    }
                } catch (Exception e) {
                    // A missing field or malformed body is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            payBean = null;
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                payBean = JSON.parseObject(body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the superclass has handled the failed call.
            Toast.makeText(PayNumActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
