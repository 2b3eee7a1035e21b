/*
 * Renders image chat messages by loading the image from its local file path into the image view
 * and hiding the text view.
 */
package symetia.copper.coppercity.utils.message;

import android.net.Uri;
import android.view.View;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class ImageChatMessageProcessor extends ChatMessageProcessor {
    public ImageChatMessageProcessor() {
        super(ContentType.image);
    }

    @Override
    public void processMessage(Message message, HierarchicalViewWrapper viewWrapper) {
        ImageContent imageContent = (ImageContent) message.getContent();
        // With no image content, both views keep whatever contents and visibility they already
        // had.
        if (imageContent != null) {
            viewWrapper.getImageView().setImageURI(Uri.parse(imageContent.getLocalPath()));
            viewWrapper.getImageView().setVisibility(View.VISIBLE);
            viewWrapper.getTextView().setVisibility(View.GONE);
        }
    }

    @Override
    public String retrieveMessageContent(Message message) {
        // Summaries use a fixed placeholder rather than any image data.
        return "/图片";
    }
}
