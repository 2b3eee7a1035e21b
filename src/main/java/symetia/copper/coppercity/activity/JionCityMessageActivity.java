/*
 * Marks one message as read, using the id intent extra, and on success loads the list of join
 * applications and broadcasts "action.messageread". Calls are chained: readMessage sends the read
 * request, readMethodCallBack calls getList after a successful read, and MethodCallBack fills five
 * parallel lists and attaches a new adapter. Each callback stores its raw envelope in its own
 * field (readBean or listBean) in parseNetworkResponse and reads it back in onResponse. Only
 * envelopes with is_encrypt false are processed, and a false success flag shows the server's msg
 * as a toast.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CheckJionAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class JionCityMessageActivity extends BaseActivity {
    private ListView list;
    /**
     * The five lists are parallel: index n of each belongs to the same applicant, and they are
     * appended together in one loop.
     */
    private List<String> mHead;
    private List<String> mName;
    private List<String> mTime;
    private List<Integer> mId;
    private List<Integer> mStatue;
    /**
     * Replaced by a new adapter each time a list response arrives.
     */
    CheckJionAdapter adapter;

    private void data() {
        mHead = new ArrayList<>();
        mName = new ArrayList<>();
        mTime = new ArrayList<>();
        mId = new ArrayList<>();
        mStatue = new ArrayList<>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.jion_city_message);
        BaseTitleother.setTitle(this, true, "审核列表", "");
    }

    @Override
    void initData() {
        list = (ListView) findViewById(R.id.list);
        // The lists are created before any request, because the list callback appends to them.
        data();
        // A missing intent extra sends id -1 to the read endpoint.
        readMessage(getIntent().getIntExtra("id", -1));
    }

    /**
     * Nothing in this file changes these values, so the list request always asks for offset 0 and
     * limit 10.
     */
    int offset = 0;
    int limit = 10;

    private void getList(int offset, int limit) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();// 封装的json参数传递
        try {
            paramsContent.put("offset", offset);
            paramsContent.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is made only from the read callback, after the message has been marked read.
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/chengchi/applylist", false, new MethodCallBack<>(RequestInfo.class), this);

    }

    /**
     * Envelope of the latest list response, read by MethodCallBack.onResponse.
     */
    JSONObject listBean;

    public class MethodCallBack<T> extends JsonCallback<T> {


        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Boolean booleanYES = listBean.getBoolean("is_encrypt");
            if (!booleanYES) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(listBean.getString("body"));
                    Boolean booleanLogin = jsonObject.getBoolean("success");
                    if (!booleanLogin) {
                        Toast.makeText(JionCityMessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // data is a JSON array string. Each element supplies avatar, nickname,
                        // create_time_fmt, and the integer fields id and status.
                        JSONArray jsonArrayJoin = JSON.parseArray(jsonObject.getString("data"));
                        //共有多少个条目
                        for (int j = 0; j < jsonArrayJoin.size(); j++) {
                            com.alibaba.fastjson.JSONObject jointData = (com.alibaba.fastjson.JSONObject) jsonArrayJoin.get(j);

                            mHead.add(jointData.getString("avatar"));
                            mName.add(jointData.getString("nickname"));
                            mTime.add(jointData.getString("create_time_fmt"));
                            // getInteger returns an Integer, so a missing id or status is appended
                            // as null.
                            mId.add(jointData.getInteger("id"));
                            mStatue.add(jointData.getInteger("status"));
                        }

                        // The activity is passed twice, once as the context and once as a second
                        // argument, together with the five filled lists.
                        adapter = new CheckJionAdapter(JionCityMessageActivity.this, JionCityMessageActivity.this, mHead, mName, mTime, mId, mStatue);
                        list.setAdapter(adapter);

                    }
                } catch (Exception e) {
                    // A parse error is printed, and the list keeps whatever adapter it had before.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                listBean = JSON.parseObject(result);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


    }

    /**
     * Sends only the message id; the list request follows from the callback.
     */
    private void readMessage(int id) {
        org.json.JSONObject paramsContent = new org.json.JSONObject();// 封装的json参数传递
        try {
            paramsContent.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/message/read", false, new readMethodCallBack<>(RequestInfo.class), this);

    }

    /**
     * Envelope of the read response, kept separate from listBean because the two requests complete
     * independently.
     */
    JSONObject readBean;

    public class readMethodCallBack<T> extends JsonCallback<T> {


        public readMethodCallBack(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Boolean booleanYES = readBean.getBoolean("is_encrypt");
            if (!booleanYES) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(readBean.getString("body"));
                    Boolean booleanLogin = jsonObject.getBoolean("success");
                    if (!booleanLogin) {
                        Toast.makeText(JionCityMessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The list loads only after a successful read, so a failed read shows the
                        // msg toast and leaves the list empty.
                        getList(offset, limit);
                        Intent intent = new Intent();
                        // The broadcast carries only the action string and no extras, so receivers
                        // learn that a message was read but not which one.
                        intent.setAction("action.messageread");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                // Parse errors are swallowed, so readBean can keep a previous envelope or stay
                // null.
                readBean = JSON.parseObject(result);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


    }
}
