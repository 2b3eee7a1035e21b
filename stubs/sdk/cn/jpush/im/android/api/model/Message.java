/** Stand-in for the JMessage chat SDK: one message as its holder (sender or receiver) keeps it. */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

import java.util.Collections;

public class Message {
    final MessageDirect direct;
    final UserInfo from;
    final ConversationType targetType;
    final String targetId;
    final MessageContent content;
    final long createTime;
    BasicCallback sendCompleteCallback;

    Message(MessageDirect direct, UserInfo from, ConversationType targetType, String targetId,
            MessageContent content, long createTime) {
        this.direct = direct;
        this.from = from;
        this.targetType = targetType;
        this.targetId = targetId;
        this.content = content;
        this.createTime = createTime;
    }

    /** The copy that a receiver keeps. */
    Message receivedCopy() {
        return new Message(MessageDirect.receive, from, targetType, targetId, content, createTime);
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public UserInfo getFromUser() {
        return from;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    /** The peer's user name for a one-to-one message, the group id for a group message. */
    public String getTargetID() {
        return targetId;
    }

    /** No nicknames are kept: null for a user, the group id for a group. */
    public String getTargetName() {
        return targetType == ConversationType.group ? targetId : null;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        if (content instanceof ImageContent) return ContentType.image;
        if (content instanceof EventNotificationContent) return ContentType.eventNotification;
        return ContentType.text;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    public boolean isAtMe() {
        return false;
    }

    /** No message mentions anyone here: the list is empty. */
    public void getAtUserList(GetUserInfoListCallback callback) {
        LocalStore.post(() -> callback.gotResult(0, "Success", Collections.<UserInfo>emptyList()));
    }

    @Override
    public String toString() {
        return "Message{" + direct + " from " + from + " to " + targetType + ":" + targetId
                + " at " + createTime + ", " + getContentType() + "}";
    }
}
