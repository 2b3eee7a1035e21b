/*
 * Shows a city's chat screen: a group-chat entry fragment on top and a swipeable list of
 * one-to-one conversations below, both fed from the JMessage IM client. onCreate registers for IM
 * events and MessageManager updates, installs the fragment, builds the list, then starts login and
 * loads data; a local login broadcast reloads both once login succeeds. Incoming messages are
 * routed by target type: group messages go through updateGroupConversation to the fragment, single
 * ones through addOrUpdateConversation to the adapter. Each load runs in an RxJava Observable on
 * the io scheduler and delivers its result on the main thread, and onDestroy undoes every
 * registration and clears the cached conversations.
 */
package symetia.copper.coppercity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import symetia.copper.coppercity.Fragment.GroupChatEntryFragment;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.CityChatListAdaper;
import symetia.copper.coppercity.help.SimpleDividerDecoration;
import symetia.copper.coppercity.jpushreciever.LocalBroadcastManager;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.message.ChatMessageProcessor;
import symetia.copper.coppercity.utils.message.ConversationManager;
import symetia.copper.coppercity.utils.message.JMessageUtil;
import symetia.copper.coppercity.utils.message.MessageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements MessageManager.MessageUpdateListener so that updateLatestMessage receives message
 * updates pushed through MessageManager in addition to the JMessageClient events.
 */
public class CityChatActivity extends BaseFragmentActivity implements MessageManager.MessageUpdateListener {
    private static final String TAG = "CityChatActivity";
    /**
     * Read from the launching intent in onCreate, defaulting to 0 when the extra is absent, and
     * passed on to the fragment and the member list screen.
     */
    private long mGroupId;
    private int mCityId;
    private CityChatListAdaper mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Receives every GroupEntry built by updateGroupConversation through setGroupEntry on the main
     * thread.
     */
    private GroupChatEntryFragment mGroupEntryFragment;
    /**
     * Limits the initial refresh spinner to the first time the window gains focus.
     */
    private boolean firstRun = true;

    private SwipeMenuRecyclerView mRecyclerView;
    /**
     * Created on the main thread in onCreate, so posted tasks such as dismissRefreshingTask touch
     * views on the UI thread.
     */
    private Handler mHandler;

    /**
     * Posted with a 3 second delay so the spinner stops even when getConversationList emits
     * nothing.
     */
    private Runnable dismissRefreshingTask = () -> mRefreshLayout.setRefreshing(false);

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onWindowFocusChanged fires on every focus gain or loss; without the flag each return to
        // this screen would show the spinner again.
        if (hasFocus && firstRun) {
            firstRun = false;
            mRefreshLayout.setRefreshing(true);
            mHandler.postDelayed(dismissRefreshingTask, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView and initData, which can post to it through the refresh listener.
        mHandler = new Handler();

        // The same two extras are copied into the fragment arguments below.
        mCityId = getIntent().getIntExtra("chengchi_id", 0);
        mGroupId = getIntent().getLongExtra("group_id", 0L);

        // After this call JMessageClient delivers events to the onEvent and onEventMainThread
        // methods of this activity until onDestroy unregisters it.
        JMessageClient.registerEventReceiver(this);
        MessageManager.addMessageUpdateListener(this);

        // The layout must be set before the fragment transaction and initView, which need
        // fragment_container, recycler_view and swipe_refresh_widget to exist.
        setContentView(R.layout.city_chat);

        Bundle args = new Bundle();
        args.putInt("chengchi_id", mCityId);
        args.putLong("group_id", mGroupId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mGroupEntryFragment = (GroupChatEntryFragment) Fragment.instantiate(this, GroupChatEntryFragment.class.getCanonicalName(), args);
        transaction.replace(R.id.fragment_container, mGroupEntryFragment).commit();

        // initView runs before initData because the data loads deliver their results to mAdapter
        // and mRefreshLayout, which are created in initRecyclerView.
        initView();
        initData();

    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreate and initData so no listener, event receiver or
        // broadcast receiver keeps calling into a destroyed activity.
        MessageManager.removeMessageUpdateListener(this);
        JMessageClient.unRegisterEventReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext())
                             .unregisterReceiver(mLoginStateReceiver);
        mAdapter.stopUpdateThread();
        // Drops the cached group conversation and all cached conversations held by
        // ConversationManager for this screen.
        ConversationManager.removeConversationForGroup(mGroupId);
        ConversationManager.clearConversaitons();
        super.onDestroy();
    }

    private void initView() {
        BaseTitleother.setTitle(this, true, "城聊", "");
        BaseTitleother.sub_img.setImageResource(R.mipmap.haoyou);
        BaseTitleother.sub_img.setVisibility(View.VISIBLE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);

        // Opens the group member list; note the city is passed under the key "city_id", not the
        // "chengchi_id" key this activity reads.
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CityChatActivity.this, GroupMemberListActivity.class);
                intent.putExtra("group_id", mGroupId);
                intent.putExtra("city_id", mCityId);
                startActivity(intent);
            }
        });

        initRecyclerView();
    }

    private void initRecyclerView() {

        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Tapping a row opens a one-to-one chat with that row's user, unless the row
                // belongs to the logged-in user stored under "jg_username", in which case nothing
                // happens.
                CityChatListAdaper.ConversationWrapper wrapper = mAdapter.getItem(position);

                String mUsername = SharedPreferences.getInstance().getString("jg_username", "");
                if(!mUsername.equals(wrapper.getUsername())){
                    Intent intent = new Intent(CityChatActivity.this, P2PChatSessionActivity.class);
                    intent.putExtra("peer_username",wrapper.getUsername());
                    intent.putExtra("peer_nickname",wrapper.getNickname());
                    startActivity(intent);

                }
            }
        });
        // Rows cannot be swiped away as a whole; the delete action is offered only through the
        // right swipe menu built by mSwipeMenuCreator.
        mRecyclerView.setItemViewSwipeEnabled(false);

        // applyDimension converts dp to pixels with the screen density; at density 3, for example,
        // 1dp becomes 3 pixels and 78dp becomes 234.
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,
                R.color.gray6,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics())),
                0, 0, 2));
        mRecyclerView.smoothOpenRightMenu(0);

        mRecyclerView.setAutoLoadMore(false);
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

        mRecyclerView.setOnItemMoveListener(onItemMoveListener);

        mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Removes the swiped row from the adapter at the menu's position, then closes the
                // open menu.
                mAdapter.removeConversationAt(menuBridge.getPosition());// menuBridge.getPosition() 获取当前menuBridge的位置
                mRecyclerView.smoothCloseMenu();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned to mAdapter here, so mAdapter is non-null only after
        // initRecyclerView has run.
        mRecyclerView.setAdapter(mAdapter = new CityChatListAdaper(this));

        mRecyclerView.loadMoreFinish(false, true);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the group conversation is not yet known the client is treated as logged out
                // and login is started; its broadcast then reloads the screen through
                // mLoginStateReceiver.
                Conversation conv = ConversationManager.conversationForGroup(mGroupId);
                if (null == conv){
                    JMessageUtil.startLoginService(getApplicationContext());
                }
                getConversationList();
                // getConversationList clears the spinner only when it emits, which it does not for
                // a null or empty conversation list, so this delayed task is the fallback.
                mHandler.postDelayed(dismissRefreshingTask, 3000);
            }
        });
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    void initData() {
        // The receiver is registered before login starts so a login result broadcast sent soon
        // after startLoginService is not lost.
        LocalBroadcastManager.getInstance(getApplicationContext())
                             .registerReceiver(mLoginStateReceiver, new IntentFilter("com.haiheng.copper.jiguang.action.login"));
        JMessageUtil.startLoginService(getApplicationContext());

        // Both loads run immediately; if login has not finished, initGroupConversation fails
        // quietly and the login broadcast runs them again.
        initGroupConversation();
        getConversationList();
    }

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            // The single right-menu item is a red delete button 80dp wide and full row height,
            // with 12sp text converted to pixels.
            SwipeMenuItem deleteItem = new SwipeMenuItem(CityChatActivity.this)
                    .setBackground(R.color.red_for_sign_title)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())))
                    .setWidth(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics())))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);// 各种文字和图标属性设置。

        }
    };

    /**
     * Returning false from onItemMove means no row is ever moved by dragging.
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            System.out.println();
            return false;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            System.out.println();
        }
    };
    /**
     * On a successful login result it reloads the group entry and conversation list; on failure it
     * shows the "errorDesc" text from the broadcast as a toast.
     */
    private BroadcastReceiver mLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.haiheng.copper.jiguang.action.login".equals(intent.getAction())) {
                if (intent.getBooleanExtra("loginResult", false)) {
                    initGroupConversation();
                    getConversationList();
                } else {
                    Toast.makeText(getApplicationContext(), intent.getStringExtra("errorDesc"), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };


    /**
     * Runs on the io scheduler; for the group conversation it shows the last of the offline
     * messages with the unread count raised by one, otherwise it refreshes the row for the event's
     * conversation. The offline list is read at size minus one, so an empty list throws, and that
     * error reaches printStackTrace.
     */
    public void onEvent(OfflineMessageEvent event) {

        Observable.create(e -> {
            Conversation groupConversation = ConversationManager.conversationForGroup(mGroupId);
            Conversation conv = event.getConversation();
            if (conv.equals(groupConversation)) {
                updateGroupConversation(event.getOfflineMessageList()
                                             .get(event.getOfflineMessageList().size() - 1), 0);
                e.onComplete();
            } else {
                addOrUpdateConversation(event.getConversation().getLatestMessage());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> { }, Throwable::printStackTrace);
    }

    /**
     * JMessageClient calls this on the main thread; single-target messages update a list row,
     * group messages update the fragment and raise its unread count, and any other target type is
     * ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event.getMessage();
        switch (msg.getTargetType()) {
            case single:
                addOrUpdateConversation(msg);
                break;
            case group:
                updateGroupConversation(msg, 0);
                break;
        }
    }

    @Override
    public void updateLatestMessage(Message message, int unreadMessageCnt) {
        switch (message.getTargetType()) {
            case single:
                addOrUpdateConversation(message);
                break;
            case group:
                updateGroupConversation(message, 1);
                break;
        }
    }

    /**
     * Shows the group's latest message without changing the unread count; if the group
     * conversation is not cached yet, it starts login and ends with an error that is only printed.
     */
    private void initGroupConversation() {
        Observable.create(e -> {

            Conversation groupConversation = ConversationManager.conversationForGroup(mGroupId);
            if (null == groupConversation) {
                JMessageUtil.startLoginService(getApplicationContext());
                e.onError(new IllegalStateException("登录状态异常"));
            } else {
                Message latestMessage = groupConversation.getLatestMessage();
                updateGroupConversation(latestMessage, 1);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> { }, Throwable::printStackTrace);
    }

    /**
     * Builds a GroupEntry on the io thread and hands it to the fragment. With afterReadMsg 0 the
     * unread count is raised by one, with a positive value it is left alone. For example, a stored
     * count of 3 with afterReadMsg 0 is written back as 4 and shown as 4, while afterReadMsg 1
     * keeps and shows 3.
     */
    private void updateGroupConversation(Message msg, int afterReadMsg) {
        Observable.<GroupChatEntryFragment.GroupEntry>create(e -> {
            Conversation groupConversation = ConversationManager.conversationForGroup(mGroupId);
            if (null == groupConversation) {
                JMessageUtil.startLoginService(getApplicationContext());
                e.onError(new IllegalStateException("登录状态异常"));
            } else {
                int unReadCount;
                // Inside this lambda this is the activity, so the lock serializes the read and
                // write-back of the unread count across concurrent calls from io threads.
                synchronized (this) {
                    unReadCount = groupConversation.getUnReadMsgCnt();
                    groupConversation.setUnReadMessageCnt(unReadCount + (afterReadMsg > 0 ? 0 : 1));
                }

                // Text and time come from the given message when there is one, otherwise from the
                // conversation's latest text and last message date.
                GroupChatEntryFragment.GroupEntry entry =
                        new GroupChatEntryFragment.GroupEntry(unReadCount + (afterReadMsg > 0 ? 0 : 1),
                                null != msg ? ChatMessageProcessor.from(msg).retrieveMessageContent(msg) : groupConversation.getLatestText(),
                                null != msg ? msg.getCreateTime() : groupConversation.getLastMsgDate());

                e.onNext(entry);
                e.onComplete();
            }
        })
          .doOnError((e) -> {
              e.printStackTrace();
              if (e instanceof IllegalStateException) {
                  runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                                                       e.getMessage(),
                                                       Toast.LENGTH_SHORT)
                                           .show());
              }
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(mGroupEntryFragment::setGroupEntry, t -> { });
    }

    /**
     * Looks up the one-to-one conversation for the message's target user; when none is cached it
     * logs and completes without emitting, so the list is left unchanged.
     */
    private void addOrUpdateConversation(Message msg) {

        Observable.<CityChatListAdaper.ConversationWrapper>create(e -> {
            String username = JMessageUtil.getTargetUsername(msg);

            Conversation conversation = ConversationManager.conversation(username);
            if (conversation == null) {
                Log.e(TAG, "get conversation for user[" + msg.getFromUser().getUserName() + "] failed.");
                e.onComplete();
            } else {

                CityChatListAdaper.ConversationWrapper wrapper = new CityChatListAdaper.ConversationWrapper(conversation);
                String content = ChatMessageProcessor.from(msg).retrieveMessageContent(msg);
                // A message whose processor yields empty content falls back to the conversation's
                // stored latest text.
                if (TextUtils.isEmpty(content)) {
                    content = conversation.getLatestText();
                }

                wrapper.setLatestMessage(content);
                wrapper.setUnReadMessageCount(conversation.getUnReadMsgCnt());
                // The row's date is taken from this message, not from the conversation.
                wrapper.setLastMessageDate(msg.getCreateTime());

                e.onNext(wrapper);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(mAdapter::addOrUpdateConversation, Throwable::printStackTrace);
    }

    /**
     * Builds a wrapper for every non-group conversation whose target is not purely Chinese
     * characters and hands the whole list to the adapter, then stops the spinner.
     */
    private void getConversationList() {
        Observable.create(e -> {
            List<Conversation> list = JMessageClient.getConversationList();
            List<CityChatListAdaper.ConversationWrapper> conversationWrappers;

            // A null or empty result from the client completes without onNext, so the adapter
            // keeps its rows and only dismissRefreshingTask stops the spinner.
            if (list != null && !list.isEmpty()) {
                Iterator<Conversation> iter = list.iterator();
                conversationWrappers = new ArrayList<>();
                while (iter.hasNext()) {
                    Conversation conversation = iter.next();
                    // skip group conversations and targets made only of Chinese characters
                    if (ConversationType.group != conversation.getType() &&
                        !conversation.getTargetId().matches("[\u4E00-\u9FA5]+")) {
                        CityChatListAdaper.ConversationWrapper wrapper =
                                new CityChatListAdaper.ConversationWrapper(conversation);
                        Message latestMessage = conversation.getLatestMessage();

                        String content;
                        if (null != latestMessage) {
                            content = ChatMessageProcessor.from(latestMessage)
                                                          .retrieveMessageContent(latestMessage);
                        } else {
                            content = conversation.getLatestText();
                        }

                        wrapper.setLatestMessage(content);
                        wrapper.setUnReadMessageCount(conversation.getUnReadMsgCnt());
                        wrapper.setLastMessageDate(null != latestMessage ?
                                                   latestMessage.getCreateTime() :
                                                   conversation.getLastMsgDate());

                        conversationWrappers.add(wrapper);
                    }
                }
                // Emitted even when every conversation was filtered out, so the adapter can
                // receive an empty list.
                e.onNext(conversationWrappers);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
              // The cast is needed because the Observable is created without a type parameter.
              mAdapter.addConversationList((List<CityChatListAdaper.ConversationWrapper>) o);
              mRefreshLayout.setRefreshing(false);
          }, Throwable::printStackTrace);
    }

    /**
     * Loading more fetches nothing new; it only redraws the existing rows and reports loading as
     * finished.
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            mAdapter.notifyDataSetChanged();
            mRecyclerView.loadMoreFinish(false, true);
        }
    };
}
