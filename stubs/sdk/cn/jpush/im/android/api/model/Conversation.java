/** Stand-in for the JMessage chat SDK: the logged-in user's conversation with one user or one group (its messages are kept in LocalStore). */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import java.io.File;
import java.util.List;

public class Conversation {
    final ConversationType type;
    final String targetId;
    final String appKey;

    Conversation(ConversationType type, String targetId, String appKey) {
        this.type = type;
        this.targetId = targetId;
        this.appKey = appKey == null ? "" : appKey;
    }

    /** Null when no user is logged in. */
    public static Conversation createSingleConversation(String username, String appKey) {
        return LocalStore.open(ConversationType.single, username, appKey, true);
    }

    /** Null when no user is logged in; the logged-in user becomes a member of the group. */
    public static Conversation createGroupConversation(long groupId) {
        return LocalStore.open(ConversationType.group, String.valueOf(groupId), "", true);
    }

    public ConversationType getType() {
        return type;
    }

    /** The peer's user name, or the group id. */
    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return appKey;
    }

    /** The peer's UserInfo for a one-to-one conversation, null for a group. */
    public Object getTargetInfo() {
        return type == ConversationType.single ? LocalStore.user(targetId) : null;
    }

    public File getAvatarFile() {
        return null;
    }

    /** Oldest first; null when no user is logged in. */
    public List<Message> getAllMessage() {
        return LocalStore.messages(this, 0, Integer.MAX_VALUE, false);
    }

    /** Newest first, skipping the newest offset messages; null when no user is logged in. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        return LocalStore.messages(this, offset, limit, true);
    }

    public Message getLatestMessage() {
        return LocalStore.latest(this);
    }

    /** Text of the latest message, "" when it is not a text message or there is none. */
    public String getLatestText() {
        Message latest = getLatestMessage();
        return latest != null && latest.content instanceof TextContent ? ((TextContent) latest.content).getText() : "";
    }

    /** Time of the latest message, 0 when there is none. */
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest != null ? latest.createTime : 0;
    }

    public int getUnReadMsgCnt() {
        return LocalStore.unread(this);
    }

    public void setUnReadMessageCnt(int count) {
        LocalStore.setUnread(this, count);
    }

    public void deleteAllMessage() {
        LocalStore.clear(this);
    }

    public Message createSendTextMessage(String text) {
        return createSendMessage(new TextContent(text), null);
    }

    /** A message from the logged-in user to this target, sent by JMessageClient.sendMessage; null when no user is logged in. No nicknames are kept, so fromName is not used. */
    public Message createSendMessage(MessageContent content, String fromName) {
        return LocalStore.newMessage(this, content);
    }

    /** Conversations are equal when they have the same type and target. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Conversation && ((Conversation) o).type == type && ((Conversation) o).targetId.equals(targetId);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + targetId.hashCode();
    }

    @Override
    public String toString() {
        return "Conversation{" + type + ":" + targetId + "}";
    }
}
