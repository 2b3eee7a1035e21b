/*
 * Edits the city's intro text and saves it to the server. The save button trims the text into
 * jianjie and calls updateJianjie, which sends the stored city id and the text. MethodCallBack
 * keeps the raw reply in updateBean while parsing. When the inner body reports success, it
 * broadcasts the saved text, shows a toast and closes the screen.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Edits the city intro handed in "info". A saved intro is broadcast as "action.change.jianjie" with
 * the extra "jianjie", which CityJianjieActivity shows.
 */
public class ChangeCityJianjieActivity extends BaseActivity {
    private EditText ed_jianjie;
    /**
     * Holds the text that was last submitted; the broadcast sends this value rather than the
     * field's current contents, which may change while the request runs.
     */
    private String jianjie;
    private JSONObject updateBean;

    @Override
    protected void initView() {
        setContentView(R.layout.change_city_jianjie);
        BaseTitleother.setTitle(this, true, "城池简介", "保存");
    }

    @Override
    void initData() {
        ed_jianjie = (EditText) findViewById(R.id.ed_jianjie);
        String info = getIntent().getStringExtra("info");
        // Moves the cursor to the end, so editing continues after the existing intro.
        if (info != null) {
            ed_jianjie.setText(info);
            ed_jianjie.setSelection(ed_jianjie.length());
        }
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jianjie = ed_jianjie.getText().toString().trim();
                // The text is trimmed first, so an intro made only of spaces is rejected with a
                // toast.
                if (jianjie.isEmpty()) {
                    Toast.makeText(ChangeCityJianjieActivity.this, "请输入城池简介", Toast.LENGTH_SHORT).show();
                } else {
                    updateJianjie(jianjie);
                }
            }
        });
    }

    private void updateJianjie(String info) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            // Uses the same update endpoint as ChangeCityInfo, but sends only id and info, so no
            // name or avatar goes with this request.
            paramsContent.put("id", SharedPreferences.getInstance().getString("chengchi_id", ""));
            paramsContent.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.cityapp.example/api/chengchi/update_chengchi", false,
                new MethodCallBack<>(this, RequestInfo.class), this);
    }

    public class MethodCallBack<T> extends DialogCallback<T> {

        public MethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在提交...");
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // When no reply was parsed, or the reply is marked encrypted, the callback stops here
            // without any message.
            if (updateBean == null || updateBean.getBoolean("is_encrypt")) {
                return;
            }
            try {
                JSONObject jsonObject = JSON.parseObject(updateBean.getString("body"));
                if (jsonObject.getBoolean("success")) {
                    Intent intent = new Intent("action.change.jianjie");
                    intent.putExtra("jianjie", jianjie);
                    sendBroadcast(intent);
                    Toast.makeText(ChangeCityJianjieActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("05".equals(jsonObject.getString("error_code"))) {
                    new TuiChuUtils(ChangeCityJianjieActivity.this).sendTuchu();
                } else {
                    Toast.makeText(ChangeCityJianjieActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                // Stores the whole body in updateBean for onResponse; an empty body returns null
                // and keeps any earlier reply.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
                updateBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }
    }
}
