/*
 * Lets the user enter a tongban amount to withdraw and, after checks, opens EnsureTongbanActivity
 * with the amount and its cash value. getInfo loads the withdrawable amount, account balance and
 * minimum from the server. MethodCallBack captures the raw envelope in tongBean during
 * parseNetworkResponse and, in onResponse, copies the figures into the views and into
 * Curent_tongban, zuidi_tongban, all_tongban and zuidi_tishi. The next button's checks read those
 * fields, so before a load succeeds they compare against zero and null. A password flag in
 * SharedPreferences decides between validation and a prompt to set a transaction password, and
 * SelectPicPopupWindow builds a fee breakdown from the entered amount.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import symetia.copper.coppercity.view.BankPopu;

import java.text.DecimalFormat;

import okhttp3.Request;
import okhttp3.Response;

public class TongBanTixianActivity extends BaseActivity {
    private TextView tx_zuiduo, tx_zhanghu, tx_all, tx_next;
    private EditText ed_hint;
    /**
     * Curent_tongban is the raw draw figure and zuidi_tongban the minimum; both stay 0 until a
     * load succeeds, so until then an entry of 100 fails with "提现超额".
     */
    private float Curent_tongban, zuidi_tongban;
    /**
     * "#.00" prints exactly two decimals and drops a zero integer part: 5 becomes "5.00", 0.5
     * becomes ".50".
     */
    DecimalFormat df;
    /**
     * all_tongban is the unrounded draw string that the "all" button copies; fee_tongban is
     * written by SelectPicPopupWindow.
     */
    private String all_tongban, zui_duo_tishi, str_tixian_cash, fee_tongban, zuidi_tishi;
    private TextView tx_feiyong;
    BankPopu bankPopu;
    ImageView img_tishi;
    /**
     * Outer JSON envelope of the last response, set in parseNetworkResponse; stays null if the
     * body was empty or did not parse.
     */
    JSONObject tongBean;

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
            }
        }
    };
    SelectPicPopupWindow menuWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.tongban_tixian);

        LittleActivityManage.add(this) ;
        BaseTitleother.setTitle(this, true, "铜板提现", "");
    }


    @Override
    void initData() {
        tx_zuiduo = (TextView) findViewById(R.id.tx_zuiduo);
        tx_zhanghu = (TextView) findViewById(R.id.tx_zhanghu);
        tx_all = (TextView) findViewById(R.id.tx_all);
        tx_next = (TextView) findViewById(R.id.tx_next);
        ed_hint = (EditText) findViewById(R.id.ed_hint);
        tx_feiyong = (TextView) findViewById(R.id.tx_feiyong);
        df = new DecimalFormat("#.00");
        img_tishi = (ImageView) findViewById(R.id.img_tishi);
        // Starts the load; the listeners below can fire before it finishes, while the limit fields
        // are still 0.
        getInfo();

        tx_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (!ed_hint.getText().toString().isEmpty()) {
                    Log.i("sdasd", "" + Float.valueOf(ed_hint.getText().toString()) % 100);
                }
                Log.i("sdasd1", "" + Curent_tongban);
                Log.i("fffff", "sdasdsfr");

                // Only the stored string "1" runs the amount checks; any other value, or none
                // (default ""), opens VipPopuActivity with the set-password title and flag "2".
                if (SharedPreferences.getInstance().getString("is_payment_pw", "").equals("1")) {
                    // Checks run in order: empty, below the minimum, above draw, not a multiple of
                    // 100. With minimum 100 and draw 550, 50 is below the minimum, 600 is too
                    // much, 550 is not a multiple, and 500 passes.
                    if (ed_hint.getText().toString().isEmpty()) {
                        Toast.makeText(TongBanTixianActivity.this, "请输入铜板数量", Toast.LENGTH_SHORT).show();
                    } else if (Float.valueOf(ed_hint.getText().toString()) < zuidi_tongban) {
                        // The toast shows zuidi_tishi, which holds nil_norm_tongban after a
                        // successful load.
                        Toast.makeText(TongBanTixianActivity.this, "最低提现铜板" + zuidi_tishi, Toast.LENGTH_SHORT).show();
                    } else if (Float.valueOf(ed_hint.getText().toString()) > Curent_tongban) {
                        Toast.makeText(TongBanTixianActivity.this, "提现超额", Toast.LENGTH_SHORT).show();
                    } else if ((Float.valueOf(ed_hint.getText().toString()) % 100 != 0)) {
                        Toast.makeText(TongBanTixianActivity.this, "请输入100的整数倍", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent it = new Intent(TongBanTixianActivity.this, EnsureTongbanActivity.class);
                        LittleActivityManage.add(TongBanTixianActivity.this) ;
                        // Passes cash as amount/100 and the amount itself, both through df: 500
                        // becomes "5.00" and "500.00".
                        it.putExtra("str_tixian_cash", String.valueOf(df.format(Float.valueOf(ed_hint.getText().toString()) / 100)));
                        it.putExtra("tongban", String.valueOf(df.format(Float.valueOf(ed_hint.getText().toString()))));
                        startActivity(it);
                    }
                } else {
                    Intent it = new Intent(TongBanTixianActivity.this, VipPopuActivity.class);
                    it.putExtra("title", "当前未设置交易密码，请设置交易密码");
                    it.putExtra("flag", "2");
                    startActivity(it);
                }
            }
        });
        tx_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Copies draw as returned, which need not be a multiple of 100; with draw "550"
                // the next tap is rejected by the multiple-of-100 check.
                ed_hint.setText(all_tongban);
                ed_hint.setSelection(ed_hint.getText().length());
            }
        });
        ed_hint.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        img_tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the fixed rule text in a BankPopu centred over base_info_ii.
                bankPopu = new BankPopu(TongBanTixianActivity.this, "铜板提现规则", "100个铜板起提，提取数量为100的倍数");
                bankPopu.showAtLocation((View) findViewById(R.id.base_info_ii),
                        Gravity.CENTER, 0, 0);
            }
        });
    }

    private void getInfo() {
        org.json.JSONObject pp = new org.json.JSONObject();
        // Sends an empty parameter object; the response reaches the fields only through tongBean.
        LazyRequest.requestukAes(pp, "https://www.shop.example/api/tongban/drawpage", false, new MethodCallBack<>(this, RequestInfo.class), this);

    }

    /**
     * Reads ed_hint once in its constructor, so its figures reflect the text at creation time and
     * do not follow later edits; non-numeric text there throws NumberFormatException.
     */
    class SelectPicPopupWindow extends PopupWindow {


        private View mMenuView;


        private TextView tx_continue;
        private TextView tx_tongban;
        private TextView tx_tongban_server;
        private TextView tx_zhesuan_cash;
        private TextView tx_server_cash;

        public SelectPicPopupWindow(final Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popu_tongban, null);

            tx_continue = (TextView) mMenuView.findViewById(R.id.tx_continue);
            tx_tongban = (TextView) mMenuView.findViewById(R.id.tx_tongban);
            tx_tongban_server = (TextView) mMenuView.findViewById(R.id.tx_tongban_server);
            tx_zhesuan_cash = (TextView) mMenuView.findViewById(R.id.tx_zhesuan_cash);
            tx_server_cash = (TextView) mMenuView.findViewById(R.id.tx_server_cash);
            DecimalFormat df = new DecimalFormat("#.00");
            // Shows the entry times 100: an entry of 300 shows "30000.00".
            tx_tongban.setText(String.valueOf(df.format(Float.valueOf(ed_hint.getText().toString()) * 100)));
            // Fee tiers on X, the entry times 100: below 49990 it is 30%, from 49990 up to below
            // 100000 it is 20% (the first branch already takes everything below 49990), and 10%
            // from 100000 up. For entry 300, X is 30000 and the fee 9000, so the views show
            // "9000.00", cash "210.00" and fee cash "90.00".
            if (Float.valueOf(ed_hint.getText().toString()) * 100 < 49990) {
                fee_tongban = String.valueOf(Float.valueOf(ed_hint.getText().toString()) * 100 * 0.3);
            } else if (Float.valueOf(ed_hint.getText().toString()) * 100 < 100000 & Float.valueOf(ed_hint.getText().toString()) * 100 > 49980) {
                fee_tongban = String.valueOf(Float.valueOf(ed_hint.getText().toString()) * 100 * 0.2);
            } else {
                fee_tongban = String.valueOf(Float.valueOf(ed_hint.getText().toString()) * 100 * 0.1);
            }
            tx_tongban_server.setText(String.valueOf(df.format(Float.valueOf(fee_tongban))));
            tx_zhesuan_cash.setText(String.valueOf(df.format((Float.valueOf(ed_hint.getText().toString()) * 100 - Float.valueOf(fee_tongban)) * 0.01)));
            tx_server_cash.setText(String.valueOf(df.format(Float.valueOf(fee_tongban) * 0.01)));


            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体的背景
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 0xb0000000 is ARGB black at alpha 0xb0, giving a dimmed translucent backdrop.
            this.setBackgroundDrawable(dw);
            // A release above the top of pop_layout dismisses the window; returning true consumes
            // every touch on the root view.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.pop_layout)
                            .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            tx_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Here the password flag is read as an int with default -2; 1 opens
                    // WriteJiaoyiPwActivity with tongban_nums as the entry times 100 in plain
                    // float text, so 5 gives "500.0".
                    if (SharedPreferences.getInstance().getInt("is_payment_pw", -2) == 1) {
                        Intent it = new Intent(TongBanTixianActivity.this, WriteJiaoyiPwActivity.class);
                        it.putExtra("tongban_nums", String.valueOf(Float.valueOf(ed_hint.getText().toString()) * 100));
                        it.putExtra("flag", "2");
                        startActivity(it);
                    } else {
                        Intent it = new Intent(TongBanTixianActivity.this, VipPopuActivity.class);
                        it.putExtra("title", "当前未设置交易密码，请设置交易密码");
                        it.putExtra("flag", "2");
                        startActivity(it);
                    }
                }
            });
        }

    }

    public class MethodCallBack<T> extends DialogCallback<T> {
        public MethodCallBack(Activity activity, Class<T> cls) {
            super(activity, cls, "正在加载....");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // tongBean is null when the body was empty or unparsable, and is_encrypt may be
            // absent; both cases end with the "加载失败" toast and no field changes.
            if (tongBean == null || tongBean.getBoolean("is_encrypt") == null) {
                Toast.makeText(TongBanTixianActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean is_encrypt = tongBean.getBoolean("is_encrypt");
            // An encrypted envelope is left alone: no fields change and no message appears.
            if (!is_encrypt) {
                try {
                    JSONObject js = JSON.parseObject(tongBean.getString("body"));
                    boolean is_success = js.getBoolean("success");
                    if (!is_success) {
                        // Code "05" calls TuiChuUtils.sendTuchu; other failures show the server's
                        // msg.
                        if (js.getString("error_code").equals("05")) {
                            new TuiChuUtils(TongBanTixianActivity.this).sendTuchu();
                        } else {
                            Toast.makeText(TongBanTixianActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject desc = JSON.parseObject(js.getString("data"));
                        all_tongban = desc.getString("draw");
                        // Integer division floors to whole hundreds for display only: draw 550
                        // shows 500, while Curent_tongban below keeps 550 as the upper bound.
                        tx_zuiduo.setText(desc.getInteger("draw") / 100 * 100 + "");
                        tx_zhanghu.setText(desc.getString("tongban"));
                        Curent_tongban = Float.valueOf(desc.getString("draw"));
                        // A missing or non-numeric nil_norm_tongban throws here, after the views
                        // and Curent_tongban are already set.
                        zuidi_tongban = Float.valueOf(desc.getString("nil_norm_tongban"));
                        // Keeps the minimum apart, so all_tongban still holds "draw".
                        zuidi_tishi = desc.getString("nil_norm_tongban");
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, leaving whatever fields were already assigned.
                    e.printStackTrace();
                    Toast.makeText(TongBanTixianActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String string = response.body().string();
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    tongBean = JSON.parseObject(string);
                }
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
