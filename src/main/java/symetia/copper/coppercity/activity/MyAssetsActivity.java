/*
 * Shows the cash, tongban and tongpai balances and opens each one's account screen on tap.
 * onResume posts to get_money each time the screen returns. MethodCallBack parses the reply into
 * moneyBean in parseNetworkResponse. onResponse then reads moneyBean and fills the three views.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * My assets: the cash, tongban and tongpai balances, each opening its account screen.
 */
public class MyAssetsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tx_cash, tx_tongban, tx_tongpai;
    /**
     * The parsed reply, written by parseNetworkResponse and read in onResponse.
     */
    JSONObject moneyBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_assets);
        BaseTitleother.setTitle(this, true, "我的资产", "");
    }

    @Override
    void initData() {
        tx_cash = (TextView) findViewById(R.id.tx_cash);
        tx_tongban = (TextView) findViewById(R.id.tx_tongban);
        tx_tongpai = (TextView) findViewById(R.id.tx_tongpai);
        findViewById(R.id.linear_cash).setOnClickListener(this);
        findViewById(R.id.linear_tongban).setOnClickListener(this);
        // All three rows share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.linear_tongpai).setOnClickListener(this);
    }

    /** Reloads the balances whenever the screen shows again, since the account screens change them. */
    @Override
    protected void onResume() {
        super.onResume();
        // Posted with empty parameters; MethodCallBack fills the three balance views from the
        // reply.
        LazyRequest.requestukAes(new org.json.JSONObject(), "https://www.app-service.example/api/user/get_money",
                false, new MethodCallBack<>(RequestInfo.class), this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.linear_cash:
                startActivity(new Intent(this, CashActivity.class));
                break;
            case R.id.linear_tongban:
                startActivity(new Intent(this, TongBanAccountActivity.class));
                break;
            case R.id.linear_tongpai:
                startActivity(new Intent(this, TongPaiZhanghuActivity.class));
                break;
        }
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only a plain reply is handled; an encrypted one (is_encrypt true) changes nothing.
            if (!moneyBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject object = JSON.parseObject(moneyBean.getString("body"));
                    if (!object.getBoolean("success")) {
                        // Error code "05" sends the user out through TuiChuUtils; other failures
                        // show the server's msg.
                        if ("05".equals(object.getString("error_code"))) {
                            new TuiChuUtils(MyAssetsActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(MyAssetsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject data = JSON.parseObject(object.getString("data"));
                        // The server's strings are shown as they are, with no formatting.
                        tx_cash.setText(data.getString("cash"));
                        tx_tongban.setText(data.getString("tongban"));
                        tx_tongpai.setText(data.getString("tongpai"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Parse errors are swallowed here; an empty body returns null before the parent parser
            // runs.
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                moneyBean = JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Shown after the parent's error handling.
            Toast.makeText(MyAssetsActivity.this, "网络异常，请重新加载", Toast.LENGTH_SHORT).show();
        }
    }
}
