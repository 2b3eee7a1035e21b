/*
 * Withdraws cash from the account balance to a bank card. The card, balance and fee come from the
 * launching intent, and the typed amount is checked as it changes. On confirm the amount is
 * checked against the balance and the multiple-of-100 rule, then sent to the server for fee
 * details. A successful fee reply opens EnsureCashActivity. A receiver registered in initData and
 * unregistered in onDestroy swaps the shown card on "action.updatecard". Each callback class
 * parses the raw body into a shared field in parseNetworkResponse, which its onResponse then
 * reads.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import symetia.copper.coppercity.view.BankPopu;

import java.text.DecimalFormat;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 提现界面
 */
public class TixianActivity extends BaseActivity implements View.OnClickListener{
    private TextView tx_bank_name,tx_bank_num,tx_cash_num;
    private EditText tx_tixian_cash;/**提现金额**/
    private TextView tx_ensure;/**确定按钮**/
    private TextView tx_sever_money;
    /**
     * Fee parsed from the "fee" extra; stays 0 when that extra is "0", and is shown in the popup
     * and passed on as server_cash.
     */
    private double server_cash=0;
    private ImageView img_tishi;
    private String can_cash;
    /**
     * Set only when a fee reply succeeds, from the amount that was submitted.
     */
    private double tixian_cash=0;
    private String bank_num;
    private LinearLayout linear_bank;
    /**
     * Text as it was before the latest edit, written back whenever the new text breaks an input
     * rule.
     */
    String etTemp;
    /**
     * Top-level JSON of the latest fee reply, written by getMethodCallBack.parseNetworkResponse
     * and read by its onResponse.
     */
    private JSONObject cardBean;
    /**
     * Top-level JSON of the latest rules reply, written and read by MethodCallBack.
     */
    JSONObject updateBean;
    /**
     * Rules text for the tip popup; null until the rules request succeeds.
     */
    String pop_content;
    SelectPicPopupWindow menuWindow;
    @Override
    protected void initView() {
        setContentView(R.layout.tixian);
        BaseTitleother.setTitle(this, true, "零钱提现", "提现记录");
    }

    /**
     * 银行卡更新的广播
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.updatecard")) {
                bank_num=intent.getStringExtra("bank_num");
                tx_bank_name.setText(intent.getStringExtra("bank_name"));
                // Shows the last four characters of the card number, e.g. "6222000012345678" gives
                // "5678"; the extra needs at least four characters or substring throws.
                tx_bank_num.setText("尾号为"+intent.getStringExtra("bank_num").substring(intent.getStringExtra("bank_num").length()-4,intent.getStringExtra("bank_num").length())+"储蓄卡");
                Log.i("defrgt", bank_num + "");

            }
        }
    };
    @Override
    void initData() {
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("action.updatecard");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter1);
        tx_bank_name=(TextView)findViewById(R.id.tx_bank_name);
        tx_bank_num=(TextView)findViewById(R.id.tx_bank_num);
        tx_cash_num=(TextView)findViewById(R.id.tx_cash_num);
        tx_ensure=(TextView)findViewById(R.id.tx_ensure);
        tx_sever_money=(TextView)findViewById(R.id.tx_sever_money);
        img_tishi=(ImageView)findViewById(R.id.img_tishi);
        linear_bank=(LinearLayout)findViewById(R.id.linear_bank);
        tx_tixian_cash=(EditText)findViewById(R.id.tx_tixian_cash);
        tx_bank_name.setText(getIntent().getStringExtra("bank_name"));
        can_cash=getIntent().getStringExtra("cash");
        bank_num=getIntent().getStringExtra("bank_num");
        Log.i("defrgt1",bank_num+"");
        // Same tail-of-card display as the receiver, using the launching intent; the "bank_num"
        // extra must be present and at least four characters long.
        tx_bank_num.setText("尾号为"+getIntent().getStringExtra("bank_num").substring(getIntent().getStringExtra("bank_num").length()-4,getIntent().getStringExtra("bank_num").length())+"储蓄卡");
        tx_cash_num.setText("现金账户余额"+can_cash+"元");
        Log.i("defrgtth", getIntent().getStringExtra("fee") + "");
        // The "fee" extra must not be null; "2.5" becomes 2.5, while "0" keeps server_cash at 0.
        if(!getIntent().getStringExtra("fee").equals("0")) {
            server_cash = Double.valueOf(getIntent().getStringExtra("fee"));
        }else{
            server_cash=0;

        }
        // Shows the raw fee string rather than the parsed double.
        tx_sever_money.setText(getIntent().getStringExtra("fee"));
        tx_ensure.setOnClickListener(this);
        linear_bank.setOnClickListener(this);
        tx_tixian_cash.addTextChangedListener(new TextWatcher() {
            //编辑框内容改变之前触发。s：应该理解为原内容  start：内容将要替换的起始位置
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //获取发生变化之前的字符串，保留起来以备输入不合法时恢复
                etTemp = s.toString();
            }
            //发生变化时触发。处理数据并判断数据合法性
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取发生变化之后的字符串，新输入的东西已经在里面了，转成字符数组处理之。
                String etText = s.toString();

                // An empty field is left alone so the user can clear it.
                if (!TextUtils.isEmpty(etText)) {//去掉整个字符串为空的干扰
                    char[] etNewChar = etText.toCharArray();
                    int etNewCharLength = etNewChar.length;
                    // Every setText below fires this watcher again, and the restored etTemp then
                    // passes the same checks.
                    if (etText.contains(".")) {//带小数点
                        //第一位不能为点，自动补为0.
                        if ('.' == etNewChar[0]) {
                            //setText会再次触发onTextChanged
                            tx_tixian_cash.setText("0.");
                        } else if (etNewCharLength - 12 > 0) {//总长度最多12位
                            // More than 12 characters in all, e.g. "1234567890.12" (13), reverts
                            // the edit.
                            tx_tixian_cash.setText(etTemp);
                        } else if (etText.indexOf(".") != etText.lastIndexOf(".")) {//只能有一个点
                            tx_tixian_cash.setText(etTemp);
                        } else if (((etText.length() - 1 - etText.indexOf(".")) > 2)) {//小数点后最多两位
                            tx_tixian_cash.setText(etTemp);
                        }
                    } else {//不带小数点
                        // A leading zero may only be followed by a point: "05" reverts while "0."
                        // stays.
                        if ('0' == etNewChar[0]) {
                            //首位为零时，后面只能跟点
                            if (etNewChar.length >= 2 && '.' != etNewChar[1]) {
                                tx_tixian_cash.setText(etTemp);
                            }
                        } else if (etNewChar.length - 9 > 0) {//整数最多9位
                            tx_tixian_cash.setText(etTemp);
                        }
                    }
                }
            }
            //变化之后触发
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The right-hand title item, labelled with the record text, opens TiXianListActivity.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TixianActivity.this,TiXianListActivity.class);
                startActivity(intent);

            }
        });
        img_tishi.setOnClickListener(this);
        // Fetches the rules text at start-up so it is ready when the tip icon is tapped.
        getGuize();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tx_ensure:
                // An empty field only shows a toast; nothing is parsed.
                if(tx_tixian_cash.getText().toString().isEmpty()){
                    Toast.makeText(TixianActivity.this,"请输入提现金额",Toast.LENGTH_SHORT).show();
                    break;
                }
                Log.i("defrfew",Double.valueOf(tx_tixian_cash.getText().toString())%100+"");
                // Compares the amount with can_cash, which is the "cash" extra parsed as a double.
                if(Double.valueOf(Double.valueOf(tx_tixian_cash.getText().toString()))>Double.valueOf(can_cash)){
                    Toast.makeText(TixianActivity.this,"账户余额不足",Toast.LENGTH_SHORT).show();
                }else if(Double.valueOf(tx_tixian_cash.getText().toString())%100!=0){
                    Toast.makeText(TixianActivity.this,"请输入100的整数倍",Toast.LENGTH_SHORT).show();
                }else{
                    // Sends the raw typed text, not the parsed double.
                    getFee(tx_tixian_cash.getText().toString());
                }
                break;
            case R.id.linear_bank:
                Intent intent=new Intent(TixianActivity.this, AddCarActivity.class);
                // Stores the "choose_care" flag as "1" in the shared preferences helper before the
                // card screen opens.
                SharedPreferences.getInstance().putString("choose_care","1");
                startActivity(intent);

                break;
            case R.id.img_tishi:
                BankPopu bankPopu = new BankPopu(TixianActivity.this,"零钱提现规则",pop_content);
                // Shows the rules popup centred over the base_info_ii view, using whatever
                // pop_content holds now.
                bankPopu.showAtLocation((View) findViewById(R.id.base_info_ii), Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
    private void getGuize() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The category id selects which article text the server returns; the reply is handled
            // by MethodCallBack.
            paramsContent.put("category_id","29");
        }catch(JSONException e){
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/index/article_text", false, new MethodCallBack<RequestInfo>(RequestInfo.class),this);

    }
    private void getFee(String amount) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("amount",amount);
        }catch(JSONException e){
            e.printStackTrace();
        }
        getMethodCallBack<RequestInfo> feeCallBack = new getMethodCallBack<RequestInfo>(RequestInfo.class);
        // Keeps the submitted amount on the callback, so onResponse forwards exactly what was sent
        // even if the field changes meanwhile.
        feeCallBack.amount = amount;
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/pay/cash_fee", false, feeCallBack,this);

    }

    public class getMethodCallBack<T> extends JsonCallback<T> {
        private String amount;

        public getMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Reads the envelope that parseNetworkResponse stored; only replies with is_encrypt
            // false are handled, and others do nothing.
            boolean isEncrypt = cardBean.getBoolean("is_encrypt");
            if (!isEncrypt) {
                try {
                    // The "body" field holds JSON as a string, so it is parsed a second time, then
                    // "data" a third time.
                    com.alibaba.fastjson.JSONObject box = JSON.parseObject(cardBean.getString("body"));
                    if (box.getBoolean("success")) {
                        JSONObject data = JSON.parseObject(box.getString("data"));
                        tixian_cash=Double.valueOf(amount);
                        DecimalFormat df = new DecimalFormat("#.00");
                        Intent intent = new Intent(TixianActivity.this, EnsureCashActivity.class);
                        // Registers this screen with LittleActivityManage, whose clear() the
                        // success screen calls.
                        LittleActivityManage.add(TixianActivity.this);
                        // The fee, total cash, charges and days for the confirm screen come from
                        // the server's data, not from local fields.
                        intent.putExtra("server_cash",data.getString("fee"));
                        intent.putExtra("cash",data.getString("total_cash"));
                        intent.putExtra("tixian_cash", amount);
                        intent.putExtra("bank_no", bank_num);
                        intent.putExtra("charges_cash", data.getString("charges_cash"));
                        intent.putExtra("days", data.getString("days"));
                        intent.putExtra("charges_fee", data.getString("charges_fee"));
                        startActivity(intent);
                    } else {
                        // Error code "05" is handed to TuiChuUtils.sendTuchu; any other failure
                        // shows the server's msg.
                        if (box.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChu = new TuiChuUtils(TixianActivity.this);
                            tuiChu.sendTuchu();
                        } else {
                            Toast.makeText(TixianActivity.this,box.getString("msg"),Toast.LENGTH_SHORT).show();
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
                String result ;
                result = response.body().string();
                // An empty body returns null and leaves cardBean holding its previous value.
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                cardBean = JSON.parseObject(result);
            } catch (Exception ignored) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // Same envelope handling as getMethodCallBack, but reading updateBean.
            boolean isEncrypt = updateBean.getBoolean("is_encrypt");
            if (!isEncrypt) {
                try {
                    com.alibaba.fastjson.JSONObject box = JSON.parseObject(updateBean.getString("body"));
                    if (box.getBoolean("success")) {
                        JSONObject data = JSON.parseObject(box.getString("data"));
                        // Stores the rules content for the tip popup; nothing on screen changes.
                        pop_content=data.getString("content");



                    } else {
                        if (box.getString("error_code").equals("05")) {
                            TuiChuUtils tuiChu = new TuiChuUtils(TixianActivity.this);
                            tuiChu.sendTuchu();
                        } else {
                            Toast.makeText(TixianActivity.this,box.getString("msg"),Toast.LENGTH_SHORT).show();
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
                String result ;
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Stores the rules envelope for onResponse before the base class parses the reply.
                updateBean = JSON.parseObject(result);
            } catch (Exception ignored) {

            }
            return super.parseNetworkResponse(response);
        }
    }
    /**确认提现*/
    class  SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView tx_tixian_num,tx_continue,tx_tixian_server;
        public SelectPicPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.order_popu, null);
            tx_tixian_num=(TextView)mMenuView.findViewById(R.id.tx_tixian_num);
            tx_tixian_server=(TextView)mMenuView.findViewById(R.id.tx_tixian_server);
            tx_continue=(TextView)mMenuView.findViewById(R.id.tx_continue);
            DecimalFormat df=new DecimalFormat("#.00");
            // Net amount is tixian_cash minus server_cash, e.g. 300 - 2 gives "298.00"; with
            // "#.00" a value under 1, such as 0.5, shows as ".50".
            tx_tixian_num.setText(String.valueOf(df.format(tixian_cash-server_cash)));
            tx_tixian_server.setText(String.valueOf(df.format(server_cash)));

            //设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            //设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On finger up, a touch above the top of pop_layout (the dimmed area)
                    // dismisses the popup; every touch is consumed by returning true.
                    int height =  mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y=(int) event.getY();
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        if(y<height){
                            SelectPicPopupWindow.this.dismiss();
                        }
                    }
                    return true;
                }
            });
            tx_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A stored is_payment_pw of 1 goes to WriteJiaoyiPwActivity with the amounts
                    // and card; any other value, including the default -2 when unset, opens the
                    // set-password prompt.
                    if(SharedPreferences.getInstance().getInt("is_payment_pw",-2)==1){
                        Intent intent = new Intent(TixianActivity.this, WriteJiaoyiPwActivity.class);
                        intent.putExtra("flag","8");
                        intent.putExtra("cash",String.valueOf(tixian_cash));
                        intent.putExtra("cash_can",String.valueOf(tixian_cash-server_cash));
                        intent.putExtra("server_cash", String.valueOf(server_cash));
                        intent.putExtra("bank_no",bank_num);
                        Log.i("defrgt", bank_num + "");
                        // Registers this screen with LittleActivityManage before password entry,
                        // as the fee reply path does.
                        LittleActivityManage.add(TixianActivity.this);
                        startActivity(intent);

                    }else{
                        Intent intent=new Intent(TixianActivity.this,VipPopuActivity.class);
                        intent.putExtra("title","当前未设置交易密码，请设置交易密码");
                        intent.putExtra("flag","2");
                        startActivity(intent);

                    }


                }
            });
        }





}}
