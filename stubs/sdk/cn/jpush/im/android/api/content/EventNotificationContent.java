/** Stand-in for the JMessage chat SDK: a group event shown in the chat (member added, left, ...). */
package cn.jpush.im.android.api.content;

public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added, group_member_exit, group_member_removed,
        group_member_agree_invitation, group_owner_change, group_dismiss
    }

    private final EventNotificationType type;

    public EventNotificationContent(EventNotificationType type) {
        this.type = type;
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }
}
