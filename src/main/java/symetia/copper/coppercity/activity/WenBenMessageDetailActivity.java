/*
 * Displays one text message passed in by the caller and marks it as read on the server. initData
 * fills the title, content and time views straight from intent extras. It then calls readMessage,
 * which posts the "id" extra to the message/read endpoint. The inner callback parses the raw reply
 * into readBean in parseNetworkResponse, and onResponse reads readBean to broadcast
 * "action.messageread" on success or to report the error.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
 * 文本消息详情页
 */
public class WenBenMessageDetailActivity extends BaseActivity {

    private TextView tx_title_message,tx_content,tx_time;

    /**
     * Outer envelope of the read reply, shared between the callback's parse and response steps. It
     * holds is_encrypt and a body string.
     */
    JSONObject readBean;
    @Override
    protected void initView() {
        setContentView(R.layout.wenben_message);
        BaseTitleother.setTitle(this,true,"消息详情","");
    }

    @Override
    void initData() {
        tx_title_message = (TextView)findViewById(R.id.tx_title_message);
        tx_content = (TextView)findViewById(R.id.tx_content);
        tx_time = (TextView)findViewById(R.id.tx_time);
        Log.i("frgthy",""+getIntent().getStringExtra("title"));
        tx_title_message.setText(getIntent().getStringExtra("title"));
        tx_content.setText(getIntent().getStringExtra("content"));
        tx_time.setText(getIntent().getStringExtra("time"));

        // If the "id" extra is missing, the id defaults to -1, and that value is still sent to the
        // server.
        readMessage(getIntent().getIntExtra("id",-1));
    }

    private void readMessage(int id){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.shop.example/api/message/read", false, new readMethodCallBack<RequestInfo>(RequestInfo.class),this);
    }
    /**
     * This callback is built from the result class alone, with no activity or loading text, unlike
     * the DialogCallback subclasses used elsewhere.
     */
    public class readMethodCallBack<T> extends JsonCallback<T> {

        public readMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Only unencrypted replies are handled. body is a JSON string, so it is parsed a
            // second time to read success, error_code and msg.
            if (!readBean.getBoolean("is_encrypt")) {
                try {
                    JSONObject zhuceJson = JSON.parseObject(readBean.getString("body"));
                    if (zhuceJson.getBoolean("success")) {
                        Intent intent = new Intent();
                        // The broadcast carries only the action and no extras, so receivers learn
                        // only that some message was read.
                        intent.setAction("action.messageread");
                        sendBroadcast(intent);
                    }else {
                        // Error code "05" goes to TuiChuUtils.sendTuchu. Other errors show the
                        // server's msg in a toast.
                        if (zhuceJson.getString("error_code").equals("05")){
                            new TuiChuUtils(WenBenMessageDetailActivity.this).sendTuchu();
                        }else {
                            Toast.makeText(WenBenMessageDetailActivity.this, zhuceJson.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // An empty body returns null before readBean is set. A parse exception is
                // swallowed and leaves readBean unchanged.
                if (TextUtils.isEmpty(data))
                    return null;
                readBean=JSON.parseObject(data);
            } catch (Exception e) {

            }
            return super.parseNetworkResponse(response);
        }
    }

}
