/*
 * Caches JMessage conversations in memory, keyed by group ID for group chats and by username for
 * one-to-one chats. On a cache miss, each lookup asks JMessageUtil to fetch or create the
 * conversation and stores any non-null result. All access locks the class, so concurrent lookups
 * and removals share one lock.
 */
package symetia.copper.coppercity.utils.message;

import cn.jpush.im.android.api.model.Conversation;

import java.util.HashMap;

public class ConversationManager {
    private static final HashMap<Long, Conversation> GROUP_CONVERSATION_MAPPING = new HashMap<>();
    private static final HashMap<String, Conversation> P2P_CONVERSATION_MAPPING = new HashMap<>();

    public static synchronized Conversation conversationForGroup(long groupID) {
        Conversation returnValue = GROUP_CONVERSATION_MAPPING.get(groupID);
        if (returnValue == null) {
           returnValue = JMessageUtil.getOrCreateGroupConversation(groupID);
            // A null result is not cached, so the next call for the same ID tries the lookup
            // again.
            if (returnValue != null) {
                GROUP_CONVERSATION_MAPPING.put(groupID, returnValue);
            }
        }
        return returnValue;
    }

    public static synchronized Conversation conversation(String targetUserName) {
        Conversation returnValue = P2P_CONVERSATION_MAPPING.get(targetUserName);
        if (returnValue == null) {
            returnValue  = JMessageUtil.getOrCreateConversation(targetUserName);
            // Same rule as for groups: only a non-null conversation is stored under the username.
            if (returnValue != null) {
                P2P_CONVERSATION_MAPPING.put(targetUserName, returnValue);
            }
        }
        return  returnValue;
    }

    /**
     * Only the one-to-one cache is emptied; cached group conversations stay until they are removed
     * by ID.
     */
    public static synchronized void clearConversaitons() {
        P2P_CONVERSATION_MAPPING.clear();
    }

    public static void removeConversationForGroup(long groupID) {
        // Locks the class, the same lock held by the lookup methods.
        synchronized (ConversationManager.class) {
            GROUP_CONVERSATION_MAPPING.remove(groupID);
        }
    }
}
