/** Stand-in for the JMessage chat SDK: options of one send; a message not retained offline reaches only the logged-in user. */
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
    private boolean retainOffline = true;
    private boolean showNotification = true;
    private boolean customNotificationEnabled;

    public void setRetainOffline(boolean retainOffline) {
        this.retainOffline = retainOffline;
    }

    public boolean isRetainOffline() {
        return retainOffline;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setCustomNotificationEnabled(boolean customNotificationEnabled) {
        this.customNotificationEnabled = customNotificationEnabled;
    }
}
