/** Stand-in for the JMessage chat SDK: image message content, a picture file on this device. */
package cn.jpush.im.android.api.content;

public class ImageContent extends MessageContent {
    private final String localPath;

    public ImageContent(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
