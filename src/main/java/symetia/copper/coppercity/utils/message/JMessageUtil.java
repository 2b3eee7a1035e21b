/*
 * Wraps the JMessage client for login and conversation access. startLoginService hands the stored
 * credentials to JiguangLoginService, while login calls the client directly and reports the
 * response code and description through a callback. The get-or-create helpers supply
 * ConversationManager's cache. The target helpers pick the other party of a message from its
 * direction.
 */
package symetia.copper.coppercity.utils.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.service.JiguangLoginService;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.function.BiConsumer;

import java.util.Optional;

public class JMessageUtil {
    public static void startLoginService(Context context) {
        Intent intent = new Intent("com.haiheng.copper.jiguang.action.login");
        intent.setClass(context.getApplicationContext(), JiguangLoginService.class);
        // Credentials come from the app's SharedPreferences wrapper; a missing key yields an empty
        // string, which is still put in the intent.
        intent.putExtra("username", SharedPreferences.getInstance().getString("jg_username", ""));
        intent.putExtra("password", SharedPreferences.getInstance().getString("jg_password", ""));
        context.startService(intent);
    }

    public static void login(Context context, String username, String password,
                             BiConsumer<Integer, String> consumer) {
        // The consumer receives the client's raw code and description; interpreting them is left
        // to the caller.
        JMessageClient.login(username, password, new BasicCallback() {

            @Override
            public void gotResult(int responseCode, String desc) {
                consumer.accept(responseCode, desc);
            }
        });

    }

    /**
     * 根据GroupID尝试获取群聊会话，若会话不存在，则根据GroupID新建一个群聊会话
     * @param groupID GroupID
     * @return 群聊会话
     */
    public static Conversation getOrCreateGroupConversation(long groupID) {
        Conversation returnValue = null;
        // Optional needs API level 24 (N), so older devices use an explicit null check. Both paths
        // return the stored conversation if one exists, and otherwise a newly created one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            returnValue = Optional.ofNullable(JMessageClient.getGroupConversation(groupID)).orElse(Conversation.createGroupConversation(groupID));
        } else {
            returnValue = JMessageClient.getGroupConversation(groupID);
            if (returnValue == null)
                returnValue = Conversation.createGroupConversation(groupID);
        }
        return returnValue;
    }

    public static Conversation getOrCreateConversation(String username) {
        Conversation returnValue = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // One-to-one conversations are looked up and created with MyApplication.app_jpush_key
            // alongside the username.
            returnValue = Optional.ofNullable(JMessageClient.getSingleConversation(username, MyApplication.app_jpush_key)).orElse(Conversation.createSingleConversation(username, MyApplication.app_jpush_key));
        } else {
            returnValue = JMessageClient.getSingleConversation(username, MyApplication.app_jpush_key);
            if (returnValue == null)
                returnValue = Conversation.createSingleConversation(username, MyApplication.app_jpush_key);
        }
        return returnValue;
    }

    /**
     * 获取消息中对方的用户名
     * @param message 聊天消息
     * @return 消息中对方的用户名
     */
    public static String getTargetUsername(Message message) {
        // A null message gives null, while a direction other than send or receive gives an empty
        // string, so callers can see two different empty results.
        if (message == null)
            return null;
        // For a sent message the other party is the target; for a received one it is the sender.
        switch (message.getDirect()) {
            case send:
                return message.getTargetID();
            case receive:
                return message.getFromUser().getUserName();
            default:
        }
        return "";
    }
    /**
     * 获取消息中对方的昵称
     * @param message 聊天消息
     * @return 消息中对方的昵称
     */
    public static String getTargetNickname(Message message) {
        if (message == null)
            return null;
        switch (message.getDirect()) {
            case send:
                return message.getTargetName();
            case receive:
                return message.getFromUser().getNickname();
            default:
        }
        return "";
    }
}
