/*
 * A bank card details form. It receives a card number from the previous screen, lets the user
 * enter the bank and the branch, and requires an agreement checkbox to be ticked before
 * submitting. onClick validates the fields in a fixed order, and only then does YanzheCard post
 * card_number, bank_name and bank_name_info to the setting/add endpoint. The inner callback stores
 * the parsed reply in cardBean from parseNetworkResponse, and onResponse reads cardBean to open
 * CardFinishActivity on success or to report the error. The activity also registers itself with
 * LittleActivityManage when its view is created.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 *填写银行卡信息
 */
public class WriteCardActivity extends BaseActivity implements View.OnClickListener{

    private TextView tx_next,tx_xieyi;
    private ImageView img_read;
    private RelativeLayout rela_check;
    private EditText ed_card,editText;
    /**
     * Counts taps on the agreement row. Only its parity matters for the checkbox state.
     */
    private int time = 0;
    /**
     * Mirrors the checkbox. tx_next will not submit while this is false.
     */
    private boolean is_select = false;
    /**
     * Card number taken from the "card_num" extra. It is not shown in any view and is only sent
     * with the request.
     */
    private String card_num;

    @Override
    protected void initView() {
        setContentView(R.layout.layout_write_card);
//        添加到管理类
        LittleActivityManage.add(this);
        BaseTitleother.setTitle(this,true,"填写银行卡信息","");
    }

    @Override
    void initData() {
        card_num = getIntent().getStringExtra("card_num");
        tx_next = (TextView)findViewById(R.id.tx_next);
        tx_next.setOnClickListener(this);

        rela_check = (RelativeLayout)findViewById(R.id.rela_check);
        rela_check.setOnClickListener(this);

        img_read = (ImageView)findViewById(R.id.img_read);
        ed_card = (EditText)findViewById(R.id.ed_card);

        tx_xieyi = (TextView)findViewById(R.id.tx_xieyi);
        tx_xieyi.setOnClickListener(this);
        // The "bankname" extra prefills the bank field. The selection is then moved to the end of
        // that text, so typing appends rather than inserts at the start.
        ed_card.setText(getIntent().getStringExtra("bankname"));
        Editable text = ed_card.getText();
        Selection.setSelection(text, ed_card.getText().toString().length());
        editText = (EditText)findViewById(R.id.editText);

        Log.i("sdfrfsdsd",""+card_num);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rela_check:
                time++;
                // Odd counts mean checked. For example, taps 1, 2 and 3 give checked, unchecked
                // and checked, with the icon and is_select changing together.
                if (time%2 == 1){
                    img_read.setBackgroundResource(R.mipmap.car_check);
                    is_select =true;
                }else {
                    img_read.setBackgroundResource(R.mipmap.check_nomal);
                    is_select =false;
                }
                break;
            case R.id.tx_next:
                // The checks run in order: bank field, then branch field, then agreement. Only the
                // first failing check is toasted on each tap, and the request is sent only when
                // all three pass.
                if (ed_card.getText().toString().isEmpty()){
                    Toast.makeText(this,"请填银行",Toast.LENGTH_SHORT).show();
                }else if (editText.getText().toString().isEmpty()){
                    Toast.makeText(this,"请填写开户行",Toast.LENGTH_SHORT).show();
                }else if (is_select == false){
                    Toast.makeText(this,"请阅读协议",Toast.LENGTH_SHORT).show();
                }else {
                    // The card number comes from the intent, the bank name from ed_card and the
                    // branch from editText.
                    YanzheCard(card_num,ed_card.getText().toString(),editText.getText().toString());
                }
                break;
            case R.id.tx_xieyi:
                // Opens the agreement screen for reading. This does not change is_select, so the
                // box still has to be ticked by hand.
                Intent intent = new Intent(WriteCardActivity.this,UserXieActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void YanzheCard(String card_number,String bank_name,String bank_name_info){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("card_number",card_number);
            paramsContent.put("bank_name",bank_name);
            paramsContent.put("bank_name_info",bank_name_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/setting/add", true, new getMethodCallBack<RequestInfo>(this,RequestInfo.class),this);
    }
    /**
     * Envelope of the add-card reply, holding is_encrypt and a body string. It is written in
     * parseNetworkResponse and read in onResponse.
     */
    private JSONObject cardBean;
    public class getMethodCallBack<T> extends DialogCallback<T> {

        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Replies with is_encrypt true are ignored. Otherwise the body string is parsed again
            // to read success, error_code and msg.
            if (!cardBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject cardJson = JSON.parseObject(cardBean.getString("body"));
                    if (cardJson.getBoolean("success")){
                        // On success CardFinishActivity is started. This form is not finished
                        // here, so it stays beneath it.
                        Intent intent = new Intent(WriteCardActivity.this,CardFinishActivity.class);
                        startActivity(intent);
                    }else {
                        // Error code "05" is handed to TuiChuUtils.sendTuchu. Any other error
                        // shows the server's msg in a toast.
                        if (cardJson.getString("error_code").equals("05")){
                            new TuiChuUtils(WriteCardActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(WriteCardActivity.this, cardJson.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String data=response.body().string();
                // An empty body returns null and leaves cardBean as it was. A parse exception is
                // swallowed with the same result.
                if (TextUtils.isEmpty(data))
                    return null;
                cardBean=JSON.parseObject(data);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

}
