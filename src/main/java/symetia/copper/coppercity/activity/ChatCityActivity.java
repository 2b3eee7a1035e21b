/*
 * Runs a one-to-one chat with a peer passed in through the intent: "jpush_name" gives the username
 * and "nickname" gives the title. initView stores the peer, enters its conversation, registers for
 * events and loads the stored text history into three parallel lists shown through a ChatAdapter.
 * Clicking send builds a text message, clears the input at once and sends it; on success the text
 * is appended. Incoming text from the same peer arrives through onEventMainThread and is appended
 * the same way. After each change the handler scrolls to the bottom, and onDestroy unregisters and
 * leaves the conversation.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChatAdapter;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.view.MyListview;
import symetia.copper.coppercity.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class ChatCityActivity extends BaseActivity {
    String  textcontent;
    private TextView send_message;
    private MyListview pull_my_task;
    /**
     * Peer username taken from the intent; sending, incoming-event filtering and history loading
     * all use it.
     */
    private String curent_chat_name;
    /**
     * Message 1 scrolls to the bottom; it is posted 500 ms after each adapter change, so the
     * scroll follows the refilled list.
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
     * Parallel lists read by ChatAdapter at the same index: text, avatar and sender username. Each
     * append adds one entry to all three, keeping their sizes equal.
     */
    private List<String> mContent;
    private List<String> mHead;
    private List<String> mFlag;
    private ChatAdapter adapter;

    private EditText ed_message;
    private UserInfo mUserInfo;
    private ObservableScrollView observableScrollView;
    JSONObject frienBean;
    private List<String> JsName;

    private void data() {
        mContent = new ArrayList<String>();
        mHead = new ArrayList<String>();
        mFlag = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.chat);
        // Must run before getHistoryMessage, so the lists exist when history is appended.
        data();
        BaseTitleother.setTitle(this,true,"与"+getIntent().getStringExtra("nickname")+"对话","");
        pull_my_task = (MyListview) findViewById(R.id.pull_my_task);
        send_message = (TextView) findViewById(R.id.send_message);
        ed_message = (EditText) findViewById(R.id.ed_message);
        observableScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // When the extra is absent the peer is null, getConversation returns null and no history
        // is shown.
        curent_chat_name = getIntent().getStringExtra("jpush_name");
        JMessageClient.enterSingleConversaion(curent_chat_name);
        // 初始化事件
        JMessageClient.registerEventReceiver(this);
        String oldUserName =curent_chat_name;
        String appKey = MyApplication.getInstance().app_jpush_key;
        Conversation conversation = null;
        conversation = JMessageClient.getSingleConversation(oldUserName,appKey);
        getHistoryMessage();
        ed_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the box holds at least one character.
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
        // Only single-chat messages whose sender username equals the peer are shown; group
        // messages, messages with no sender and messages from other users are dropped.
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        if (msg.getTargetType() != ConversationType.single || msg.getFromUser() == null
                || !TextUtils.equals(curent_chat_name, msg.getFromUser().getUserName())) {
            return;
        }
        switch (msg.getContentType()) {
            // Text is appended to all three lists and a new adapter is set; image and voice
            // messages are ignored.
            case text:
                //处理文字消息
                TextContent textContent = (TextContent) msg.getContent();
                textContent.getText();//获取内容
                mContent.add(textContent.getText());
                mHead.add(SharedPreferences.getInstance().getString("",""));//更换接收的头像
                mFlag.add(msg.getFromUser().getUserName());//显示用户名
                adapter =null;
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
                // The peer comes from the intent, so it is fixed for the life of this screen.
                final String mTargetId = curent_chat_name;
                final String mAppKey = "";
                final String mContentToSend;
                textcontent = ed_message.getText().toString();
                mContentToSend =textcontent;
                // Empty text shows a toast; an empty peer skips the send below without any
                // message.
                if (textcontent.isEmpty()){
                    Toast.makeText(ChatCityActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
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


                    // Attached before sendMessage below so the result arrives here. Code 0 appends
                    // the sent text with the local avatar and "jg_username" as sender; any other
                    // code is logged and shown as a failure toast.
                    message.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(final int responseCode, final String responseMessage) {
                            if (responseCode == 0) {
                                mContent.add(mContentToSend);
                                mHead.add(SharedPreferences.getInstance().getString("avatar",""));//更换接收的头像
                                mFlag.add(SharedPreferences.getInstance().getString("jg_username",""));//显示用户名
                                adapter   = new ChatAdapter(ChatCityActivity.this, mContent, mHead, mFlag);
                                pull_my_task.setAdapter(adapter);
                                mHandler.sendEmptyMessageDelayed(1, 500);


                            } else {
                                Log.i(TAG, "JMessageClient.createSingleTextMessage, responseCode = " + responseCode + " ; LoginDesc = " + responseMessage);
                                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Clears the input and resets the button before the send result is known, so
                    // the box is already empty when the callback runs.
                    ed_message.setText("");
                    send_message.setBackgroundResource(R.drawable.bord_send_back);
                    send_message.setTextColor(getResources().getColor(R.color.gray1));
                    send_message.setEnabled(false);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the event registration made in initView and leaves the conversation entered there.
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversaion();

    }
    private void getHistoryMessage(){
        // Looks up the conversation for the intent's peer; a null result means there is no stored
        // history to show.
        Conversation conversation = getConversation();


        if (conversation != null) {
            getAllMessage(conversation);
        }

    }


    /**
     * 获取极光单聊会话
     * @return 单聊会话
     */
    private Conversation getConversation() {
        // The name is the peer of this screen; when it is empty, null is returned and no history is
        // shown.
        String oldUserName =curent_chat_name;
        Log.i("hyjuj",""+ SharedPreferences.getInstance().getString("old_chat_name",""));
        String appKey = MyApplication.getInstance().app_jpush_key;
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
        // list shows a failure toast and leaves the lists unchanged.
        List<cn.jpush.im.android.api.model.Message> msgList = conversation.getAllMessage();
        if (msgList != null) {
            StringBuilder sb = new StringBuilder();
            for (cn.jpush.im.android.api.model.Message m : msgList) {
                if (!(m.getContent() instanceof TextContent)) {
                    continue;
                }
                mFlag.add(
                        m.getFromUser().getUserName()
                );
                mHead.add("");
                mContent.add(((TextContent) m.getContent()).getText());
            }

            adapter = new ChatAdapter(ChatCityActivity.this, mContent, mHead, mFlag);
            pull_my_task.setAdapter(adapter);
            // Selects the last row so the newest message is in view.
            pull_my_task.setSelection(mContent.size() - 1);
            mHandler.sendEmptyMessageDelayed(1, 500);
        } else {
            Toast.makeText(ChatCityActivity.this, "获取失败", Toast.LENGTH_SHORT).show();

        }
    }

}
