/*
 * Shows the user's cash balances and opens the top-up, withdrawal and detail screens. getMoney
 * posts an empty body to the drawpage endpoint through LazyRequest. MethodCallBack parses the raw
 * reply into moneyBean in parseNetworkResponse, then onResponse fills the three amount views,
 * keeps the drawable amount in can_draw and posts message 1 to stop the pull-to-refresh spinner.
 * The same reload runs on start, on pull-down and on any of three broadcasts. Tapping the withdraw
 * text requests the bank card list, and getMethodCallBack opens withdrawal with the first card and
 * can_draw, or a card prompt when there is no card.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshScrollView;
import symetia.copper.coppercity.utils.BaseTitle;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class CashActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private LinearLayout ll_dongjie;
    private TextView tx_donjie_tongban;
    private TextView tx_user_tongban;
    private TextView tx_yuji_money;
    private TextView tx_money_tixian;//点击提现----提现姓名、卡号
    private TextView tx_money_chongzhi;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private String can_draw;//可提现金额
    /**
     * Raw reply of the latest drawpage request, written by MethodCallBack.parseNetworkResponse and
     * read by its onResponse; null means the body was empty or could not be parsed.
     */
    JSONObject moneyBean;
    /**
     * Raw reply of the latest bank_list request, shared the same way between getMethodCallBack's
     * two methods.
     */
    private JSONObject cardBean;
    /**
     * Rebuilt on each non-empty card reply; only index 0 is ever filled and read.
     */
    private List<String> CardName;
    private List<String> CardNum;
    /**
     * Message 1 is the only one handled: it ends a running pull-to-refresh animation and does
     * nothing if none is running, so it can be sent after every request.
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if (pullToRefreshScrollView.isRefreshing()) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        }
    };
    @Override
    protected void initView() {
        // On Lollipop and later the status bar is painted yellow1. The translucent flag is cleared
        // first because setStatusBarColor has no effect while it is set, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.yellow1));
        }
        setContentView(R.layout.cash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Marks the root of the cash layout as fitting system windows, so its content is
            // padded to sit below the opaque status bar rather than under it.
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            //让内容布局适配系统窗口
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }

        BaseTitle.setTitle(this, true, "零钱账户", "零钱明细");
        BaseTitle.main_background.setBackgroundColor(getResources().getColor(R.color.yellow1));
    }

    @Override
    void initData() {
        // One receiver is registered under three separate filters, and each of the three actions
        // leads to the same getMoney reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.cash");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.pay");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter1);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("action.tixian.sucess");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter2);
        tx_user_tongban = (TextView) findViewById(R.id.tx_user_tongban);
        tx_yuji_money = (TextView) findViewById(R.id.tx_yuji_money);
        tx_donjie_tongban = (TextView) findViewById(R.id.tx_donjie_tongban);
        tx_money_tixian = (TextView) findViewById(R.id.tx_money_tixian);
        ll_dongjie = (LinearLayout) findViewById(R.id.ll_dongjie);
        tx_money_chongzhi = (TextView) findViewById(R.id.tx_money_chongzhi);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Both pull directions report to this activity; see onPullDownToRefresh and
        // onPullUpToRefresh.
        pullToRefreshScrollView.setOnRefreshListener(this);
        //零钱明细
        BaseTitle.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, CashDetailListActivity.class);
                startActivity(intent);
            }
        });
        // First balance load. Until its reply arrives can_draw stays null, so a withdraw tap
        // before then passes a null cash extra.
        getMoney();
        //冻结金额明细
        ll_dongjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, DjCashListActivity.class);
                startActivity(intent);
            }
        });
        //充值
        tx_money_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, PayNumActivity.class);
                startActivity(intent);
            }
        });
        tx_money_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the first page of cards (offset 0, limit 10); the next screen is chosen
                // in getMethodCallBack.onResponse, not here.
                getCardList(0,10);
            }
        });
    }
    private void getMoney() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // No parameters are sent, and the reply is handled by MethodCallBack, which goes through
        // DialogCallback with a loading text.
        LazyRequest.requestukAes(paramsContent,"https://www.shop.example/api/pay/drawpage",false,new MethodCallBack<RequestInfo>(this,RequestInfo.class),this);
    }

    /**
     * 广播事件处理
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action is checked on its own, but all three lead to the same reload. Only the
            // three registered actions reach this receiver, so action is never null here.
            if (action.equals("action.cash")) {
                getMoney();
            }
            if (action.equals("action.pay")) {
                getMoney();
            }
            if (action.equals("action.tixian.sucess")) {
                getMoney();
            }
        }

    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down reloads the balances; the spinner is stopped by the callback's message 1.
        getMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up loads nothing and just ends the gesture at once through the handler.
        mHandler.sendEmptyMessage(1);
    }

    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity,Class<T> clazz) {
            super(activity,clazz, "正在加载....");
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {
            // A null here comes from an empty or unparsable body; only the spinner is stopped.
            if (moneyBean == null) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            // When the reply is marked encrypted it is left unhandled: the views are not touched
            // and no message 1 is sent.
            boolean is_encrypt=moneyBean.getBoolean("is_encrypt");
            if (is_encrypt) {
                return;
            } else {
                try {
                    // The body field holds a JSON string that is parsed a second time. For
                    // example, {"is_encrypt":false,"body":"{\"success\":true,\"data\":{...}}"}
                    // reaches data, whose cash, draw and cash_frozen fill the three views.
                    JSONObject jsStr = JSON.parseObject(moneyBean.getString("body"));
                    if(jsStr.getBoolean("success")){
                        JSONObject info= JSON.parseObject(jsStr.getString("data"));
                        tx_user_tongban.setText(info.getString("cash"));//可用同版币
                        tx_yuji_money.setText(info.getString("draw"));//预计到账
                        // The draw value is kept as the amount handed to the withdrawal screen.
                        can_draw=info.getString("draw");
                        tx_donjie_tongban.setText(info.getString("cash_frozen"));
                    }else{
                        // An error_code of "05" goes to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg as a short toast.
                        String error_code=jsStr.getString("error_code");
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils=new TuiChuUtils(CashActivity.this);tuiChuUtils.sendTuchu();
                        }else{
                            Toast.makeText(CashActivity.this,jsStr.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Message 1 is sent after both branches and again from the catch, so the
                    // spinner ends whenever the body was readable and not encrypted.
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // The body is read here to fill moneyBean. If the body is empty, null is returned
                // without calling super. If parsing fails, moneyBean is left null.
                moneyBean=null;
                // string() consumes the body, so super.parseNetworkResponse below receives a
                // response whose body has already been read.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                moneyBean=JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    //获取我的银行卡
    private void getCardList(int offset,int limit){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike getMoney, the reply goes to a JsonCallback subclass rather than the dialog
        // callback.
        LazyRequest.requestukAes(paramsContent,"https://www.shop.example/api/setting/bank_list",false,new getMethodCallBack<RequestInfo>(RequestInfo.class),this);

    }
    public class getMethodCallBack<T> extends JsonCallback<T> {

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response){
            // For an empty or unparsable card reply nothing happens and no screen opens.
            if (cardBean == null) {
                return;
            }
            boolean is_encrypt=cardBean.getBoolean("is_encrypt");
            if (is_encrypt) {
                return;
            } else {
                try {
                    JSONObject jsStr = JSON.parseObject(cardBean.getString("body"));
                    if(jsStr.getBoolean("success")){
                        // Example: data [{"bank_name":"A","card_number":"123"},{...}] has size 2,
                        // but only the first entry is read, so TixianActivity receives bank_name A
                        // and bank_num 123.
                        JSONArray jsonObject = JSON.parseArray(jsStr.getString("data"));
                        if (jsonObject.size()>0){
                            CardName =new ArrayList<>();
                            CardNum =new ArrayList<>();
                            //只取第一张银行卡
                            int i=0;
                            // This check reads index 0 once, and it always holds because size > 0
                            // was already checked.
                            if(i<jsonObject.size()){
                                JSONObject cardObject = (JSONObject) jsonObject.get(i);
                                CardName.add(cardObject.getString("bank_name"));
                                CardNum.add(cardObject.getString("card_number"));
                            }
                            Intent intent=new Intent(CashActivity.this,TixianActivity.class);
                            intent.putExtra("bank_name",CardName.get(0));
                            intent.putExtra("bank_num",CardNum.get(0));
                            intent.putExtra("cash",can_draw);
                            // The fee comes from local storage and is "0" when it was never
                            // stored.
                            intent.putExtra("fee",SharedPreferences.getInstance().getString("fee","0"));
                            startActivity(intent);
                        }else{
                            // When no cards are returned, the card prompt screen opens instead of
                            // withdrawal.
                            Intent intent=new Intent(CashActivity.this,GuideCardPopuActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        String error_code=jsStr.getString("error_code");
                        // Same error handling as the balance reply.
                        if (error_code.equals("05")){
                            TuiChuUtils tuiChuUtils=new TuiChuUtils(CashActivity.this);tuiChuUtils.sendTuchu();
                        }else{
                            Toast.makeText(CashActivity.this,jsStr.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                    // Same reset-then-parse as MethodCallBack: cardBean is cleared first, so a
                    // failed read leaves null rather than an earlier reply.
                    cardBean=null;
                    String body = response.body().string();
                    if (TextUtils.isEmpty(body)) return null;
                    cardBean=JSON.parseObject(body);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This single call removes the receiver from all three filters registered in initData.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
