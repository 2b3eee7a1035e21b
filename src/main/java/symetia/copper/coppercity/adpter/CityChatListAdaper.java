package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.UiUtil;
import symetia.copper.coppercity.utils.message.ChatMessageProcessor;
import symetia.copper.coppercity.utils.message.JMessageUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Conversation list kept sorted newest first. Wrappers queued during binding are refreshed on a
 * background loop, and each refresh triggers a redraw on the main thread.
 */
public class CityChatListAdaper extends RecyclerView.Adapter {

    private Context mContext;
    private BlockingQueue<ConversationWrapper> updatePendingQueue = new LinkedBlockingDeque<>();
    /**
     * Sixty seconds expressed in nanoseconds, which is 60,000,000,000.
     */
    private static final long PARK_NANOS = TimeUnit.NANOSECONDS.convert(60, TimeUnit.SECONDS);


    /**
     * Its conversation is null, so equals and hashCode would throw on it. The loop detects it only
     * by identity (==).
     */
    private static final ConversationWrapper SENTINAL = new ConversationWrapper(null);
    /**
     * Written by stopUpdateThread on the caller's thread and read by the loop on an io thread.
     */
    private volatile boolean mRunning = true;

    private List<ConversationWrapper> mConversationList = new ArrayList<>();
    private Comparator<ConversationWrapper> messageDesComparator;


    public CityChatListAdaper(Context mContext) {

        this.mContext = mContext;
        initComparator();
        initUpdateThread();
    }

    private void initComparator() {
        // Newer lastMessageDate values sort first.
        messageDesComparator = (o1, o2) -> {

            return o1.lastMessageDate > o2.lastMessageDate ? -1
                    : (o1.lastMessageDate < o2.lastMessageDate ? 1 : 0);
        };
    }


    /**
     * Throws if position is out of range. It deletes the conversation's stored messages and
     * removes it from JMessage by username, not only from this list.
     */
    public void removeConversationAt(int position) {
        ConversationWrapper wrapper = mConversationList.remove(position);
        if (wrapper != null) {
            wrapper.mConversation.deleteAllMessage();

            // Drops any pending refresh so the loop does not work on a deleted conversation.
            updatePendingQueue.remove(wrapper);
            JMessageClient.deleteSingleConversation(wrapper.getUsername(), MyApplication.app_jpush_key);
            notifyDataSetChanged();
        }

    }

    public void addOrUpdateConversation(CityChatListAdaper.ConversationWrapper conversation) {

        addOrUpdateConversationInner(conversation, true);


    }

    /**
     * Entries match by conversation type and target id. A null wrapper is ignored. An empty
     * latestMessage keeps the old text, and the date only moves forward.
     */
    private void addOrUpdateConversationInner(CityChatListAdaper.ConversationWrapper conversation, boolean shouldNotifyChanged) {
        if (conversation != null) {
            int index = mConversationList.indexOf(conversation);
            if (index >= 0) {
                ConversationWrapper exist = mConversationList.get(index);
                exist.unReadMessageCount = conversation.unReadMessageCount;
                exist.latestMessage = !TextUtils.isEmpty(conversation.latestMessage) ? conversation.latestMessage : exist.latestMessage;
                exist.setLastMessageDate(conversation.lastMessageDate);
            } else {
                mConversationList.add(conversation);
            }
            Collections.sort(mConversationList, messageDesComparator);
            if (shouldNotifyChanged) {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Redraws once at the end rather than once per added item.
     */
    public void addConversationList(List<ConversationWrapper> conversationlist) {


        if (conversationlist != null && !conversationlist.isEmpty()) {

            for (CityChatListAdaper.ConversationWrapper wrapper : conversationlist) {
                addOrUpdateConversationInner(wrapper, false);
            }
            Collections.sort(mConversationList, messageDesComparator);
            notifyDataSetChanged();
        }

    }

    /**
     * The flag alone cannot wake a thread blocked in take(). The sentinel unblocks it so the loop
     * ends and completes.
     */
    public void stopUpdateThread() {
        mRunning = false;
        updatePendingQueue.offer(SENTINAL);
    }

    public void initUpdateThread() {


        // Blocks on the queue on an io thread. Each processed wrapper emits an empty string, and
        // that emission redraws the list on the main thread.
        Observable.create(
                (ObservableOnSubscribe<String>) emitter -> {
                    while (mRunning) {
                        ConversationWrapper conversation = updatePendingQueue.take();
                        if (SENTINAL == conversation) {
                            break;
                        }
                        // Falls back to the newest stored message. If there is none, the
                        // conversation's latest text is used instead.
                        Message latestMessage = conversation.mConversation.getLatestMessage();
                        if (latestMessage == null) {
                            List<Message> fromNewest = conversation.mConversation.getMessagesFromNewest(0, 1);
                            if (fromNewest != null && !fromNewest.isEmpty()) {
                                latestMessage = fromNewest.get(0);
                            }
                        }
                        if (latestMessage != null) {
                            conversation.latestMessage = ChatMessageProcessor.from(latestMessage).retrieveMessageContent(latestMessage);
                        } else {
                            conversation.latestMessage = conversation.mConversation.getLatestText();
                        }
                        conversation.unReadMessageCount = conversation.mConversation.getUnReadMsgCnt();
                        conversation.lastMessageDate = conversation.mConversation.getLastMsgDate();

                        // The name comes from the user info's nickname, then its username. Without
                        // user info it comes from the message's nickname, then its username, then
                        // the target id.
                        if (conversation.mTargetUserInfo != null) {
                            conversation.nickname = conversation.mTargetUserInfo.getNickname();
                            conversation.nickname = !TextUtils.isEmpty(conversation.nickname) ? conversation.nickname : conversation.mTargetUserInfo.getUserName();
                        } else {
                            String targetNickname = latestMessage != null ? JMessageUtil.getTargetNickname(latestMessage) : null;
                            if (TextUtils.isEmpty(targetNickname)) {
                                targetNickname = JMessageUtil.getTargetUsername(latestMessage);
                            }
                            if (TextUtils.isEmpty(targetNickname)) {
                                targetNickname = conversation.mConversation.getTargetId();
                            }
                            conversation.nickname = targetNickname;
                        }
                        // Prevents the next bind from queuing this wrapper again.
                        conversation.updateNeeded = false;
                        emitter.onNext("");
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    notifyDataSetChanged();
                });

    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    public CityChatListAdaper.ConversationWrapper getItem(int postion) {

        return mConversationList.get(postion);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View convertView;
        CityChatListAdaper.ChatViewHolder holder;
        convertView = View.inflate(mContext, R.layout.city_chat_item_1, null);
        holder = new CityChatListAdaper.ChatViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        int unReadMessageCount;
        String message = null;
        String nickname;
        CityChatListAdaper.ChatViewHolder userViewHolder = (CityChatListAdaper.ChatViewHolder) holder;
        // Holders are recycled, so the placeholder is set first. It is replaced only when the
        // conversation has an avatar file.
        userViewHolder.mAvatarView.setImageResource(R.mipmap.ic_luancher);
        CityChatListAdaper.ConversationWrapper wrapper = mConversationList.get(position);
        unReadMessageCount = wrapper.unReadMessageCount;
        message = wrapper.latestMessage;

        nickname = wrapper.nickname;
        // A wrapper can be queued more than once if it is bound again before the loop reaches it.
        if (wrapper.updateNeeded) {
            updatePendingQueue.offer(wrapper);
        }

        // A count of zero or less shows no text and no badge background.
        userViewHolder.mMessageCountIndicatgor.setText(unReadMessageCount > 0 ? String.valueOf(unReadMessageCount) : null);
        Drawable draw = null;
        userViewHolder.mMessageCountIndicatgor.setBackgroundDrawable(unReadMessageCount > 0 ? UiUtil.getDrawable(mContext, R.mipmap.cicle_select) : draw);
        userViewHolder.mMessageView.setText(message);
        userViewHolder.mNameView.setText(nickname);
        // The date appears only when there is message text. It is formatted as yyyy-MM-dd.
        userViewHolder.mDateView.setText(message != null ? DateUtils.formatDate(new Date(wrapper.lastMessageDate), "yyyy-MM-dd") : "");
        if (wrapper.mConversation.getAvatarFile() != null) {
            ImageManager.getInstance().loadCircleImage(mContext,
                    Uri.fromFile(wrapper.mConversation.getAvatarFile()).toString(),
                    userViewHolder.mAvatarView);
        }
    }

    @Override
    public int getItemCount() {


        return mConversationList.size();
    }

    public final static class ConversationWrapper {
        private Conversation mConversation;
        private UserInfo mTargetUserInfo;
        private long lastMessageDate;
        private String lastMessageDateString;
        private boolean updateNeeded = true;
        private String nickname;
        private String latestMessage;
        private int unReadMessageCount;


        public ConversationWrapper(Conversation conversation) {
            mConversation = conversation;
            if (conversation != null) {
                // Only a UserInfo target is kept. Any other target type leaves mTargetUserInfo
                // null, so names fall back to the target id.
                mTargetUserInfo = mConversation.getTargetInfo() != null && mConversation.getTargetInfo() instanceof UserInfo ? (UserInfo) mConversation.getTargetInfo() : null;
                lastMessageDate = conversation != null ? conversation.getLastMsgDate() : 0;
                nickname = mTargetUserInfo != null ? mTargetUserInfo.getNickname() : conversation.getTargetId();
                nickname = !TextUtils.isEmpty(nickname) ? nickname : conversation.getTargetId();
            }
        }

        public String getUsername() {
            return mTargetUserInfo != null ? mTargetUserInfo.getUserName() : mConversation.getTargetId();
        }

        public String getNickname() {

            return nickname;
        }

        public void setLatestMessage(String latestMessage) {
            this.latestMessage = latestMessage;
        }

        public void setUnReadMessageCount(int unReadMessageCount) {

            this.unReadMessageCount = unReadMessageCount;
        }

        public void setLastMessageDate(long lastMessageDate) {

            // Keeps the later of the two dates. A stored 2000 stays 2000 when 1500 arrives, and
            // becomes 2500 when 2500 arrives.
            this.lastMessageDate = lastMessageDate > this.lastMessageDate ? lastMessageDate : this.lastMessageDate;
            this.lastMessageDateString = DateUtils.formatDate(new Date(this.lastMessageDate), "yyyy-MM-dd");
        }

        /**
         * Identity is the conversation type plus the target id. indexOf and the queue's remove
         * both rely on it.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CityChatListAdaper.ConversationWrapper) {
                CityChatListAdaper.ConversationWrapper wrapper = (CityChatListAdaper.ConversationWrapper) obj;
                return mConversation.getType() == wrapper.mConversation.getType()
                        && mConversation.getTargetId().equals(wrapper.mConversation.getTargetId());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the type ordinal, target app key and target id with a factor of 37. With
            // ordinal 0 this gives (0*37 + key)*37 + id.
            int hashcode = mConversation.getType().ordinal();
            hashcode = hashcode * 37 + mConversation.getTargetAppKey().hashCode();
            return hashcode * 37 + mConversation.getTargetId().hashCode();
        }
    }

    private class ChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatarView;
        private TextView mMessageView;
        private TextView mNameView;
        private TextView mDateView;
        private TextView mMessageCountIndicatgor;

        public ChatViewHolder(View convertView) {
            super(convertView);

            mAvatarView = (ImageView) convertView.findViewById(R.id.avator);
            mNameView = (TextView) convertView.findViewById(R.id.name);
            mMessageView = (TextView) convertView.findViewById(R.id.message);
            mDateView = (TextView) convertView.findViewById(R.id.date);
            mMessageCountIndicatgor = (TextView) convertView.findViewById(R.id.indicator);
        }
    }

    public final static class GroupEntry {
        private int unreadMessageCount;
        private String lastestMessage;
        private long createDate;

        public GroupEntry(int unreaqdMessageCount, String message, long createdate) {

            this.unreadMessageCount = unreaqdMessageCount;
            this.lastestMessage = message;
            this.createDate = createdate;
        }

    }
}
