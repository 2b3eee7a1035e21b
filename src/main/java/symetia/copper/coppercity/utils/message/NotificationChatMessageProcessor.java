/*
 * Handles group event-notification messages. It reads the notification type, but no case changes
 * the views, and summaries use a fixed placeholder.
 */
package symetia.copper.coppercity.utils.message;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class NotificationChatMessageProcessor extends ChatMessageProcessor {
    public NotificationChatMessageProcessor() {
        super(ContentType.eventNotification);
    }

    @Override
    public void processMessage(Message message, HierarchicalViewWrapper viewWrapper) {
        EventNotificationContent eventNotificationContent = (EventNotificationContent) message.getContent();
        // Each listed case only breaks, as do unlisted types, so the wrapper's views are left
        // exactly as they were passed in.
        switch (eventNotificationContent.getEventNotificationType()) {
            case group_member_added:
                break;
            case group_member_exit:
                break;
            case group_member_removed:
                break;
            case group_member_agree_invitation:
                break;
            case group_owner_change:
                break;
            case group_dismiss:
                break;
        }

    }

    @Override
    public String retrieveMessageContent(Message message) {
        // Returned as the summary text whatever the event type is.
        return "/通知";
    }
}
