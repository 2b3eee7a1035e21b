/*
 * Sends each chat message to a renderer chosen by the message's content type. Each concrete
 * processor registers itself in a shared static map when it is constructed. The static block
 * creates the text, image and notification processors once. from then looks up the processor for a
 * message, which can fill a caller-supplied text view and image view or produce a summary string.
 */
package symetia.copper.coppercity.utils.message;

import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

import java.util.HashMap;

public abstract class ChatMessageProcessor {
    /**
     * Must be declared before the static block, because the subclass constructors called there
     * write into it. A second processor for the same type replaces the first.
     */
    private static final HashMap<ContentType, ChatMessageProcessor> mProcessorMapping = new HashMap<>();
    static { new TextChatMessageProcessor(); new ImageChatMessageProcessor(); new NotificationChatMessageProcessor(); }
    public ChatMessageProcessor(ContentType contentType) {
        mProcessorMapping.put(contentType, this);
    }

    public abstract void processMessage(Message message, HierarchicalViewWrapper viewWrapper);
    public abstract String retrieveMessageContent(Message message);

    /**
     * The processor registered for the message's content type.
     */
    public static ChatMessageProcessor from(Message message) {
        // Returns null when no processor is registered for the type, so callers must check.
        return mProcessorMapping.get(message.getContentType());
    }

    public static abstract class HierarchicalViewWrapper {
        public abstract TextView getTextView();
        public abstract ImageView getImageView();
    }
}
