/*
 * Renders plain-text chat messages into the text view, hides the image view, and returns the raw
 * text as the message summary.
 */
package symetia.copper.coppercity.utils.message;

import android.util.Log;
import android.view.View;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class TextChatMessageProcessor extends ChatMessageProcessor {
    private static final String TAG = "TextMessageProcessor";
    public TextChatMessageProcessor() {
        super(ContentType.text);
    }

    @Override
    public void processMessage(Message message, HierarchicalViewWrapper viewWrapper) {
        TextContent content = (TextContent) message.getContent();
        // Missing content sets the text to null, which clears the view instead of keeping any
        // earlier text.
        viewWrapper.getTextView().setText(content != null ? content.getText() : null);
        viewWrapper.getTextView().setVisibility(View.VISIBLE);
        viewWrapper.getImageView().setVisibility(View.GONE);
        // Every rendered message is logged at error level, with the literal "null" when content is
        // absent.
        Log.e(TAG, content != null ? content.getText() : "null");
    }

    @Override
    public String retrieveMessageContent(Message message) {
        TextContent content = (TextContent) message.getContent();
        // The summary falls back to an empty string when there is no text content.
        return content != null ? content.getText() : "";
    }
}
