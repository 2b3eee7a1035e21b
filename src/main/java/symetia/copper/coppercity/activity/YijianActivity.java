/*
 * Collects feedback text and posts it to the feedback endpoint. initView sets the layout and makes
 * the title bar's right-hand action validate the input and call updateInfo. initData binds the
 * views and installs a watcher that strips spaces as the user types and refreshes the character
 * counter. The request callback works in two steps that share the jsonObjectBean field:
 * parseNetworkResponse stores the parsed raw reply there, and onResponse reads it back. On success
 * onResponse shows a toast and closes the screen; on error code "05" it hands over to TuiChuUtils;
 * on any other error it shows the server's msg.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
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
import symetia.copper.coppercity.http.callback.DialogCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.TuiChuUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 意见反馈Activity
 */
public class YijianActivity extends BaseActivity{
    private EditText ed_yijian;
    private TextView number;
    @Override
    protected void initView() {
        setContentView(R.layout.yijian);
        BaseTitleother.setTitle(this,true,"意见反馈","提交");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check uses the raw text, but the length rule trims first. So "   abcd
                // " is not empty, yet it is rejected because its trimmed length is 4.
                if (ed_yijian.getText().toString().isEmpty()) {
                    Toast.makeText(YijianActivity.this,"请输入您的意见",Toast.LENGTH_SHORT).show();
                }else if (ed_yijian.getText().toString().trim().length()<5) {
                    Toast.makeText(YijianActivity.this,"最少五个字",Toast.LENGTH_SHORT).show();
                }else {
                    updateInfo(ed_yijian.getText().toString());
                }
            }
        });
    }

    @Override
    void initData() {
       ed_yijian = (EditText)findViewById(R.id.ed_yijian);
        number = (TextView)findViewById(R.id.number);
        ed_yijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //去除空格
                if (s.toString().contains(" ")) {
                    // Splitting on one space and joining the pieces removes every space. For
                    // example, "a b  c" splits into "a", "b", "", "c" and joins to "abc".
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    // setText fires this watcher again, but the second pass finds no space and
                    // skips this block, so it recurses only once. The cursor then goes back to
                    // start, the offset where the edit began.
                    ed_yijian.setText(str1);
                    ed_yijian.setSelection(start);
                }
                String b = ed_yijian.getText().toString();
                // The counter shows the length after spaces are removed, against a fixed 99. For
                // example, "abc" shows "3/99".
                number.setText(b.length()+"/99");
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 这里的s即变化后的EditText的内容
            }
        });
    }
    /**
     * Written by the callback's parseNetworkResponse and read by its onResponse. It holds the
     * whole parsed reply, whose is_encrypt flag and body string decide what the screen shows.
     */
    JSONObject jsonObjectBean;
    private void updateInfo(String content){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("content",content);
        } catch (JSONException e) {
            // A failure here is only printed, and the request is still sent with whatever the
            // object holds.
            e.printStackTrace();
        }
        // Sends a one-field object {"content": ...} through LazyRequest.requestukAes. The reply
        // comes back through getMethodCallBack, bound to this activity.
        LazyRequest.requestukAes(paramsContent, "https://www.app-backend.example/api/index/feedback", false, new YijianActivity.getMethodCallBack<RequestInfo>(this, RequestInfo.class),this);
    }
    /**
     * Non-static inner class, so it can use the activity's jsonObjectBean, Toast context and
     * finish(). The parent DialogCallback receives the loading text.
     */
    public class getMethodCallBack<T> extends DialogCallback<T> {

        /**
         * 构造函数传入对应参数
         */
        public getMethodCallBack(Activity activity, Class<T> clazz) {
            super(activity, clazz, "正在加载...");
        }

        @Override
        public void onResponse(boolean isEncrypt, T data,
                               Request request, @Nullable Response response) {
            JSONObject body;
            // Nothing happens when no reply was parsed or when the reply is marked encrypted. The
            // body field is itself a JSON string, so it is parsed a second time.
            if (jsonObjectBean != null && !jsonObjectBean.getBoolean("is_encrypt")) { // 获取请求成功的数据
                try {
                    body = JSON.parseObject(jsonObjectBean.getString("body"));
                    if (body.getBoolean("success")) {
                        Toast.makeText(YijianActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Error code "05" goes to TuiChuUtils.sendTuchu. Any other failure shows
                        // the server's msg as a toast.
                        if (body.getString("error_code").equals("05")){
                            new TuiChuUtils(
                                    YijianActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(YijianActivity.this,body.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // A missing success or error_code key, or a body that is not JSON, ends up
                    // here and is only printed, so the user sees nothing.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {

                // An empty body returns null early and leaves jsonObjectBean holding any earlier
                // reply. Read or parse errors are swallowed, and every non-empty case still
                // returns the parent's typed parse of the response.
                String dataResponse = response.body().string();
                if (TextUtils.isEmpty(dataResponse)) {
                    return null;
                } else {
                    jsonObjectBean = JSON.parseObject(dataResponse);
                }
            } catch (Exception err) {

            }
            return super.parseNetworkResponse(response);
        }
    }
}
