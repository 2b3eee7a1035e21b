/*
 * Lets the user write a new notice or edit one, with title and content fields. initData pre-fills
 * both fields from intent extras and enables the submit button only while there is text.
 * getCityGongao posts title, content and id through LazyRequest.requestukAes. It uses the create
 * endpoint when the "flag" extra is "1" and the update endpoint otherwise. The callback's
 * parseNetworkResponse caches the raw reply in gonggaoBean, which onResponse then reads, so the
 * two must run in that order. On a plain reply with success true, the screen toasts, broadcasts
 * "action.fabu" and closes.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class FabuGongaoActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_title;
    private EditText ed_content;
    private ImageView img_del;
    private TextView tx_creat_finish;
    /**
     * Last raw reply, written by parseNetworkResponse and read by onResponse. It is null until the
     * first reply parses.
     */
    private com.alibaba.fastjson.JSONObject gonggaoBean;

    @Override
    protected void initView() {
        setContentView(R.layout.fabu_gonggao);

        BaseTitleother.setTitle(this, true, "发布公告", "");
    }

    @Override
    void initData() {
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_content = (EditText) findViewById(R.id.ed_content);
        img_del = (ImageView) findViewById(R.id.img_del);
        tx_creat_finish = (TextView) findViewById(R.id.tx_creat_finish);

        img_del.setOnClickListener(this);
        tx_creat_finish.setOnClickListener(this);
        // Starts disabled; the check below sets the real initial state from the extras.
        tx_creat_finish.setEnabled(false);
        //判断是否是编辑
        if (!(getIntent().getStringExtra("title").isEmpty())) {

            ed_title.setText(getIntent().getStringExtra("title"));
            // Puts the cursor after the pre-filled text.
            ed_title.setSelection(ed_title.getText().toString().length());
        }
        if (!getIntent().getStringExtra("content").isEmpty()) {
            ed_content.setText(getIntent().getStringExtra("content"));
            ed_content.setSelection(ed_content.getText().toString().length());
        }
        // The button starts enabled if either extra is non-empty. For example, title "A" with
        // empty content gives an enabled button.
        if (getIntent().getStringExtra("title").isEmpty() & getIntent().getStringExtra("content").isEmpty()) {
            tx_creat_finish.setBackgroundResource(R.drawable.border_moren);
            tx_creat_finish.setEnabled(false);
        } else {
            tx_creat_finish.setBackgroundResource(R.drawable.border);
            tx_creat_finish.setEnabled(true);
        }
        ed_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The state follows the content field's length only. For example, editing the title
            // while content is empty leaves the button grey and disabled.
            @Override
            public void afterTextChanged(Editable s) {
                if (ed_content.getText().length() > 0) {
                    tx_creat_finish.setBackgroundResource(R.drawable.border);
                    tx_creat_finish.setEnabled(true);
                } else {
                    tx_creat_finish.setBackgroundResource(R.drawable.border_moren);
                    tx_creat_finish.setEnabled(false);
                }
            }
        });

        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any content character enables the button with the border background. Clearing
                // the content switches it back to border_moren and disables it.
                if (ed_content.getText().length() > 0) {
                    tx_creat_finish.setBackgroundResource(R.drawable.border);
                    tx_creat_finish.setEnabled(true);
                } else {
                    tx_creat_finish.setBackgroundResource(R.drawable.border_moren);
                    tx_creat_finish.setEnabled(false);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_del:
                // Clears only the title; the content field and the button state are left as they
                // are.
                ed_title.setText(null);
                break;

            case R.id.tx_creat_finish:
                getCityGongao();
                break;
        }
    }

    private void getCityGongao() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("title", ed_title.getText().toString());
            paramsContent.put("content", ed_content.getText().toString());
            // For a new notice the id extra may be absent. Android's org.json drops a key whose
            // value is null.
            paramsContent.put("id", getIntent().getSerializableExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flag "1" means create; any other flag value means update. The same check later picks the
        // success toast text.
        if (getIntent().getStringExtra("flag").equals("1")) {
            LazyRequest.requestukAes(paramsContent, "https://www.app-service.example/api/chengchi/create_notice", false, new getDetailMethodCallBack<>(RequestInfo.class), this);
        }else {
            LazyRequest.requestukAes(paramsContent, "https://www.app-service.example/api/chengchi/update_notice", false, new getDetailMethodCallBack<>(RequestInfo.class), this);
        }
    }

    public class getDetailMethodCallBack<T> extends JsonCallback<T> {


        public getDetailMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {



            try {
                // If no reply was cached, gonggaoBean is null and the exception goes to the catch,
                // which shows the failure toast.
                boolean isEncrypt = gonggaoBean.getBoolean("is_encrypt");
                // When is_encrypt is true, nothing is shown and the screen stays open.
                if (!isEncrypt) {
                    // The real result is a JSON string stored under "body" inside the outer
                    // object, so it is parsed a second time.
                    JSONObject json1 = JSON.parseObject(gonggaoBean.getString("body"));
                    boolean success1 = json1.getBoolean("success");
                    if (!success1) {
                        Toast.makeText(FabuGongaoActivity.this, json1.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        if(getIntent().getStringExtra("flag").equals("1")){
                            Toast.makeText(FabuGongaoActivity.this, "创建成功!", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(FabuGongaoActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
                        }

                        // Announces the change as action "action.fabu" before closing, so any
                        // receiver registered for it can react.
                        Intent intent = new Intent();
                        intent.setAction("action.fabu");
                        sendBroadcast(intent);
                        finish();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(FabuGongaoActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * 重写此方法， 把解析封装在了里面
         *
         * @param response
         * @return
         */
        @Override
        public T parseNetworkResponse(Response response) {
            try {

                // Reads the raw body once and caches the parsed object for onResponse. An empty
                // body returns null without caching. A parse error is swallowed, so gonggaoBean
                // keeps its previous value.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                gonggaoBean = JSON.parseObject(result);
            } catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }
    }
}
