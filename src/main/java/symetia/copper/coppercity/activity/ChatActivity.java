/*
 * Runs a one-to-one support chat over the JMessage SDK, with the peer chosen from a server user
 * list. On creation it loads any saved history for the peer stored under "old_chat_name" and
 * requests the user list. When that answer arrives, getRademo keeps the stored peer if it is still
 * listed or picks a random one. It then saves the peer, enters that conversation, registers for
 * events and reloads history if the peer changed. Sent and received text messages are appended to
 * three parallel lists that feed a rebuilt ChatAdapter, and then the handler scrolls the view to
 * the bottom.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChatAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.view.MyListview;
import symetia.copper.coppercity.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

public class ChatActivity extends BaseActivity {
    /**
     * Last text read from the input box on a send click.
     */
    String  textcontent;
    private TextView send_message;
    private MyListview pull_my_task;
    /**
     * Username of the current peer; it stays null until getRademo runs after the user-list
     * response, and both sending and incoming-event filtering compare against it.
     */
    private String curent_chat_name;
    /**
     * Message 1 scrolls the outer scroll view to the bottom; callers post it with a 500 ms delay
     * after setting a new adapter, so the scroll comes after the list has been refilled.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                observableScrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部

            }
        };
    };
    /**
     * Parallel lists read by ChatAdapter at the same index: message text, avatar string and sender
     * username. Every append adds one entry to each list, so the three sizes stay equal.
     */
    private List<String> mContent;
    private List<String> mHead;
    private List<String> mFlag;
    private ChatAdapter adapter;

    private EditText ed_message;
    private UserInfo mUserInfo;
    private ObservableScrollView observableScrollView;

    private void data() {
        mContent = new ArrayList<String>();
        mHead = new ArrayList<String>();
        mFlag = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.chat);
        BaseTitleother.setTitle(this,true,"在线客服","");
        data();
        pull_my_task = (MyListview) findViewById(R.id.pull_my_task);
        send_message = (TextView) findViewById(R.id.send_message);
        ed_message = (EditText) findViewById(R.id.ed_message);
        observableScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must follow data() and the view lookups, because history loading fills the lists and
        // sets the adapter on pull_my_task.
        getHistoryMessage();
        ed_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the box holds at least one character;
                // deleting the last character greys it out and disables it again.
                if (ed_message.getText().toString().length() > 0) {
                    send_message.setBackgroundResource(R.drawable.border);
                    send_message.setTextColor(getResources().getColor(R.color.white));
                    send_message.setEnabled(true);
                } else {
                    send_message.setBackgroundResource(R.drawable.bord_send_back);
                    send_message.setTextColor(getResources().getColor(R.color.gray1));
                    send_message.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 收到消息
     *
     */
    public void onEventMainThread(MessageEvent event) {
        // Only single-chat messages whose sender username equals the current peer are shown; group
        // messages, messages with no sender and messages from anyone else are dropped.
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        if (msg.getTargetType() != ConversationType.single || msg.getFromUser() == null
                || !TextUtils.equals(curent_chat_name, msg.getFromUser().getUserName())) {
            return;
        }
        switch (msg.getContentType()) {
            // Text messages are appended to all three lists; image and voice messages are ignored.
            case text:
                //处理文字消息
                TextContent textContent = (TextContent) msg.getContent();
                textContent.getText();//获取内容
                mContent.add(textContent.getText());
                mHead.add(SharedPreferences.getInstance().getString("",""));//更换接收的头像
                mFlag.add(msg.getFromUser().getUserName());//显示用户名
                adapter =null;
                // Each change sets a fresh adapter over the same lists instead of notifying the
                // old one.
                adapter = new ChatAdapter(this, mContent, mHead, mFlag);
                pull_my_task.setAdapter(adapter);
                mHandler.sendEmptyMessageDelayed(1, 500);
                break;
            case image:
                //处理图片消息
                break;
            case voice:
         break;

        }
    }

    @Override
    void initData() {
        send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the peer at click time, so it reflects whatever getRademo has picked by
                // then.
                final String mTargetId = curent_chat_name;
                final String mAppKey = "";
                final String mContentToSend;
                textcontent = ed_message.getText().toString();
                mContentToSend =textcontent;
                // Empty text and a missing peer each show a toast; the send below runs only when
                // both are non-empty.
                if (textcontent.isEmpty()){
                    Toast.makeText(ChatActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mTargetId)) {
                    Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
                if (!TextUtils.isEmpty(mTargetId) && !TextUtils.isEmpty(mContentToSend)) {
                    final String mPath = "";
                    final String mContentExtra = "";
                    final String mKvString = "";

                    boolean mRetainOffline = true;
                    boolean mCustomNotification = true;

                    boolean mCustomNotificationEnabled = false;
                    // Reuses the stored single conversation for the peer, or creates one when none
                    // exists.
                    Conversation mConversation = JMessageClient.getSingleConversation(mTargetId, mAppKey);
                    if (mConversation == null) {
                        mConversation = Conversation.createSingleConversation(mTargetId, mAppKey);
                    }
                    TextContent textContent = new TextContent(mContentToSend);
                    textContent.setStringExtra(mContentExtra, mKvString);

                    final cn.jpush.im.android.api.model.Message message = mConversation.createSendMessage(textContent, mPath);


                    // The callback is attached before sendMessage below, so the result is
                    // delivered here. Only code 0 clears the input, resets the button and appends
                    // the sent text with the local avatar and "jg_username" as sender. Any other
                    // code is logged and shown as a toast, and the typed text stays in the box.
                    message.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(final int responseCode, final String responseMessage) {
                            if (responseCode == 0) {
                                ed_message.setText("");
                                send_message.setBackgroundResource(R.drawable.bord_send_back);
                                send_message.setTextColor(getResources().getColor(R.color.gray1));
                                send_message.setEnabled(false);

                                mContent.add(mContentToSend);
                                mHead.add(SharedPreferences.getInstance().getString("avatar",""));//更换接收的头像
                                mFlag.add(SharedPreferences.getInstance().getString("jg_username",""));//显示用户名
                                adapter   = new ChatAdapter(ChatActivity.this, mContent, mHead, mFlag);
                                pull_my_task.setAdapter(adapter);
                                mHandler.sendEmptyMessageDelayed(1, 500);


                            } else {
                                Log.i(TAG, "JMessageClient.createSingleTextMessage, responseCode = " + responseCode + " ; LoginDesc = " + responseMessage);
                                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Hides the keyboard as soon as the send starts, before its result arrives.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(send_message.getWindowToken(), 0);
                    // Keeps the message for offline delivery and asks for a notification, with
                    // custom notification turned off.
                    MessageSendingOptions options = new MessageSendingOptions();
                    options.setRetainOffline(mRetainOffline);
                    options.setShowNotification(mCustomNotification);
                    options.setCustomNotificationEnabled(mCustomNotificationEnabled);
                    JMessageClient.sendMessage(message, options);
                }
            }
        });
    }

    public void onEvent(MessageEvent event) {
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        msg.isAtMe();
        msg.getAtUserList(new GetUserInfoListCallback() {
            @Override
            public void gotResult(int status, String desc, List<UserInfo> userInfoList) {

            }
        });

    }


    /**
     * Parsed body of the last user-list response, written by parseNetworkResponse and read by
     * onResponse.
     */
    JSONObject frienBean;
    /**
     * Candidate peer usernames, rebuilt on each successful user-list response.
     */
    private List<String> JsName;
    /**
     * Posts an empty JSON body to the user-list service; the answer drives peer selection through
     * MethodCallBack.
     */
    private void getLable() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();

        LazyRequest.requestukAes2(jsonObject, "http://dev.example:8081/imservice/user/list",
                   new MethodCallBack(RequestInfo.class), this);
    }
    /**
     * Response handler for the user list; it reads the shared frienBean field rather than the
     * typed result passed in.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {

        public MethodCallBack(Class<T> clazz) {

            super(clazz);
        }


        /**
         * Reads "userlist" as an array and, when "success" is true, turns each entry into a
         * candidate name string, then hands the count to getRademo. Any exception, such as a
         * missing field or a null frienBean, is caught and printed, and then no peer is chosen.
         */
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            try {
                JSONArray jsonArray = JSON.parseArray(frienBean.getString("userlist"));
                if (frienBean.getBoolean("success")) {
                    JsName = new ArrayList<>();
                    for (int i =0 ;i<jsonArray.size();i++){
                        JsName.add(jsonArray.get(i).toString());
                    }
                   Log.i("asdef",""+JsName.size());
                   getRademo(JsName.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public T parseNetworkResponse(Response response){
            try {
                // Reads the whole body once and parses it into frienBean before the superclass
                // call. An empty body returns null and leaves frienBean unchanged, and a parse
                // failure is swallowed.
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return null;
                frienBean = JSON.parseObject(body);
            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the event registration and leaves the conversation entered in getRademo.
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversaion();

    }
    private void getHistoryMessage(){
        Conversation conversation = getConversation();

        // Starts the asynchronous user-list request; history for the stored peer is loaded right
        // away without waiting for it.
        getLable();//获取人数

        if (conversation != null) {
            getAllMessage(conversation);
        }

    }


    /**
     * 获取极光单聊会话
     * @return 单聊会话
     */
    private Conversation getConversation() {
        // Uses the peer saved from a previous visit, so history can show before the user list
        // arrives; an empty value makes the method return null.
        String oldUserName =SharedPreferences.getInstance().getString("old_chat_name","");
        Log.i("hyjuj",""+ SharedPreferences.getInstance().getString("old_chat_name",""));
        String appKey =MyApplication.getInstance().app_jpush_key;
        Conversation conversation = null;
        if (!TextUtils.isEmpty(oldUserName)) {
            conversation = JMessageClient.getSingleConversation(oldUserName,appKey);
            if (conversation != null) {
                mUserInfo = (UserInfo) conversation.getTargetInfo();
            }

            Log.i("hhufek",""+mUserInfo);
        }
        return conversation;
    }


    /**
     * 获取单聊处理聊天会话所有消息
     * @param conversation 单聊会话
     */
    private void getAllMessage(Conversation conversation){
        // Keeps only text messages, each with an empty avatar and the sender's username; a null
        // list shows a failure toast and leaves the lists as they were.
        List<cn.jpush.im.android.api.model.Message> msgList = conversation.getAllMessage();
        if (msgList != null) {
            StringBuilder sb = new StringBuilder();
            for (cn.jpush.im.android.api.model.Message m : msgList) {
                if (!(m.getContent() instanceof TextContent)) continue;
              mFlag.add(
                      m.getFromUser().getUserName()
              );
                        mHead.add("");
                mContent.add(((TextContent) m.getContent()).getText());
            }
            Log.i("frshj",""+mFlag);
            Log.i("frshj",""+SharedPreferences.getInstance().getString("jg_username",""));

            adapter = new ChatAdapter(ChatActivity.this, mContent, mHead, mFlag);
            pull_my_task.setAdapter(adapter);
            // Selects the last row so the newest message is in view.
            pull_my_task.setSelection(mContent.size() - 1);
            mHandler.sendEmptyMessageDelayed(1, 500);
        } else {
            Toast.makeText(ChatActivity.this, "获取失败", Toast.LENGTH_SHORT).show();

        }
    }
    public void getRademo(int size){
        Random random = new Random();

     // nextInt(size) already gives 0 to size-1, and taking it modulo size+1 leaves it unchanged;
     // for example, size 3 gives 0, 1 or 2. A size of 0 makes nextInt throw
     // IllegalArgumentException, which the caller's catch prints.
     int datai = random.nextInt(size)%(size-0+1) + 0;
        System.out.println(datai);
        // Read before the putString below, so the comparison further down is against the peer from
        // the previous visit.
        String storedName = SharedPreferences.getInstance().getString("old_chat_name","");
        // The saved peer is kept while it is still listed. For example, with the list [a, b, c], a
        // saved "b" stays "b", while a saved "z" is replaced by the entry at the random index.
        curent_chat_name = JsName.contains(storedName) ? storedName : JsName.get(datai);
        Log.i("hyjuj",curent_chat_name+"");
        Log.i("hyjuj1",datai+"");
        SharedPreferences.getInstance().putString("old_chat_name",curent_chat_name);
        // 进入极光的聊天室
        String targerId = curent_chat_name;
        // The conversation is entered and events are registered only here, so incoming messages
        // are handled once a peer is known.
        JMessageClient.enterSingleConversaion(targerId);
        // 初始化事件
        JMessageClient.registerEventReceiver(this);
        String oldUserName =curent_chat_name;
        String appKey = MyApplication.getInstance().app_jpush_key;
        Conversation conversation = null;
            conversation = JMessageClient.getSingleConversation(oldUserName,appKey);
        // History loaded in initView belongs to the saved peer. When a different peer was chosen,
        // the lists are emptied, an empty adapter is shown and the new peer's history is loaded if
        // its conversation exists.
        if (!curent_chat_name.equals(storedName)) {
            mContent.clear();
            mHead.clear();
            mFlag.clear();
            adapter = new ChatAdapter(ChatActivity.this, mContent, mHead, mFlag);
            pull_my_task.setAdapter(adapter);
            if (conversation != null) {
                getAllMessage(conversation);
            }
        }
    }
}
