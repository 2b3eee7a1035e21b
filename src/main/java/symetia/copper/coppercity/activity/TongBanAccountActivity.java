/*
 * Shows the user's tongban balance, expected withdrawal amount and frozen tongban, loading them
 * from the server when the screen opens, on pull-down, and whenever a local
 * "action.tongbanaccount" broadcast arrives. Each load goes through getMoney. Its MethodCallBack
 * first stores the raw response envelope in moneyBean from parseNetworkResponse. Then, in
 * onResponse, it unpacks the envelope's body string and updates the text views and the withdraw
 * button, relying on moneyBean having been set for the same response. The handler's message 1
 * closes the pull-to-refresh indicator once a response has been handled.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

public class TongBanAccountActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
   private PullToRefreshScrollView pullToRefreshScrollView;
    private TextView tx_user_tongban, tx_yuji_money, tx_donjie_tongban, tx_money_tixian;
    private TextView tx_tishi;
    /**
     * Outer JSON envelope of the latest response, with an is_encrypt flag and a body string;
     * written by parseNetworkResponse and read by onResponse, and kept from the previous load when
     * a body is empty or fails to parse.
     */
    JSONObject moneyBean;
    private LinearLayout ll_dongjie;
    /**
     * Message 1 ends the pull-to-refresh gesture; it is sent after each handled response and
     * straight away on pull-up.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Loads started by initView or the broadcast run without a pull gesture, so
                // completion is only called while a refresh is active.
                if(pullToRefreshScrollView.isRefreshing())
                    pullToRefreshScrollView.onRefreshComplete();
            }
        }
    };
   /**
    * Lets other screens ask this one to reload its figures; registered in initData and
    * unregistered in onDestroy.
    */
   private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.tongbanaccount")){
                getMoney();
                Log.i("frgth","12312312");
            }
        }
    };
    @Override
    protected void initView() {
        setContentView(R.layout.tongban_account);
        BaseTitleother.setTitle(this, true, "铜板账户","铜板明细");

        tx_user_tongban = (TextView) this.findViewById(R.id.tx_user_tongban);
        tx_yuji_money = (TextView) this.findViewById(R.id.tx_yuji_money);
        tx_donjie_tongban = (TextView) this.findViewById(R.id.tx_donjie_tongban);
        tx_money_tixian = (TextView) this.findViewById(R.id.tx_money_tixian);
        ll_dongjie = (LinearLayout) this.findViewById(R.id.ll_dongjie);
        tx_tishi = (TextView) this.findViewById(R.id.tx_tishi);
        pullToRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(this);
        // other_title is the right-hand title text set to "铜板明细" just above; tapping it opens the
        // tongban detail list.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(TongBanAccountActivity.this, TongbanDetailActivity.class);
                startActivity(it);
            }
        });
        ll_dongjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(TongBanAccountActivity.this, DjTongbanActivity.class);
                startActivity(it);
            }
        });
        // The first load starts here, before initData registers the refresh receiver.
        getMoney();
    }

    @Override
    void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.tongbanaccount");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        tx_money_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                    Intent it = new Intent(TongBanAccountActivity.this, TongBanTixianActivity.class);
                    startActivity(it);


            }
        });
        tx_tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(TongBanAccountActivity.this, KaiTongVipActivity.class);
                startActivity(it);
            }
        });

    }

    /**
     * Sends an empty JSON parameter object; a new callback is made for each request, and its
     * results reach the views only through moneyBean.
     */
    private void getMoney() {
        org.json.JSONObject pp = new org.json.JSONObject();
        LazyRequest.requestukAes(pp, "https://www.shop.example/api/tongban/detail", false, new MethodCallBack<>(this, RequestInfo.class), this);
    }
    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> cls) {
            super(activity, cls, "正在加载....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The typed result t is not read; every figure on screen comes from the envelope
            // captured in parseNetworkResponse.
            boolean is_encrypt = moneyBean.getBoolean("is_encrypt");
            try {
                // Only plain envelopes update the screen. When is_encrypt is true, nothing changes.
                if (!is_encrypt) {
                    JSONObject js = JSON.parseObject(moneyBean.getString("body"));
                    boolean is_sucss = js.getBoolean("success");
                    if (!is_sucss) {
                        // Error code "05" goes to TuiChuUtils.sendTuchu instead of the server
                        // message toast.
                        if (js.getString("error_code").equals("05")) {
                            new TuiChuUtils(TongBanAccountActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(TongBanAccountActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // data is itself a JSON string inside body; tongban, draw and
                        // tongban_frozen are shown as returned, without formatting.
                        JSONObject moneys = JSON.parseObject(js.getString("data"));
                        tx_user_tongban.setText(moneys.getString("tongban"));
                        tx_yuji_money.setText(moneys.getString("draw"));
                        tx_donjie_tongban.setText(moneys.getString("tongban_frozen"));
                        // is_draw 1 makes the withdraw button white-on-border and clickable; any
                        // other value greys and disables it, and the VIP check below can then
                        // override this.
                        if (moneys.getInteger("is_draw")==1) {
                            tx_money_tixian.setBackgroundResource(R.drawable.border);
                            tx_money_tixian.setTextColor(getResources().getColor(R.color.white));
                            tx_money_tixian.setEnabled(true);
                        } else {
                            tx_money_tixian.setBackgroundResource(R.drawable.gray_back_border);
                            tx_money_tixian.setTextColor(getResources().getColor(R.color.black));
                            tx_money_tixian.setEnabled(false);
                        }
                        // A stored vip of 1 (default -1 when unset) rechecks the button against
                        // draw: for draw "150" the button is greyed and disabled, for "200" it is
                        // enabled. Any other vip value disables it whatever is_draw said.
                        if (SharedPreferences.getInstance().getInt("vip", -1) == 1) {
                            // A non-numeric draw throws NumberFormatException, caught below after
                            // the three figures have already been shown.
                            if (Float.valueOf(moneys.getString("draw")) < 200) {
                                tx_money_tixian.setBackgroundResource(R.drawable.gray_back_border);
                                tx_money_tixian.setEnabled(false);
                            } else {
                                tx_money_tixian.setBackgroundResource(R.drawable.border);
                                tx_money_tixian.setTextColor(getResources().getColor(R.color.white));
                                tx_money_tixian.setEnabled(true);
                            }

                            tx_tishi.setText("预计提现金额超过200元才可以提现");
                        } else {
                            // tx_tishi opens KaiTongVipActivity when tapped (see initData), in
                            // both branches.
                            tx_tishi.setText("需开通VIP才可提现→");
                            tx_tishi.setTextColor(getResources().getColor(R.color.bule));
                            tx_money_tixian.setBackgroundResource(R.drawable.gray_back_border);
                            tx_money_tixian.setEnabled(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, server error and parse failure alike, so the refresh indicator
                // stops in each of these cases.
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    moneyBean = JSON.parseObject(string);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
