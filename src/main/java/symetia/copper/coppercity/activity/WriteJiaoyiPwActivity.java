/*
 * Collects a six-character trade password on a full-screen page and submits it, together with
 * values taken from the launching Intent, to one of several server actions chosen by the string
 * extra "flag". A submission starts either automatically, when the input view reports onDifference
 * while holding six characters, or from the finish button. Each branch builds an org.json object
 * and hands it to LazyRequest along with an inner callback class. Each callback's
 * parseNetworkResponse stores the parsed response envelope in an activity field, and its
 * onResponse then reads is_encrypt and the nested body JSON from that field to pick a toast,
 * PayFailActivity, a follow-up screen or request, an UpdateInfo or GetServerUpdatinfo notice, and
 * whether to finish. Several callbacks share one field, and a receiver registered in initView and
 * removed in onDestroy forwards known message codes to UpdateInfo.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.jpushreciever.LocalBroadcastManager;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.StringExchangeBitmap;
import symetia.copper.coppercity.utils.TuiChuUtils;
import symetia.copper.coppercity.utils.UpdateInfo;
import symetia.copper.coppercity.view.PayPsdInputView;

import io.vov.vitamio.utils.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * initView registers the message receiver and adds this instance to LittleActivityManage, and
 * onDestroy unregisters the same receiver, so the two must stay paired. initData reads the Intent
 * and installs the listeners.
 */
public class WriteJiaoyiPwActivity extends BaseActivity {
    /**
     * Created and registered by registerMessageReceiver. onDestroy passes this same instance to
     * unregisterReceiver, so it must not be replaced after registration.
     */
    private MessageReceiver mMessageReceiver;

    public static final String KEY_TITLE = "title";
    /**
     * Name of the Intent extra that MessageReceiver reads as the message code it passes to
     * setCostomMsg.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * The password entry. Its text is read afresh at each submission, and most failure handlers
     * clear it with setText(null) so the user can type again.
     */
    private PayPsdInputView passwordInputView;
    //    判断是什么支付 1为会员续费，5为更改认证手机号,6为支付添加竞拍金额
    private String flag;
    // 1代表会员支付，2代表铜板提现，3代表买入，4代表卖出，5更改手机号码，6代表竞拍加价,7代表撤销，8代表法币提现
    private TextView tx_finish, tx_forget_pw;
    private ImageView img_dele;
    /**
     * Parsed response envelope for the flag 1 and flag 2 requests. buyMethodCallBack and
     * tixianMethodCallBack both write it in parseNetworkResponse and read it back in onResponse.
     */
    JSONObject buyBean;
    /**
     * Action string that MessageReceiver checks. The filter built in registerMessageReceiver
     * subscribes to this action alone.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Set to true in onResume and false in onPause. Being public and static, it reflects the
     * latest resume or pause of any instance, not of one particular screen.
     */
    public static boolean isForeground = false;
    /**
     * Spinner created by initDialog and replaced on each call. Callbacks and setCostomMsg dismiss
     * it. Flags 3, 4, 6, 9, 20 and 21 never call initDialog, so their requests do not create it.
     */
    private ProgressDialog dialog;
    /**
     * Envelope that creatMethodCallBack stores for the flag 9 city creation request.
     */
    private JSONObject creatBean;
    /**
     * Envelope shared by gensureMethodCallBack (flag 21), buySuanLiMethodCallBack (flag 20) and
     * jiluMethodCallBack, which handles the request that follows a city creation.
     */
    private JSONObject juluBean;
    /**
     * Shows the payout and fee summary. It is visible for flag 8 and hidden for every other flag.
     */
    private TextView tx_ensure_tishi;

    /**
     * Envelope shared by the callbacks for flags 4 to 8 and 10 to 12. Because the field is common,
     * a handler reads whatever envelope any of these callbacks parsed most recently.
     */
    JSONObject maiTongbanBean;
    /**
     * Envelope for the flag 3 buy request. Only buyTongbanMethodCallBack writes and reads it.
     */
    JSONObject buyTongbanBean;

    /**
     * Builds and shows a new spinner with the given text and overwrites the dialog field. Callers
     * run it before sending the request, so the callback's dismiss acts on this instance.
     */
    private void initDialog(String content) {
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
        // The back key can still cancel the spinner even though outside touches cannot. Cancelling
        // only hides it; nothing here stops the request.
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(content);
        dialog.show();
    }

    @Override
    protected void initView() {
        // Inflates the layout whose views initData looks up by id.
        setContentView(R.layout.write_jiaoyi_pw);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy, so broadcast codes reach setCostomMsg for
        // as long as the screen exists, including while it is paused.
        registerMessageReceiver();
        // Adds this screen to LittleActivityManage. On success, the flag 21 path later calls
        // LittleActivityManage.clear().
        LittleActivityManage.add(WriteJiaoyiPwActivity.this);
    }

    @Override
    void initData() {
        // The flag extra is required, because the summary check and every dispatch branch call
        // equals on it directly.
        flag = getIntent().getStringExtra("flag");
        passwordInputView = (PayPsdInputView) findViewById(R.id.password);
        tx_finish = (TextView) findViewById(R.id.tx_finish);
        // The button starts gray and disabled. onDifference switches it to the normal border and
        // enables it.
        tx_finish.setBackgroundResource(R.drawable.gray_back_border);
        img_dele = (ImageView) findViewById(R.id.img_dele);
        tx_forget_pw = (TextView) findViewById(R.id.tx_forget_pw);
        tx_ensure_tishi = findViewById(R.id.tx_ensure_tishi);

        // Only flag 8, the cash withdrawal, shows the payout summary before the password is
        // entered.
        if (getIntent().getStringExtra("flag").equals("8")) {
            tx_ensure_tishi.setVisibility(View.VISIBLE);
            // For example, cash_can "98" and server_cash "2" give 到账金额￥98，服务费￥2. A missing extra
            // appears as the text null through string concatenation.
            tx_ensure_tishi.setText("到账金额￥" + getIntent().getStringExtra("cash_can") + "，服务费￥" + getIntent().getStringExtra("server_cash"));
        } else {
            tx_ensure_tishi.setVisibility(View.GONE);
        }
        tx_finish.setEnabled(false);
        // Registers the listener using the text present at setup. The view's onDifference callback
        // enables the finish button and, once six characters are present, submits at once without
        // a tap.
        passwordInputView.setComparePassword(passwordInputView.getText().toString(),
                new PayPsdInputView.onPasswordListener() {

                    @Override
                    public void onDifference() {
                        tx_finish.setBackgroundResource(R.drawable.border);
                        tx_finish.setEnabled(true);
                        // Auto-submission fires only at exactly six characters. Shorter input just
                        // enables the button.
                        if (passwordInputView.getText().toString().length() == 6) {
                            // Flag dispatch: each flag reads its own extras. For example, flag 3
                            // takes type, price and num, while flag 8 takes cash and bank_no. An
                            // unknown flag does nothing.
                            if (flag.equals("1")) {
                                buyVip(passwordInputView.getText().toString(), getIntent().getStringExtra("money"));
                            } else if (flag.equals("2")) {
                                TongbanTixian(passwordInputView.getText().toString(), getIntent().getStringExtra("tongban_nums"));
                            } else if (flag.equals("3")) {
                                // Note the argument order: buyTongban takes the type first and the
                                // password second, unlike the other helpers.
                                buyTongban(getIntent().getStringExtra("type"), passwordInputView.getText().toString(), getIntent().getStringExtra("price"), getIntent().getStringExtra("num"));
                            } else if (flag.equals("4")) {
                                maiTongban(passwordInputView.getText().toString(), getIntent().getStringExtra("price"), getIntent().getStringExtra("num"));
                            } else if (flag.equals("5")) {
                                changeNumPay(passwordInputView.getText().toString(), getIntent().getStringExtra("type"));
                            } else if (flag.equals("6")) {
                                // auction_id is read as an int extra that defaults to -1 when
                                // absent, and that -1 is sent unchanged.
                                addpricePay(passwordInputView.getText().toString(), getIntent().getStringExtra("type"), getIntent().getStringExtra("amount"), getIntent().getIntExtra("auction_id", -1));

                            } else if (flag.equals("7")) {
                                cancleDan(passwordInputView.getText().toString(), getIntent().getStringExtra("mOrderno"));
                            } else if (flag.equals("8")) {
                                DrawCash(passwordInputView.getText().toString(), getIntent().getStringExtra("cash"), getIntent().getStringExtra("bank_no"));
                            } else if (flag.equals("9")) {
                                // Flag 9 loads the image file at city_path and converts it to a
                                // string, which creatCity sends as the logo.
                                String headPath = StringExchangeBitmap.bitmaptoString(StringExchangeBitmap.getBitemapFromFile(getIntent().getStringExtra("city_path")), 80);
                                creatCity(headPath, getIntent().getStringExtra("city_name"), getIntent().getStringExtra("city_info"), passwordInputView.getText().toString());
                            } else if (flag.equals("10")) {
                                manyuan(passwordInputView.getText().toString(), getIntent().getStringExtra("type"));

                            } else if (flag.equals("11")) {
                                yaoqing(passwordInputView.getText().toString(), getIntent().getStringExtra("type"));

                            } else if (flag.equals("12")) {
                                outCity(passwordInputView.getText().toString(), getIntent().getStringExtra("type"));

                            } else if (flag.equals("20")) {
                                // Flag 20 passes the order number first and the password second to
                                // buySuanLi.
                                buySuanLi(getIntent().getStringExtra("Order"),passwordInputView.getText().toString());

                            }
                            else if (flag.equals("21")) {
                                // Flag 21 sends the password alone.
                                ensure(passwordInputView.getText().toString());

                            }



                        }
                    }

                    @Override
                    public void onEqual(String psd) {

                    }
                });
        img_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with this icon just finishes the screen. It does not cancel a request
                // that has already been sent.
                finish();
            }
        });
        // Manual submission. Unlike the auto path, this handler dispatches flags 1 through 8, so
        // flags 9, 10, 11, 12, 20 and 21 are submitted only through onDifference.
        tx_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty and short input are rejected with separate toasts. Six characters pass on
                // to dispatch.
                if (passwordInputView.getText().toString().isEmpty()) {
                    Toast.makeText(WriteJiaoyiPwActivity.this, "请输入交易密码", Toast.LENGTH_SHORT).show();
                } else if (passwordInputView.getText().toString().length() < 6) {
                    Toast.makeText(WriteJiaoyiPwActivity.this, "请输入完整的交易密码", Toast.LENGTH_SHORT).show();

                } else {
                    if (flag.equals("1")) {
                        buyVip(passwordInputView.getText().toString(), getIntent().getStringExtra("money"));
                    } else if (flag.equals("2")) {
                        TongbanTixian(passwordInputView.getText().toString(), getIntent().getStringExtra("tongban_nums"));
                    } else if (flag.equals("3")) {
                        buyTongban(getIntent().getStringExtra("type"), passwordInputView.getText().toString(), getIntent().getStringExtra("price"), getIntent().getStringExtra("num"));
                    } else if (flag.equals("4")) {
                        maiTongban(passwordInputView.getText().toString(), getIntent().getStringExtra("price"), getIntent().getStringExtra("num"));
                    } else if (flag.equals("5")) {
                        changeNumPay(passwordInputView.getText().toString(), getIntent().getStringExtra("type"));
                    } else if (flag.equals("6")) {
                        addpricePay(passwordInputView.getText().toString(), getIntent().getStringExtra("type"), getIntent().getStringExtra("amount"),getIntent().getIntExtra("auction_id",-1));
                    } else if (flag.equals("7")) {
                        cancleDan(passwordInputView.getText().toString(), getIntent().getStringExtra("mOrderno"));
                    } else if (flag.equals("8")) {
                        DrawCash(passwordInputView.getText().toString(), getIntent().getStringExtra("cash"), getIntent().getStringExtra("bank_no"));
                    }
                }
            }
        });
        tx_forget_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset screen without finishing this one, so returning lands back on
                // this password page.
                Intent intent = new Intent(WriteJiaoyiPwActivity.this, ForgetJiaoyiPWActivity.class);
                startActivity(intent);
            }
        });

        // Requests the soft keyboard for the password view once, 998 ms after setup. The TimerTask
        // runs on the Timer's own thread, not on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) passwordInputView
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordInputView, 0);
            }
        }, 998);

    }

    //    购买Vip
    private void buyVip(String pas, String price) {
        // Flag 1 sends password and cash. buyMethodCallBack stores its envelope in buyBean and
        // dismisses this spinner.
        initDialog("支付中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("cash", price);
        } catch (JSONException e) {
            // A JSONException from put is only logged, so the request still goes out with whatever
            // fields were put before it. The same pattern repeats in every request builder below.
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/vip/open", true, new buyMethodCallBack(RequestInfo.class), this);
    }


//    费比提现

    private void TongbanTixian(String pasz, String num) {
        // Flag 2 sends password and tongban_nums. tixianMethodCallBack reads buyBean, the same
        // field flag 1 uses.
        initDialog("支付中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pasz);
            paramsContent.put("tongban_nums", num);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/tongban/draw", false, new tixianMethodCallBack(RequestInfo.class), this);
    }


//    铜板交易（买入）

    private void buyTongban(String type, String password, String price, String num) {

        // Flag 3 shows no spinner here. The DialogCallback subclass receives the activity and its
        // own message text instead.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", password);
            paramsContent.put("price", price);
            paramsContent.put("type", type);
            paramsContent.put("trade_number", num);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/finance/buy", true, new buyTongbanMethodCallBack(WriteJiaoyiPwActivity.this, RequestInfo.class), this);
    }



//    铜板交易（卖出）

    private void maiTongban(String password, String price, String num) {

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", password);
            paramsContent.put("price", price);
            paramsContent.put("trade_number", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flag 4 is handled by maiTongbanMethodCallBack, which writes to maiTongbanBean.
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/finance/sale", true, new maiTongbanMethodCallBack(WriteJiaoyiPwActivity.this, RequestInfo.class), this);
    }


    private void changeNumPay(String pas, String type) {
        // Flag 5 spinner. phoneMethodCallBack dismisses it on both outcomes of an unencrypted
        // response.
        initDialog("支付中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/mobile/pay", true, new phoneMethodCallBack(RequestInfo.class), this);
    }


//    添加竞拍金额
    private void addpricePay(String pas, String type, String amount, int auction_id) {

        // Flag 6: amount stays a string in the JSON, while auction_id is put as an int.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("type", type);
            paramsContent.put("amount", amount);
            paramsContent.put("auction_id", auction_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/auction/up_price", true, new addMethodCallBack(this, RequestInfo.class), this);
    }

    private void cancleDan(String password, String order_no) {
        // Flag 7: cancleMethodCallBack acts only on failure and dismisses this spinner there. On
        // success the spinner stays until something else dismisses it, such as a message reaching
        // setCostomMsg.
        initDialog("正在撤销....");
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", password);
            paramsContent.put("order_no", order_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/finance/cancel", true, new cancleMethodCallBack(RequestInfo.class), this);

    }



    private void DrawCash(String pas, String mount, String banknumber) {
        initDialog("提交中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            // The amount sent is the cash extra. cash_can and server_cash are only displayed here
            // and forwarded to the success screen.
            paramsContent.put("amount", mount);
            paramsContent.put("bank_no", banknumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success, tijiaoMethodCallBack forwards the original withdrawal extras to
        // TixianSucessActivity.
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/pay/daifu", false, new tijiaoMethodCallBack(RequestInfo.class), this);
    }

    private void manyuan(String pas, String to) {
        // Flag 10 sends the password and the type extra. Its callback dismisses the spinner but
        // keeps this screen open.
        initDialog("提交中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("type", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/onekey_ChengchiFull", false, new manyuanMethodCallBack(RequestInfo.class), this);

    }

    private void yaoqing(String pas, String to) {
        // Flag 11 sends the same payload shape as flag 10. It is handled by yaoqingMethodCallBack,
        // which finishes the screen on either outcome.
        initDialog("提交中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("type", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/onekey_invite", false, new yaoqingMethodCallBack(RequestInfo.class), this);

    }


    private void outCity(String pas, String to) {
        // Flag 12 sends the same payload shape again. It is handled by outcityMethodCallBack,
        // which also finishes on either outcome.
        initDialog("提交中....");

        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", pas);
            paramsContent.put("type", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/user_chengchi_exit", false, new outcityMethodCallBack(RequestInfo.class), this);

    }




    /**
     * Response handler for flag 12. Within the unencrypted branch it finishes the screen on both
     * success and failure. On failure it first starts PayFailActivity for error 01 and toasts msg
     * for other errors.
     */
    public class outcityMethodCallBack<T> extends JsonCallback<T> {

        public outcityMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Relies on parseNetworkResponse having already stored the envelope in maiTongbanBean.
            // When is_encrypt is true, the method does nothing and the spinner stays shown.
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    // The envelope's body is itself a JSON string, so it is parsed a second time
                    // to reach success, error_code and msg.
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    // Logs msg under the tag defrgtg. Appending the empty string turns a null msg
                    // into the text null.
                    Log.i("defrgtg", responJo.getString("msg") + "");
                    if (responJo.getBoolean("success") == false) {
                        // If error_code is absent, getString returns null and equals throws. The
                        // catch below absorbs the exception, so no screen or toast appears and the
                        // screen stays open.
                        if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                        passwordInputView.setText(null);
                    } else {
                        // On success, code 19 goes to UpdateInfo. Each flow passes its own code.
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "19").getInfo();


                    }
                    // Here finish runs before dismiss, and both happen in the same pass.
                    finish();
                    dialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the whole envelope in the shared field for onResponse to read. Parse errors are
         * swallowed, so a malformed body leaves the previous value in place.
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                // An empty body returns null without touching maiTongbanBean.
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 11 handler. It matches the flag 12 handler except that it uses UpdateInfo code 17 and
     * dismisses the spinner before finishing.
     */
    public class yaoqingMethodCallBack<T> extends JsonCallback<T> {

        public yaoqingMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                        passwordInputView.setText(null);

                    } else {
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "17").getInfo();


                    }
                    dialog.dismiss();
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                // Shares maiTongbanBean with the handlers for flags 4 to 8, 10 and 12.
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 10 handler, which sends code 16 on success. It dismisses the spinner but does not call
     * finish, so the screen stays open with the entered password after a success.
     */
    public class manyuanMethodCallBack<T> extends JsonCallback<T> {

        public manyuanMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                        passwordInputView.setText(null);

                    } else {
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "16").getInfo();


                    }
                    dialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                // Same envelope storage as the other handlers that use maiTongbanBean.
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 8 handler. On failure it toasts msg and clears the input; it has no branch for error
     * 01.
     */
    public class tijiaoMethodCallBack<T> extends JsonCallback<T> {

        public tijiaoMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        passwordInputView.setText(null);

                    } else {
                        // On success it opens TixianSucessActivity with four extras copied from
                        // this screen's Intent, for example cash 100, cash_can 98 and server_cash
                        // 2, plus bank_no as given.
                        Intent intent = new Intent(WriteJiaoyiPwActivity.this, TixianSucessActivity.class);
                        intent.putExtra("cash", getIntent().getStringExtra("cash"));
                        intent.putExtra("cash_can", getIntent().getStringExtra("cash_can"));
                        intent.putExtra("bank_no", getIntent().getStringExtra("bank_no"));
                        intent.putExtra("server_cash", getIntent().getStringExtra("server_cash"));
                        // GetServerUpdatinfo takes the int code 23, whereas UpdateInfo takes
                        // string codes.
                        new GetServerUpdatinfo(WriteJiaoyiPwActivity.this, 23).getInfo();

                        startActivity(intent);
                        finish();

                    }
                    // On success, dismiss runs after finish; on failure it runs after the toast.
                    dialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 5. Error 01 opens PayFailActivity and finishes, and success also finishes. Both
     * failure and success dismiss the dialog.
     */
    public class phoneMethodCallBack<T> extends JsonCallback<T> {

        public phoneMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads maiTongbanBean, the field this handler shares with flags 4, 6, 7, 8, 10, 11
            // and 12.
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                        passwordInputView.setText(null);
                        dialog.dismiss();

                    } else {
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "5").getInfo();
                        dialog.dismiss();
                        finish();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 6 handler, built on DialogCallback with the text 正在支付..... It has no finish call. On
     * success it toasts 支付成功 and sends code 6; on failure it toasts msg and clears the input.
     */
    public class addMethodCallBack<T> extends DialogCallback<T> {

        public addMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在支付....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads maiTongbanBean, which this handler's parseNetworkResponse stores below.
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");

            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        passwordInputView.setText(null);

                    } else {
                        Toast.makeText(WriteJiaoyiPwActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "6").getInfo();


                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 7 handler. Only a false success is acted on, so a successful cancel leaves the screen,
     * the input and the spinner as they are.
     */
    public class cancleMethodCallBack<T> extends JsonCallback<T> {

        public cancleMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The envelope comes from maiTongbanBean, which is shared with the other handlers that
            // write that field.
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        passwordInputView.setText(null);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 4. Failure closes the screen. Success shows a toast; the pushed message "4" then
     * closes it.
     */
    public class maiTongbanMethodCallBack<T> extends DialogCallback<T> {

        /**
         * Passes 正在卖出.... to DialogCallback. maiTongban calls no initDialog before this request.
         */
        public maiTongbanMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在卖出....");
        }


        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = maiTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(maiTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();
                        passwordInputView.setText(null);
                        // On failure, the screen finishes right after the input is cleared.
                        finish();

                    } else {
                        Toast.makeText(WriteJiaoyiPwActivity.this, "卖出成功", Toast.LENGTH_SHORT).show();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                maiTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 3 handler. On failure it toasts msg and clears the input. Success has no branch here,
     * so the screen stays open.
     */
    public class buyTongbanMethodCallBack<T> extends DialogCallback<T> {

        public buyTongbanMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在支付中....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads buyTongbanBean. Only this callback writes that field, so it cannot pick up
            // another flow's envelope.
            boolean isEncrypt = buyTongbanBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(buyTongbanBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {

                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        passwordInputView.setText(null);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                buyTongbanBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 2 handler. It reads buyBean, the field it shares with flag 1.
     */
    public class tixianMethodCallBack<T> extends JsonCallback<T> {

        public tixianMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = buyBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(buyBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();
                        passwordInputView.setText(null);
                        dialog.dismiss();

                    } else {
                        // Hides the keyboard using the password view's window token before the
                        // screen finishes.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordInputView.getWindowToken(), 0); // 强制隐藏键盘

                        // Code 11 is sent through GetServerUpdatinfo.
                        new GetServerUpdatinfo(WriteJiaoyiPwActivity.this, 11).getInfo();
                        dialog.dismiss();


                        finish();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                buyBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 1 handler. Error 01 opens PayFailActivity and finishes; other errors toast msg. Success
     * sends code 18 and finishes.
     */
    public class buyMethodCallBack<T> extends JsonCallback<T> {

        public buyMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = buyBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(buyBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                        passwordInputView.setText(null);
                    } else {
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "18").getInfo();

                        finish();

                    }
                    // Dismissed on both outcomes, after any finish call.
                    dialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                buyBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    //for receive customer msg from jpush server
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing message extra makes setCostomMsg throw, and this catch absorbs the
            // exception silently.
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    setCostomMsg(messge);
                }
            } catch (Exception e) {

            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 and the action are set on the filter, which is handed to the project's
        // LocalBroadcastManager.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Maps the message codes 1, 2, 3, 4, 5 and 7 to the same UpdateInfo code. Other text triggers
     * no update.
     */
    private void setCostomMsg(String msg) {
        if (msg.equals("2")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "2").getInfo();

        } else if (msg.equals("5")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "5").getInfo();

        } else if (msg.equals("3")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "3").getInfo();

        } else if (msg.equals("4")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "4").getInfo();

        } else if (msg.equals("1")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "1").getInfo();

        } else if (msg.equals("7")) {
            new UpdateInfo(WriteJiaoyiPwActivity.this, "7").getInfo();

        }

        // Runs whatever the code, including text that matched no branch.
        dialog.dismiss();

    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Must mirror the registration in registerMessageReceiver, passing the same
        // mMessageReceiver instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * First step of flag 9: uploads the logo and the city details. On success, creatMethodCallBack
     * passes the new id to jiluCityList, and that call's callback finishes the screen.
     */
    private void creatCity(String logo, String name, String info, String psw) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        Date date = new Date();
        // The file name is the current time in whole seconds followed by .png. For example,
        // 5,000,999 ms gives 5000, so the name is 5000.png.
        String file_name = date.getTime() / 1000 + ".png";
        try {
            paramsContent.put("logo", logo);
            paramsContent.put("file_name", file_name);
            paramsContent.put("name", name);
            paramsContent.put("info", info);
            paramsContent.put("password", psw);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the image payload through requestukAesPhoto instead of requestukAes.
        LazyRequest.requestukAesPhoto(paramsContent, "https://www.app.example/api/chengchi/create", false, new creatMethodCallBack(this, RequestInfo.class), this);
    }

    /**
     * Second step after a city is created: sends chengchi_id. jiluMethodCallBack stores its
     * envelope in juluBean.
     */
    private void jiluCityList(String chengchi_id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id", chengchi_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/chengchi/set_default", false, new jiluMethodCallBack(RequestInfo.class), this);
    }


    private void buySuanLi(String order,String Psw) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // The coupon is attached only when isChuan is present and not -1; coupon_id (default
            // -1) is then sent as user_coupon_id. For example, isChuan 1 with coupon_id 42 sends
            // 42; without isChuan the key is left out.
            if(getIntent().getIntExtra("isChuan",-1)!=-1){
                paramsContent.put("user_coupon_id", getIntent().getIntExtra("coupon_id",-1));


            }

            paramsContent.put("order_no", order);
            paramsContent.put("password", Psw);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/hashrate/order_pay", false, new buySuanLiMethodCallBack(RequestInfo.class), this);
    }

    /**
     * Flag 21: the request body carries the password alone.
     */
    private void ensure(String Psw) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("password", Psw);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app.example/api/btc/btc_to_cash", false, new gensureMethodCallBack<>(this,RequestInfo.class), this);
    }
    /**
     * Flag 21 handler on DialogCallback. Error 05 calls TuiChuUtils.sendTuchu and other errors
     * toast msg. Success broadcasts action.tbc, sends code 20, finishes and clears
     * LittleActivityManage.
     */
    public class gensureMethodCallBack<T> extends DialogCallback<T> {

        public gensureMethodCallBack(Activity activity,Class<T> clazz) {
            super(activity,clazz,"正在加载中....");
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Reads juluBean, which this handler shares with flag 20 and with the follow-up to
            // city creation.
            boolean isEncrypt = juluBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(juluBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("05")) {
                            new TuiChuUtils(WriteJiaoyiPwActivity.this).sendTuchu();

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // This broadcast goes through Context.sendBroadcast, not the project's
                        // LocalBroadcastManager that MessageReceiver listens on.
                        Intent intent = new Intent();
                        intent.setAction("action.tbc");
                        sendBroadcast(intent);
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "20").getInfo();
                        finish();
                        // clear runs after finish. This screen was added to the manager in
                        // initView.
                        LittleActivityManage.clear();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(boolean isFromCache,Call call,  @Nullable Response response, @Nullable Exception e) {
            // Keeps the base class's error handling and adds a toast asking the user to retry.
            super.onError(isFromCache, call,response, e);
            Toast.makeText(WriteJiaoyiPwActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                juluBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 20 handler. Error 05 calls sendTuchu, error 01 opens PayFailActivity without finishing,
     * and other errors toast msg. On success it reads data and opens BuyOrderSuccess.
     */
    public class buySuanLiMethodCallBack<T> extends JsonCallback<T> {

        public buySuanLiMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            boolean isEncrypt = juluBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(juluBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("05")) {
                            new TuiChuUtils(WriteJiaoyiPwActivity.this).sendTuchu();

                        } else if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // data is a JSON string nested inside body, so it is parsed once more.
                        JSONObject ojb= JSON.parseObject(responJo.getString("data"));
                        Intent intent = new Intent(WriteJiaoyiPwActivity.this, BuyOrderSuccess.class);
                        // The action is set on an explicit Intent to BuyOrderSuccess, so the class
                        // named here, not the action, picks the screen that opens.
                        intent.setAction("action.buysuanli");
                        intent.putExtra("delivery",ojb.getString("delivery"));
                        // getInteger returns a boxed Integer, which is null when amount is absent,
                        // and that value is stored as the extra.
                        intent.putExtra("amount",ojb.getInteger("amount"));
                        intent.putExtra("cycle_name",ojb.getString("cycle_name"));
                        // Code 20 is sent before the success screen starts; the flag 21 path uses
                        // the same code.
                        new UpdateInfo(WriteJiaoyiPwActivity.this, "20").getInfo();
                        startActivity(intent);
                        finish();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(WriteJiaoyiPwActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                juluBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Flag 9 handler. On failure it opens PayFailActivity for 01 or toasts msg, then clears the
     * input. On success it passes the new id to jiluCityList, so this screen closes only when that
     * follow-up request succeeds.
     */
    public class creatMethodCallBack<T> extends DialogCallback<T> {

        public creatMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在创建....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {


            // Reads creatBean, which only this callback writes.
            boolean isEncrypt = creatBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(creatBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {

                        if (responJo.getBoolean("success") == false) {

                            if (responJo.getString("error_code").equals("01")) {
                                Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                            passwordInputView.setText(null);
                        }
                    } else {
                        // data is a nested JSON string, and its id is sent on as chengchi_id.
                        JSONObject ojb= JSON.parseObject(responJo.getString("data"));
                        jiluCityList( ojb.getString("id"));

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                creatBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Handler for the request that follows city creation. Error 05 calls sendTuchu, error 01 opens
     * PayFailActivity and other errors toast msg. Success sends code 9 and finishes.
     */
    public class jiluMethodCallBack<T> extends JsonCallback<T> {

        public jiluMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Shares juluBean with the flag 20 and flag 21 handlers, so it reads the envelope most
            // recently stored by any of the three.
            boolean isEncrypt = juluBean.getBoolean("is_encrypt");
            try {
                if (isEncrypt == false) {
                    JSONObject responJo = JSON.parseObject(juluBean.getString("body"));
                    if (responJo.getBoolean("success") == false) {
                        if (responJo.getString("error_code").equals("05")) {
                            new TuiChuUtils(WriteJiaoyiPwActivity.this).sendTuchu();

                        } else if (responJo.getString("error_code").equals("01")) {
                            Intent intent = new Intent(WriteJiaoyiPwActivity.this, PayFailActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(WriteJiaoyiPwActivity.this, responJo.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        new UpdateInfo(WriteJiaoyiPwActivity.this, "9").getInfo();
                        finish();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(boolean isFromCache,Call call,  @Nullable Response response, @Nullable Exception e) {
            // Adds a retry toast after the base class's error handling.
            super.onError(isFromCache,call, response, e);
            Toast.makeText(WriteJiaoyiPwActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responsedata = response.body().string();
                if (TextUtils.isEmpty(responsedata)) {
                    return null;
                }
                juluBean = JSON.parseObject(responsedata);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
