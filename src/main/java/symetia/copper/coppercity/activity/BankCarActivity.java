/*
 * Screen where the user gets a bank card number, either typed in or filled in by
 * BankCardScanActivity, and then looks up the bank name for it. initView loads two saved toggles
 * (debug and all-card display) through SharedUtil and labels their buttons; the toggle buttons
 * flip and save them, and the scan request carries both as extras. The scan result arrives in
 * onActivityResult and goes into the number field. Tapping next sends the number to the bank-name
 * endpoint, and the callback first stores the raw reply in the shared BankBeam field, then reads
 * it in onResponse and, on success, opens WriteCardActivity with the number and bank name.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.megvii.bankcard.BankCardRecognition;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activitymanager.LittleActivityManage;
import symetia.copper.coppercity.bankcard.Util;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class BankCarActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Preference keys for the two toggles, used both when reading in init and when saving in
     * onClick, so the two places must use the same strings.
     */
    private static final String KEY_ISDEBUGE = "KEY_ISDEBUGE";
    private static final String KEY_ISALLCARD = "KEY_ISALLCARD";
    /**
     * Request code checked in onActivityResult to recognise replies from BankCardScanActivity.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    private Button debugeBtn, allCardBtn,sureBtn,againWarrantyBtn;
    private TextView versionText, tx_real_name,tx_next;
    private ProgressBar WarrantyBar;
    private LinearLayout btnLinear, barLinear;
    private TextView WarrantyText, confidenceText;
    private EditText cardNum;
    private ImageView cardImage,img_know;
    private boolean isDebuge;
    private boolean isAllCard;
    private SharedUtil mSharedUtil;
    private String uuid;

    /**
     * A what of 1 shows the button row again and hides the progress row. A what of 2 shows the
     * retry button, clears the progress text and hides the bar. Any other value is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btnLinear.setVisibility(View.VISIBLE);
                barLinear.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                againWarrantyBtn.setVisibility(View.VISIBLE);
                WarrantyText.setText("");
                WarrantyBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_load_bank);
        // init must run before isDebuge and isAllCard, because those two set text on buttons that
        // init looks up and read flags that init loads.
        LittleActivityManage.add(this);
        init();
        isDebuge();
        isAllCard();
    }

    @Override
    void initData() {

    }

    private void init(){
        BaseTitleother.setTitle(this,true,"填写银行卡信息","");
        mSharedUtil = new SharedUtil(this);
        // The flags are loaded before any label is set, so isDebuge and isAllCard show the saved
        // state from the start.
        isDebuge = mSharedUtil.getBooleanValueByKey(KEY_ISDEBUGE);
        isAllCard = mSharedUtil.getBooleanValueByKey(KEY_ISALLCARD);
        Log.w("ceshi", "isAllCard1111111===" + isAllCard);
        uuid = Util.getUUIDString(BankCarActivity.this);

        debugeBtn = (Button) findViewById(R.id.loading_layout_debugeBtn);
        debugeBtn.setOnClickListener(BankCarActivity.this);
        allCardBtn = (Button) findViewById(R.id.loading_layout_isAllCardBtn);
        allCardBtn.setOnClickListener(BankCarActivity.this);
        tx_next = (TextView)findViewById(R.id.tx_next);
        tx_next.setOnClickListener(this);
        img_know = (ImageView)findViewById(R.id.img_know);
        img_know.setOnClickListener(this);

        btnLinear = (LinearLayout) findViewById(R.id.loading_layout_btnLinear);
        barLinear = (LinearLayout) findViewById(R.id.loading_layout_barLinear);

        WarrantyText = (TextView) findViewById(R.id.loading_layout_WarrantyText);
        cardImage = (ImageView) findViewById(R.id.load_cardImage);
        cardNum = (EditText) findViewById(R.id.load_cardNumtext);
        // Phone input type brings up a digit keypad for typing the card number by hand.
        cardNum.setInputType(InputType.TYPE_CLASS_PHONE);
        confidenceText = (TextView) findViewById(R.id.load_confidencetext);
        versionText = (TextView) findViewById(R.id.loading_layout_versionText);
        versionText.setText("版本号：" + BankCardRecognition.getVersion()); //sdk 版本号
        WarrantyBar = (ProgressBar) findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = (Button) findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(BankCarActivity.this);
        sureBtn = (Button) findViewById(R.id.loading_layout_cameraBtn);
        sureBtn.setOnClickListener(BankCarActivity.this);

        tx_real_name = (TextView)findViewById(R.id.tx_real_name);
        Log.i("frfrgt",""+ SharedPreferences.getInstance().getString("realname",""));
        // Shows the stored real name, or an empty string when none is stored.
        tx_real_name.setText(SharedPreferences.getInstance().getString("realname",""));




        findViewById(R.id.loading_back).setOnClickListener(BankCarActivity.this);
        findViewById(R.id.loading_front).setOnClickListener(BankCarActivity.this);

        // The title bar back control and onBackPressed both open AddCarActivity with the same
        // slide animation and finish this screen.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_back = new Intent(BankCarActivity.this,AddCarActivity.class);
                BankCarActivity.this.startActivity(intent_back);
                BankCarActivity.this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                BankCarActivity.this.finish();
            }
        });
    }

    /**
     * Labels the debug toggle to match the flag. It runs at startup and after each toggle.
     */
    private void isDebuge() {
        if(isDebuge){
            debugeBtn.setText("debug");
        }else{
            debugeBtn.setText("release");
        }

    }

    /**
     * Labels the display-mode toggle to match isAllCard, at startup and after each toggle.
     */
    private void isAllCard() {
        Log.w("ceshi", "isAllCard===" + isAllCard);
        if(isAllCard){
            allCardBtn.setText("全卡显示");
        }else{
            allCardBtn.setText("数字显示");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each toggle flips its flag, saves it and then refreshes its label, so the next scan
            // request carries the new value.
            case R.id.loading_layout_debugeBtn:
                isDebuge = !isDebuge;
                mSharedUtil.saveBooleanValue(KEY_ISDEBUGE, isDebuge);
                isDebuge();
                break;
            case R.id.loading_layout_isAllCardBtn:
                isAllCard = !isAllCard;
                mSharedUtil.saveBooleanValue(KEY_ISALLCARD, isAllCard);
                isAllCard();
                break;
            // Passes both flags to the scanner and waits for a reply under INTO_IDCARDSCAN_PAGE.
            case R.id.loading_layout_cameraBtn: //识别按钮
                Intent intent = new Intent(BankCarActivity.this, BankCardScanActivity.class);
                intent.putExtra("key_isdebuge", isDebuge);
                intent.putExtra("key_isallcard", isAllCard);
                startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
                break;
            case R.id.tx_next:
                // An empty field only shows a toast and sends nothing. Input made only of spaces
                // is not empty, so it is sent.
                if(cardNum.getText().toString().isEmpty()){
                    Toast.makeText(BankCarActivity.this,"请填写卡号",Toast.LENGTH_SHORT).show();
                }else{
                    getBankName(cardNum.getText().toString());
                }
                break;
            case R.id.img_know:  //点击小问题
                Intent intent2 = new Intent(BankCarActivity.this,BankPopuActivity.class);
                BankCarActivity.this.startActivity(intent2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the scanner is used. A cancelled scan leaves the field as it
        // was.
        if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == RESULT_OK) {
            data.getStringExtra("filePath");
            String bankNum = data.getStringExtra("bankNum");
            String confidence = data.getStringExtra("confidence");
            // Shows the number field in place of the card image. The confidence text is visible
            // only in debug mode, and otherwise uses INVISIBLE so it keeps its space in the
            // layout.
            cardNum.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.GONE);
            if(isDebuge){
                confidenceText.setVisibility(View.VISIBLE);
            }else{
                confidenceText.setVisibility(View.INVISIBLE);
            }
            cardNum.setText(bankNum);
            confidenceText.setText("confidence: " + confidence);

            Log.i("dsefrgt",""+confidence);
        }
    }

    //根据卡号获取银行卡信息
    private void getBankName(String card_number){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        // Clears the shared reply before each request. An empty or unparsable answer then leaves
        // null, and onResponse stops instead of acting on an earlier reply.
        BankBeam = null;
        try {
            paramsContent.put("card_number",card_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent,"https://www.app-api.example/api/setting/get_bankname",true,
                new getCardMethodCallBack<RequestInfo>(RequestInfo.class),BankCarActivity.this);
    }
    /**
     * 回调
     */
    com.alibaba.fastjson.JSONObject BankBeam;
    /**
     * Callback that keeps the raw reply in BankBeam and acts on it in onResponse. It depends on
     * parseNetworkResponse running before onResponse for the same reply.
     */
    public class getCardMethodCallBack<T> extends JsonCallback<T> {
        public getCardMethodCallBack(Class<T> clazz) {
            super(clazz);
        }


        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String responseData = response.body().string();
                // An empty body returns before BankBeam is assigned, so BankBeam stays null, as
                // getBankName cleared it.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                // Parse errors are swallowed below and also leave BankBeam null.
                BankBeam = JSON.parseObject(responseData);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {
            // success and result are not consulted. A null BankBeam, from an empty or unparsable
            // body, ends the handling without any message.
            if (BankBeam == null) {
                return;
            }
            // Only replies whose is_encrypt is false are handled; when it is true nothing happens.
            // Each level is a JSON string parsed again. For example, a body of {success:true,
            // data:{bankname:X}} opens WriteCardActivity with bankname X.
            boolean is_ctypt = BankBeam.getBoolean("is_encrypt");
            if(!is_ctypt){
                try {
                    String is_bike =BankBeam.getString("body");
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(is_bike);
                    boolean is_success = jsonObject.getBoolean("success");
                    if(!is_success){
                        String error_code = jsonObject.getString("error_code");
                        // Error code "05" calls TuiChuUtils.sendTuchu and shows no toast. Any
                        // other failure shows msg in a toast. In both cases the flow stops here.
                        if(error_code.equals("05")){
                                new TuiChuUtils(BankCarActivity.this).sendTuchu();
                        }else{
                            Toast.makeText(BankCarActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    jsonObject = JSON.parseObject(jsonObject.getString("data"));
                    Intent intent = new Intent(BankCarActivity.this,WriteCardActivity.class);
                    // The number is read again from the field when the reply arrives, so an edit
                    // made while the request was pending is the value passed on.
                    intent.putExtra("card_num",cardNum.getText().toString());
                    intent.putExtra("bankname",jsonObject.getString("bankname"));
                    BankCarActivity.this.startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(BankCarActivity.this,"获取银行信息失败",Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * super.onBackPressed runs first. Then AddCarActivity is opened and this screen is finished,
     * the same as with the title bar back control.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent_back = new Intent(BankCarActivity.this,AddCarActivity.class);
        startActivity(intent_back);
        BankCarActivity.this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
        BankCarActivity.this.finish();

    }
}
