/** Stand-in for the JMessage chat SDK: in-process replacement of its client, state kept in memory by LocalStore; callbacks and events run on the main thread. */
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.LocalStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class JMessageClient {

    /** The first login of a user name registers it; afterwards the password must match. */
    public static void login(String username, String password, BasicCallback callback) {
        LocalStore.login(username, password, callback);
    }

    public static void logout() {
        LocalStore.logout();
    }

    /** Null when the logged-in user has no conversation with that user (the app key is not used). */
    public static Conversation getSingleConversation(String username, String appKey) {
        return LocalStore.find(ConversationType.single, username);
    }

    public static Conversation getGroupConversation(long groupId) {
        return LocalStore.find(ConversationType.group, String.valueOf(groupId));
    }

    public static List<Conversation> getConversationList() {
        return LocalStore.conversations();
    }

    public static boolean deleteSingleConversation(String username, String appKey) {
        return LocalStore.delete(ConversationType.single, username);
    }

    /** While a conversation is entered, messages arriving in it do not count as unread. */
    public static void enterSingleConversaion(String username) {
        LocalStore.enter(ConversationType.single, username);
    }

    public static void enterGroupConversation(long groupId) {
        LocalStore.enter(ConversationType.group, String.valueOf(groupId));
    }

    public static void exitConversaion() {
        LocalStore.exit();
    }

    /** Reports the result to the message's send-complete callback. */
    public static void sendMessage(Message message, MessageSendingOptions options) {
        LocalStore.send(message, options == null || options.isRetainOffline());
    }

    public static void getGroupMembers(long groupId, GetGroupMembersCallback callback) {
        LocalStore.groupMembers(groupId, callback);
    }

    /** The receiver's public onEvent(...) and onEventMainThread(...) methods get the events. */
    public static void registerEventReceiver(Object receiver) {
        LocalStore.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        LocalStore.unregister(receiver);
    }
}
