/*
 * Checks a bank card number with the server before identity verification continues. The user's
 * stored real name is shown, the entered number must be non-empty, and it is sent to the
 * card-check endpoint. The response body is kept in yanzhenBean by parseNetworkResponse and then
 * read by onResponse. A successful check opens YanZhenActivity and records shibie_flag "1"; a
 * failed one shows the server message and a full-screen popup.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 验证银行卡
 */

public class YanZhenBankCardActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_know;
    private EditText ed_card_num;
    private TextView tx_next, tx_real_name;
    /**
     * Parsed response body shared by MethodCallBack.parseNetworkResponse and onResponse; reset to
     * null at the start of each parse.
     */
    JSONObject yanzhenBean;
    /**
     * Rebuilt on every failed check rather than reused.
     */
    SelectPicPopupWindow selectPicPopupWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.yanzhen_bankcard);
        LittleActivityManage.add(YanZhenBankCardActivity.this);
        BaseTitleother.setTitle(YanZhenBankCardActivity.this,true,"银行卡验证","");
    }

    @Override
    void initData() {
        img_know= (ImageView) findViewById(R.id.img_know);
        ed_card_num= (EditText) findViewById(R.id.ed_card_num);
        tx_next= (TextView) findViewById(R.id.tx_next);
        tx_real_name= (TextView) findViewById(R.id.tx_real_name);
        // Shows the stored "realname" value, or nothing if it was never saved.
        tx_real_name.setText(SharedPreferences.getInstance().getString("realname",""));
        img_know.setOnClickListener(this);
        tx_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_know:
                Intent intent2 = new Intent(
                        YanZhenBankCardActivity.this,
                        BankPopuActivity.class);
                startActivity(intent2);
                break;

            case R.id.tx_next:
                // Only an empty field is rejected; the number's format is not checked here.
                if(ed_card_num.getText().toString().isEmpty()){
                    Toast.makeText(this,"请填写银行卡号",Toast.LENGTH_SHORT).show();
                }else{
                    yanzhengBankCard(ed_card_num.getText().toString());
                }

                break;


        }
    }

    /**
     * Wraps the card number in a JSON object and posts it; MethodCallBack handles the reply.
     */
    private void yanzhengBankCard(String card_number) {
        org.json.JSONObject paramsContent =new org.json.JSONObject();

        try {
            paramsContent.put("card_number", card_number);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        LazyRequest.requestukAes(paramsContent,
                "https://www.service.example/api/mobile/checkbankcard", true,
                new MethodCallBack<RequestInfo>(RequestInfo.class), YanZhenBankCardActivity.this);

    }

    //弹出框
    class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private TextView tx_chong;

        /**
         * Full-screen, focusable overlay built from bank_popu; tapping tx_chong dismisses it. The
         * background 0xb0000000 is black with alpha 0xb0 (176 of 255), so the screen behind is
         * dimmed rather than hidden.
         */
        public SelectPicPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.bank_popu, null);
            tx_chong = (TextView) mMenuView.findViewById(R.id.tx_chong);

            tx_chong.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dismiss();
                }
            });

            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);

            this.setAnimationStyle(R.style.take_photo_anim);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);

        }
    }

    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Boolean.FALSE.equals passes only for an explicit false. A null bean, or a missing or
            // null is_encrypt value, skips handling instead of failing.
            if (yanzhenBean != null && Boolean.FALSE.equals(yanzhenBean.getBoolean("is_encrypt"))) {

                // 正常回调
                try {
                    JSONObject jsonObject = JSON.parseObject(yanzhenBean.getString("body"));
                    if (jsonObject.getBoolean("success")) {
                        Intent intent = new Intent(
                                YanZhenBankCardActivity.this,
                                YanZhenActivity.class);
                        // The same flag goes both into the intent and into SharedPreferences, so
                        // it is also available beyond the started screen.
                        intent.putExtra("shibie_flag", "1");
                        SharedPreferences.getInstance().putString("shibie_flag", "1");
                        startActivity(intent);

                    } else {
                        Toast.makeText(YanZhenBankCardActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();


                        // Shown centred over the base_yanzheng view after the server's message
                        // toast.
                        selectPicPopupWindow = new SelectPicPopupWindow(YanZhenBankCardActivity.this);

                        selectPicPopupWindow.showAtLocation((View) findViewById(R.id.base_yanzheng),
                                Gravity.CENTER, 0, 0);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            // Cleared first so that a failed or empty read leaves null; onResponse then ignores
            // the reply instead of acting on an earlier one.
            yanzhenBean = null;
            try {
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }

                yanzhenBean = JSON.parseObject(body);

            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
