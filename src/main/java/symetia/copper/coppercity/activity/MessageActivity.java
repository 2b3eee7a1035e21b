/*
 * Shows the list of message groups from the group_list endpoint and opens a group when it is
 * tapped. getMessage sends a request with no parameters. MethodCallBack.parseNetworkResponse
 * stores the raw reply in messageBean, and onResponse reads it: each group's id goes into mType,
 * its is_read value into mIs_read, and a new MessageAdapter is bound to those lists. A broadcast
 * with action "action.messageread" empties the lists and repeats the request, so read states are
 * refreshed after a group has been viewed. The receiver is registered in initView and unregistered
 * in onDestroy, and both ways of leaving call GetServerUpdatinfo with 2.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.MessageAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.GetServerUpdatinfo;
import symetia.copper.coppercity.utils.LazyRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity {

    private ListView list_message;
    private LinearLayout ll_zaixian;
    private List<Integer> mId;
    /**
     * Filled from each group's id field. Index i here matches row i of the list view, and the item
     * click relies on that.
     */
    private List<Integer> mType;
    /**
     * Runs parallel to mType and holds the is_read value of the same group.
     */
    private List<Integer> mIs_read;

    /**
     * Whole reply of the latest group_list request. It is set in parseNetworkResponse and then
     * read by onResponse.
     */
    private JSONObject messageBean;
    private boolean flag=false;

    /**
     * Must run before getMessage, because onResponse appends to these lists.
     */
    private void data(){
        mId=new ArrayList<Integer>();
        mType=new ArrayList<Integer>();
        mIs_read=new ArrayList<Integer>();
    }
    /**
     * Only empties the lists. The next successful reply binds a new adapter instead of notifying
     * the old one.
     */
    private void clear(){
        mId.clear();
        mType.clear();
        mIs_read.clear();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.message);
        BaseTitleother.setTitle(this, true, "消息", "");
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.messageread");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity's view.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back button and onBackPressed both make this call, so leaving by
                // either path sends the same request.
                new GetServerUpdatinfo(MessageActivity.this,2).getInfo();
                finish();
            }
        });
    }

    @Override
    void initData() {
        data();
        list_message = (ListView) findViewById(R.id.list_message);
        ll_zaixian = (LinearLayout) findViewById(R.id.ll_zaixian);
        getMessage();
        //item点击
        list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //按位置选择标题并跳转
                Intent intent=new Intent(MessageActivity.this,CityMessageListActivity.class);
                // Rows after position 1 all get the third title, but each still passes its own
                // type below.
                if (i==0) {
                    intent.putExtra("title_flag","系统消息");
                } else if (i==1) {
                    intent.putExtra("title_flag","城池消息");
                }else{
                    intent.putExtra("title_flag","铜牌消息");
                }
                // Passes the id of the tapped group, read at the same index the adapter shows. The
                // Serializable cast selects the object overload of putExtra.
                intent.putExtra("type", (Serializable) mType.get(i));
                startActivity(intent);
            }
        });
        //在线咨询
        ll_zaixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到在线咨询页面
                Intent intent =new Intent(MessageActivity.this,ChatActivity.class);
                startActivity(intent);
            }
        });
    }

    //消息列表接口
    private void getMessage(){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://www.app-server.example/api/message/group_list", false, new MethodCallBack<RequestInfo>(RequestInfo.class),this);
    }
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> cls) {
            super(cls);
        }
        @Override
        public void onResponse(boolean b, T t, Request request, @Nullable Response response) {

            // A null bean, meaning an empty or unparseable reply, or an encrypted reply leaves the
            // list as it is.
            if(messageBean != null && !messageBean.getBoolean("is_encrypt"))
            {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(messageBean.getString("body"));
                    boolean succes = jsonObject.getBoolean("success");
                    if (!succes) {
                        Toast.makeText(MessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Rows are appended, so the lists must be emptied first, as the broadcast
                        // receiver does. Without that, a second reply would list every group
                        // twice.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        for (int i =0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            mType.add(jsonObject1.getInteger("id"));
                            mIs_read.add(jsonObject1.getInteger("is_read"));
                        }
                        Log.i("hyju",""+flag);
                        // A fresh adapter on each reply keeps the list view in step with the
                        // rebuilt lists.
                        MessageAdapter messageAdapter =new MessageAdapter(MessageActivity.this,mType,mIs_read);
                        list_message.setAdapter(messageAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try{
                // An empty body returns null and leaves messageBean as it was. A read or parse
                // exception clears messageBean and returns null.
                String value = response.body().string();
                if(!TextUtils.isEmpty(value))
                {
                    messageBean = JSON.parseObject(String.valueOf(value));
                }
                else
                {
                    return null;
                }
            }catch (Exception e){
                e.printStackTrace();
                messageBean = null;
                return null;
            }
            return super.parseNetworkResponse(response);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消广播
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    //读完消息后返回刷新
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing before the request stops the reply from being appended to the stale rows.
            if (intent.getAction().equals("action.messageread")) {
                clear();
                getMessage();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new GetServerUpdatinfo(this,2).getInfo();
    }
}
