/*
 * Lets the user write a request to join the city whose chengchi_id came in the launching Intent,
 * and submit it from the title bar's right-hand button. The text box strips spaces as they are
 * typed and shows a length counter. Submitting posts the id and text. The callback reads the
 * envelope that parseNetworkResponse stored in addBean: on success it shows a toast and finishes
 * the screen; on failure it shows the server message or opens ApplyPopuActivity.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 申请加入
 */
public class ApplyActivity extends BaseActivity {
    private JSONObject addBean;
    private EditText ed_yijian;
    private TextView number;
    @Override
    protected void initView() {
        setContentView(R.layout.apply_city);
        BaseTitleother.setTitle(this,true,"申请加入","提交");
        // other_title is reached through the class, after setTitle above has run. An empty text
        // only shows a toast; if the extra is missing, -1 is sent as the id.
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ed_yijian.getText().toString().isEmpty()){
                    Toast.makeText(ApplyActivity.this,"请填写申请内容",Toast.LENGTH_SHORT).show();
                }else{
                    addCity(getIntent().getIntExtra("chengchi_id",-1),ed_yijian.getText().toString());
                }
            }
        });
    }

    @Override
    void initData() {
        ed_yijian=(EditText)findViewById(R.id.ed_yijian);
        number=(TextView)findViewById(R.id.number);
        ed_yijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Rejoins the pieces around each space, e.g. "ab c" becomes "abc". The setText
                // call fires this listener again, but the new text has no spaces, so it does not
                // loop. The cursor goes back to where the edit began.
                if(charSequence.toString().contains(" ")){
                    String[] str = charSequence.toString().split(" ");
                    String str1 = "";//空格过滤后的字符串
                    for (int j = 0; j < str.length; j++) {
                        str1 += str[j];
                    }
                    ed_yijian.setText(str1);
                    ed_yijian.setSelection(start);
                }
                String comment = ed_yijian.getText().toString();
                // The counter shows the current length over 99; nothing in this listener blocks
                // longer text.
                number.setText(comment.length()+"/99");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /*
    添加城市申请
     */
    private void addCity(int chengchi_id,String remark){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("chengchi_id",chengchi_id);
            paramsContent.put("remark",remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-host.example/api/chengchi/join",false,
                new addMethodCallBack<>(RequestInfo.class),this);
    }
    /**
     * Handles the join reply; addBean must be set by parseNetworkResponse before onResponse reads
     * it.
     */
    public class addMethodCallBack<T> extends JsonCallback<T> {

        public addMethodCallBack(Class<T> type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request,
                               @Nullable Response response) {
            // A null addBean or a missing flag yields null, and the reply is then skipped like an
            // encrypted one.
            Boolean is_encrypt = addBean == null ? null : addBean.getBoolean("is_encrypt");
            if (Boolean.FALSE.equals(is_encrypt)) {
                try {
                    JSONObject jsonObject=JSON.parseObject(addBean.getString("body"));
                    boolean success = jsonObject.getBoolean("success");
                    if (success==false) {
                        // Error code "05" both calls sendTuchu() and opens ApplyPopuActivity; any
                        // other code only shows the server message.
                        if(jsonObject.getString("error_code").equals("05")){
                            new TuiChuUtils(ApplyActivity.this).sendTuchu();
                        }
                        if(jsonObject.getString("error_code").equals("05")){
                            Intent intent=new Intent(ApplyActivity.this,ApplyPopuActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(ApplyActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ApplyActivity.this,"提交申请成功，请等待城主审核！",Toast.LENGTH_SHORT).show();
                        // Closing the screen ends the flow after a successful submit.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String jsonData = response.body().string();
                if (!TextUtils.isEmpty(jsonData)) {
                    addBean = JSON.parseObject(jsonData);
                } else {
                    return null;
                }
            } catch (Exception e) {
                // addBean is reset on a read or parse error, so onResponse finds null and does
                // nothing.
                addBean = null;
                e.printStackTrace();
            }
            return super.parseNetworkResponse(response);
        }
    }
}
