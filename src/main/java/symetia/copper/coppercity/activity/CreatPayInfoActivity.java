/*
 * Loads the amount due for a city order and routes the user to pay it. initData reads the city
 * extras, wires the pay button and calls getMoney. getMoney posts to the create_cash endpoint. The
 * callback's parse step stores the raw response envelope in cityDetialBean, and onResponse reads
 * it on delivery to set city_money and show it. Tapping pay does nothing until city_money is set.
 * It then compares the stored cash balance against it and opens the password screen, a prompt to
 * set a trade password, or the payment-failure screen.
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
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

public class CreatPayInfoActivity extends BaseActivity{
    /**
     * Raw outer JSON envelope of the latest create_cash response. It is written in
     * parseNetworkResponse and read afterwards in onResponse, and stays null when the body was
     * empty or unparsable.
     */
    private JSONObject cityDetialBean;
    private String city_path;
    private String city_name;
    private String city_info;

    private TextView tx_pay;
    private TextView tx_need_money;
    /**
     * Amount due as the server's string. It stays null until a response with success true arrives,
     * and the pay button ignores taps while it is null.
     */
    private String city_money;
    @Override
    protected void initView() {
        setContentView(R.layout.creat_pay_info);
        BaseTitleother.setTitle(this, true, "支付订单", "");
    }

    @Override
    void initData() {

        tx_pay = (TextView) findViewById(R.id.tx_pay);
        tx_need_money = (TextView) findViewById(R.id.tx_need_money);
        // These three extras are not used here except to forward them unchanged to the password
        // screen.
        city_path = getIntent().getStringExtra("city_path");
        city_name = getIntent().getStringExtra("city_name");
        city_info = getIntent().getStringExtra("city_info");
        tx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (city_money == null) {
                    return;
                }
                // The balance cached under "cash" is compared numerically with the amount due. For
                // example, cash "50.00" against city_money "30" gives 50.0 >= 30.0, so payment
                // proceeds.
                double cash = Double.valueOf(SharedPreferences.getInstance().getString("cash", ""));
                if(cash>=Double.valueOf(city_money)){
                    // Only the exact string "1" under is_payment_pw counts as a password being
                    // set. Any other value sends the user to the prompt with flag "2".
                    if(SharedPreferences.getInstance().getString("is_payment_pw","").equals("1")){
                        Intent intent = new Intent(CreatPayInfoActivity.this, WriteJiaoyiPwActivity.class);
                        intent.putExtra("flag","9");
                        intent.putExtra("city_path",city_path);
                        intent.putExtra("city_name",city_name);
                        intent.putExtra("city_info",city_info);
                        // Registers this screen with LittleActivityManage before the password
                        // screen opens, so it can be handled together with the screens that
                        // follow.
                        LittleActivityManage.add(CreatPayInfoActivity.this);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(CreatPayInfoActivity.this, VipPopuActivity.class);
                        intent.putExtra("title", "当前未设置交易密码，请设置交易密码");
                        intent.putExtra("flag", "2");
                        startActivity(intent);

                    }

                }else{
                    // Reached whenever the cached cash is below the amount due.
                    Intent intent = new Intent(CreatPayInfoActivity.this, PayFailActivity.class);
                    startActivity(intent);
                }
            }
        });


        getMoney();
    }

    private void getMoney() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // The request carries an empty parameter object. The false argument and the callback class
        // are passed straight through to LazyRequest.
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/create_cash", false, new getDetailMethodCallBack(RequestInfo.class), this);

    }

    public class getDetailMethodCallBack<T> extends JsonCallback<T> {
        public getDetailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T parseNetworkResponse(Response response) {
            String data = null;
            try {
                data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return null;
                // The body is read here so that onResponse can use the parsed envelope. Any
                // exception leaves cityDetialBean as it was.
                cityDetialBean = JSON.parseObject(data);
            } catch (Exception ex) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean b,T t, Request request, @Nullable Response response) {

            // Only an envelope whose is_encrypt is explicitly false is handled. A null envelope or
            // a missing flag gives null, and true also skips all updates.
            Boolean booleanValue = cityDetialBean == null ? null : cityDetialBean.getBoolean("is_encrypt");
            if (Boolean.FALSE.equals(booleanValue)) {

                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(cityDetialBean.getString("body"));
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        com.alibaba.fastjson.JSONObject jsonObjectData = JSON.parseObject(jsonObject.getString("data"));
                        // The amount is read from data.cash inside the "body" string. For example,
                        // "30" is displayed as "30元".
                        city_money = jsonObjectData.getString("cash");
                        tx_need_money.setText(city_money+"元");



                    } else {

                        String errorcCount = jsonObject.getString("error_code");
                        // Error code "05" calls TuiChuUtils.sendTuchu instead of showing the
                        // server's msg.
                        if (errorcCount.equals("05")) {
                            new TuiChuUtils(CreatPayInfoActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(CreatPayInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }


    }
}
