/*
 * Shows one chat conversation. It loads history a page at a time counting back from the newest
 * message, sends typed text, and adds messages that arrive from the messaging SDK. Subclasses
 * choose the conversation and filter incoming messages. initView builds the input box, send
 * button, list and pull-to-refresh and registers this activity for SDK events; initData then
 * registers a login-result receiver and loads the first page, which needs the adapter that
 * initView created. Conversation lookups and SDK calls run on an io scheduler, list updates are
 * observed on the main thread, and a lock keyed by this activity allows one send at a time.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.ChatMessageListAdapter;
import symetia.copper.coppercity.jpushreciever.LocalBroadcastManager;
import symetia.copper.coppercity.utils.DateUtils;
import symetia.copper.coppercity.utils.SemaphoreUtil;
import symetia.copper.coppercity.utils.UiUtil;
import symetia.copper.coppercity.utils.message.JMessageUtil;
import symetia.copper.coppercity.utils.message.MessageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class BaseChatSessionActivity extends BaseActivity {
    /**
     * Page size for history loading: with 10 messages already shown, the next load asks for
     * messages 10 to 19 counted from the newest.
     */
    private static final int ITEMS_PER_PAGE = 10;
    /**
     * Cleared on the first window focus gain, so the opening refresh spinner appears only once per
     * activity instance.
     */
    private boolean firstRun = true;
    private EditText mMessageBox;
    private Button mSendMessageButton;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mRefreshLayout;
    private ChatMessageListAdapter mAdapter;
    private Handler mHandler;
    /**
     * Shared by the focus, scroll and pull-to-refresh paths to hide the spinner after a delay, so
     * it also disappears when a history load completes without emitting anything.
     */
    private Runnable dismissRefreshingTask = () -> mRefreshLayout.setRefreshing(false);

    /**
     * May return null when the user is not logged in; the load, send and read-count paths treat
     * null as a login problem.
     */
    protected abstract Conversation getCurrentConversation();
    /**
     * Filter for SDK message events; a rejected message is logged and dropped before it reaches
     * the list.
     */
    protected abstract boolean acceptMessage(Message message);


    /**
     * Uses the adapter's current item count as the offset, so each call continues from where the
     * previous page stopped. A null or empty page completes without emitting, which leaves the
     * list unchanged.
     */
    protected void getHistoricalMessages(){
        Observable.<List<Message>>create(emitter -> {
            Conversation conversation = getCurrentConversation();
            // Without a conversation the login service is started and an error is emitted.
            // doOnError shows its message as a toast, and the empty error consumer in subscribe
            // keeps RxJava from rethrowing it.
            if (conversation == null) {
                //强制用户登录
                JMessageUtil.startLoginService(getApplicationContext());
                emitter.onError(new IllegalStateException("登录状态异常"));
                return;
            }

            //获取之前的聊天信息
            List<Message> messageList = conversation.getMessagesFromNewest(mAdapter.getItemCount(),ITEMS_PER_PAGE);
            if (messageList == null || messageList.isEmpty()){
                emitter.onComplete();
                return;
            }
            emitter.onNext(messageList);
            //相应的减少未读消息的数量
            conversation.setUnReadMessageCnt(Math.max(conversation.getUnReadMsgCnt() - messageList.size(),0));
            // Reports the reduced unread count through MessageManager, together with the first
            // message of the page.
            MessageManager.fireMessageUpdate(messageList.get(0),conversation.getUnReadMsgCnt());
            emitter.onComplete();
        }).doOnError(e -> runOnUiThread(()->Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_SHORT).show()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    mAdapter.addMessages(messages);
                    //延迟执行，停顿0.2s才去滚动到底部位置
                    mRecyclerView.postDelayed(() -> mLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() -1, 0),200);
                    mRefreshLayout.setRefreshing(false);
                }, throwable -> { });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain shows the spinner, and the delayed task hides it 1.5 s later.
        if(hasFocus && firstRun){
            firstRun = false;
            // 发布顶部下拉刷新
            mRefreshLayout.setRefreshing(true);
            mHandler.postDelayed(dismissRefreshingTask, 1500);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receivers registered in initData and initView and clears the send lock keyed
        // by this activity, so none of them outlives the screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                unregisterReceiver(mLoginStateReceiver);
        JMessageClient.unRegisterEventReceiver(this);
        SemaphoreUtil.clearLockForTag(this);
        DateUtils.clearThreadCalendar();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Registered before the history load, which may start the login service, so a login result
        // broadcast on this action can be shown as a toast.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLoginStateReceiver, new IntentFilter("com.haiheng.copper.jiguang.action.login"));
        getHistoricalMessages();
    }

    @Override
    protected void initView() {
        // A no-argument Handler binds to the looper of the thread running initView; it runs
        // dismissRefreshingTask for the refresh paths.
        mHandler = new Handler();
        //设置软键盘默认为关闭状态，除非手动绽开
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Lets the SDK deliver events to onEvent and onEventMainThread below; onDestroy
        // unregisters it.
        JMessageClient.registerEventReceiver(this);
        setContentView(R.layout.group_chat_session);
        mMessageBox = (EditText) findViewById(R.id.message_box);
        mSendMessageButton = (Button) findViewById(R.id.btn_send);
        mMessageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Background level 1 with white text marks the button active while the box has
                // text; level 0 with black text marks it idle.
                if (mMessageBox.length() > 0) {
                    mSendMessageButton.getBackground().setLevel(1);
                    mSendMessageButton.setTextColor(UiUtil.getColor(BaseChatSessionActivity.this,R.color.white));
                } else {
                    mSendMessageButton.getBackground().setLevel(0);
                    mSendMessageButton.setTextColor(UiUtil.getColor(BaseChatSessionActivity.this,R.color.black));
                }
            }
        });
        mSendMessageButton.setOnClickListener(v -> {
            if (mMessageBox.length() <=0) {
                Toast.makeText(getApplicationContext(), "不能发送空消息", Toast.LENGTH_SHORT).show();
                return;
            }
            // The lock is released by doOnComplete or doOnError, so a second tap while a send is
            // still pending only shows a toast.
            if(!SemaphoreUtil.tryLockForTag(BaseChatSessionActivity.this)){
                Toast.makeText(getApplicationContext(), "消息发送中...", Toast.LENGTH_SHORT).show();
                return;
            }

            Observable.<Message>create(e -> {
                        String content = mMessageBox.getText().toString();
                        Conversation conversation = getCurrentConversation();
                        if (conversation == null) {
                            e.onError(new IllegalStateException("登录状态异常，无法发送消息"));
                            return;
                        }

                        final Message message = conversation.createSendTextMessage(content);
                        if (message == null) {
                            Log.e(TAG, "创建消息失败");
                            e.onError(new IllegalStateException("登录状态异常，无法发送消息"));
                            return;
                        }
                        // The send result arrives asynchronously through this callback. The
                        // Observable stays open until the callback calls onComplete, and that is
                        // what releases the lock.
                        message.setOnSendCompleteCallback(new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String error_desc) {
                                //如果消息发送成功
                                if (responseCode == 0) {
                                    // Only a zero response code emits the message, so the list,
                                    // input box and keyboard change only on success.
                                    e.onNext(message);
                                    MessageManager.fireMessageUpdate(message,conversation.getUnReadMsgCnt());
                                } else {
                                    Log.i(TAG, "send message failed".concat(", responseCode = ").concat(String.valueOf(responseCode)).concat(" ;error_desc = ").concat(error_desc));
                                    // One response code is mapped to a network-failure text, and
                                    // any description containing "timeout" to a timeout text;
                                    // otherwise the SDK's own description is shown.
                                    error_desc = responseCode == 871310? "网络异常，消息发送失败" : error_desc;
                                    error_desc = error_desc.contains("timeout")?"消息发送超时" : error_desc;
                                    Toast.makeText(getApplicationContext(), error_desc, Toast.LENGTH_SHORT).show();
                                }
                                e.onComplete();
                            }
                        });
                        // Asks the SDK to keep the message for offline recipients and to show a
                        // notification, without a custom notification.
                        boolean retainOfflineMsg = true;
                        boolean showNotification = true;
                        boolean enableCustomNotify = false;
                        MessageSendingOptions options = new MessageSendingOptions();
                        options.setRetainOffline(retainOfflineMsg);
                        options.setShowNotification(showNotification);
                        options.setCustomNotificationEnabled(enableCustomNotify);
                        JMessageClient.sendMessage(message, options);
                    }).doOnComplete(()->SemaphoreUtil.releaseIfNecessaryForTag(BaseChatSessionActivity.this)).doOnError(e -> {
                        SemaphoreUtil.releaseIfNecessaryForTag(BaseChatSessionActivity.this);
                        runOnUiThread(()-> Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_SHORT).show());
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(message -> {
                        // Runs on the main thread after a successful send. It adds the sent
                        // message, clears the input and resets the button to its idle look.
                        mAdapter.addMessage(message);
                        mMessageBox.setText(null);
                        mSendMessageButton.getBackground().setLevel(0);
                        mSendMessageButton.setTextColor(UiUtil.getColor(BaseChatSessionActivity.this,R.color.black));
                        mRecyclerView.postDelayed(() -> mLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() -1,0),200);
                        //隐藏软键盘
                        UiUtil.hideKeyBoard(mMessageBox);
                    }, throwable -> { });
        });
        initRecyclerView();
    }

    private BroadcastReceiver mLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.haiheng.copper.jiguang.action.login".equals(intent.getAction())) {
                boolean isLoginSuccessful = intent.getBooleanExtra("loginResult", false);
                if (isLoginSuccessful) {
                    Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                } else {
                    String errorMessage = intent.getStringExtra("errorDesc");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Tracks the last visible position and whether the latest scroll step moved more than 20
        // px downward. When scrolling stops on the last item after such a step, the spinner is
        // shown for 1.5 s.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;
            private boolean shouldRefresh;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑到底部且向下滑，自动刷新
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && shouldRefresh) {
                    mRefreshLayout.setRefreshing(true);
                    mHandler.postDelayed(dismissRefreshingTask, 1500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // dy is only the latest scroll delta, so a slow final movement of 20 px or less
                // clears the flag even after a fast swipe.
                if (dy > 20) {
                    shouldRefresh = true;
                } else {
                    shouldRefresh = false;
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created here, so getHistoricalMessages and the event handlers need
        // initView to have run first.
        mRecyclerView.setAdapter(mAdapter = new ChatMessageListAdapter(this));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(0, -1, getResources().getDimensionPixelSize(R.dimen.jianju)));

        // 初始化SwipeRefreshLayout
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        // A pull-down starts the login service when there is no conversation and still requests
        // the next page. Without a conversation that request fails with a toast; either way the
        // delayed task hides the spinner.
        mRefreshLayout.setOnRefreshListener(() -> {
            Conversation conversation = getCurrentConversation();
            if (conversation == null) {
                //强制用户登录
                JMessageUtil.startLoginService(getApplicationContext());
            }
            getHistoricalMessages();
            mHandler.postDelayed(dismissRefreshingTask, 1500);
        });
        // 手动设置刷新型图标出现位置
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }

    /**
     * 当收到离线电消息后触发
     * @param event 离线消息事件
     */
    public void onEvent(OfflineMessageEvent event){
        // Offline messages are added only when the event's conversation equals the one this screen
        // shows. Events for other conversations complete without output.
        Observable.<List<Message>>create(emitter -> {
            Conversation conversation = getCurrentConversation();
            Conversation newConversation = event.getConversation();
            //若当前未在此会话的相应页面中
            if (!newConversation.equals(conversation)){
                emitter.onComplete();
                return;
            }
            List<Message> newMessageList = event.getOfflineMessageList();
            emitter.onNext(newMessageList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mAdapter::addMessages);
    }

    /**
     * Adds the incoming message and scrolls to it right away on the calling thread. Then, on an io
     * thread, it counts one message as read, floored at zero, and reports the new count through
     * MessageManager.
     */
    protected void processMessage(Message message) {
        mAdapter.addMessage(message);
        mLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() -1,0);
        Observable.create(emitter -> {
            Conversation conversation = getCurrentConversation();
            if (conversation == null) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "登录状态异常",Toast.LENGTH_SHORT).show());
                emitter.onComplete();
                return;
            }
            conversation.setUnReadMessageCnt(Math.max(conversation.getUnReadMsgCnt() - 1,0));
            MessageManager.fireMessageUpdate(message,conversation.getUnReadMsgCnt());
            emitter.onComplete();
                }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Forwards an SDK message event to processMessage only when the subclass's acceptMessage
     * accepts it.
     */
    public void onEventMainThread(MessageEvent event) {
        Message message = event.getMessage();
        if (!acceptMessage(message)) {
            Log.i(TAG, "discard message:".concat(message.toString()));
            return;
        }
        processMessage(message);
    }

}
