/*
 * Broadcasts the latest chat message and the unread count to registered listeners. Listeners live
 * in a static set shared across the app, so each stays referenced until it is removed.
 */
package symetia.copper.coppercity.utils.message;

import cn.jpush.im.android.api.model.Message;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageManager {
    public interface MessageUpdateListener
    {
        void updateLatestMessage(Message lastestMessage, int unreadMsgCount);
    }
    /**
     * CopyOnWriteArraySet ignores duplicate registrations and lets fireMessageUpdate iterate over
     * a snapshot. Listeners may therefore add or remove themselves during a callback.
     */
    public static final Collection<MessageUpdateListener> messageUpdateListeners = new CopyOnWriteArraySet<>();

    public static final void addMessageUpdateListener(MessageUpdateListener messageUpdateListener)
    {
        messageUpdateListeners.add(messageUpdateListener);
    }

    public static final void removeMessageUpdateListener(MessageUpdateListener messageUpdateListener)
    {
        messageUpdateListeners.remove(messageUpdateListener);
    }

    public static void fireMessageUpdate(Message latestMessage, int unreadMsgCount)
    {
        Iterator<MessageUpdateListener> itr = messageUpdateListeners.iterator();
        while(itr.hasNext()){itr.next().updateLatestMessage(latestMessage, unreadMsgCount);}
    }
}
