/*
 * Shows the user's bitcoin balance for transfer to change and starts the transfer flow. initData
 * binds the text views, then getdatail posts an empty request. The callback's parseNetworkResponse
 * stores the raw JSON in cardBean before onResponse reads it, fills the views and records the
 * balance in bitNum. The confirm button reads bitNum, so it only proceeds after a successful load;
 * it then routes to password entry or to a prompt to set a password.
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
 * 比特币转零钱界面
 */

public class BiteLingqianActivity extends BaseActivity{

    private TextView tx_tbc_num,tx_current_money,tx_curent_price,tx_zhuan_money,tx_shouxufei,tx_ensure_zhuanru;
    /**
     * Raw reply envelope written by parseNetworkResponse and read by onResponse; it holds
     * is_encrypt and body, where body is itself a JSON string.
     */
    private JSONObject cardBean;
    /**
     * Balance text from the last successful load; null until then, which the confirm button treats
     * like a zero balance.
     */
    private String bitNum;

    @Override
    protected void initView() {
        setContentView(R.layout.bite_zhuan_ling);
        BaseTitleother.setTitle(this,true,"提现到零钱","");
        LittleActivityManage.add(this);
    }

    @Override
    void initData() {
        tx_tbc_num=(TextView)findViewById(R.id.tx_tbc_num);
        tx_current_money=(TextView)findViewById(R.id.tx_current_money);
        tx_curent_price=(TextView)findViewById(R.id.tx_curent_price);
        tx_zhuan_money=(TextView)findViewById(R.id.tx_zhuan_money);
        tx_shouxufei=(TextView)findViewById(R.id.tx_shouxufei);
        tx_ensure_zhuanru=(TextView)findViewById(R.id.tx_ensure_zhuanru);

        //转入零钱剩余比特币
        getdatail();

        //确定转入零钱
        tx_ensure_zhuanru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance is compared as text, so only the exact string "0" counts as zero.
                if(bitNum!=null && !bitNum.equals("0")){
                    // A stored is_payment_pw of "1" means a trade password exists; any other
                    // value, including the default empty string, leads to the set-password prompt.
                    String payment_pw= SharedPreferences.getInstance().getString("is_payment_pw", "");
                    if(payment_pw.equals("1")){
                        Intent intent=new Intent(BiteLingqianActivity.this, WriteJiaoyiPwActivity.class);
                        intent.putExtra("flag","21");
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent(BiteLingqianActivity.this, VipPopuActivity.class);
                        intent.putExtra("title","当前未设置交易密码，请设置交易密码");
                        intent.putExtra("flag","2");
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(BiteLingqianActivity.this,"当前账户比特币为零",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    private void getdatail(){

        //联网获取比特币余额
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Sends an empty parameter object; the DialogCallback shows the loading text while the
        // request runs.
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/btc/btc_cash", false, new getMethodCallBack<>(this, RequestInfo.class), this);

    }

    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz,"正在加载中....");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // Null here means the reply could not be parsed.
            if (cardBean == null) {
                Toast.makeText(BiteLingqianActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
                return;
            }
            boolean encrypt = cardBean.getBoolean("is_encrypt");
            // Only plain replies are handled; when is_encrypt is true nothing is shown.
            if (!encrypt) {
                try {
                    String body = cardBean.getString("body");
                    JSONObject body1 = JSON.parseObject(body);
                    boolean success = body1.getBoolean("success");
                    if (success) {
                        String data = body1.getString("data");
                        JSONObject data1= JSON.parseObject(data);
                        // data holds btc, one_btc_cny, btc_cny and btc_cny_can; each is shown as
                        // text with an RMB suffix except the raw btc amount.
                        bitNum=data1.getString("btc");
                        tx_tbc_num.setText(data1.getString("btc"));
                        tx_current_money.setText("1BTC\u2248"+data1.getString("one_btc_cny")+"RMB");
                        tx_curent_price.setText(data1.getString("btc_cny")+"RMB");
                        tx_zhuan_money.setText(data1.getString("btc_cny_can")+"RMB");

                    } else {
                        // Error code "05" triggers TuiChuUtils.sendTuchu instead of a message;
                        // other codes show the server's msg.
                        if (body1.getString("error_code").equals("05")) {
                            //退出当前登录
                            new TuiChuUtils(BiteLingqianActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(BiteLingqianActivity.this,body1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(BiteLingqianActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(BiteLingqianActivity.this,"加载失败，请重新加载",Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Reads the body into cardBean here, before onResponse runs, and then passes the same
            // response to the parent parser.
            try {
                String string = response.body().string();
                // An empty body returns null and leaves cardBean holding whatever the previous
                // reply stored.
                if(TextUtils.isEmpty(string)) return null;
                else cardBean = JSON.parseObject(string);
            } catch (Exception e) {
                e.printStackTrace();
                cardBean = null;
            }
            return super.parseNetworkResponse(response);
        }
    }


}
