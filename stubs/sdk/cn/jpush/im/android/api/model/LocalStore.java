/** Stand-in for the JMessage chat SDK: its in-process state (users, their conversations and messages by user name, group members, event receivers), shared by the whole process. */
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every user's account by name, each with its conversation boxes keyed by type and target,
 * plus group member sets, event receivers, the logged-in user and the entered conversation, all
 * shared by the whole process. State changes happen inside synchronized sections on this class.
 * Result callbacks and events are built under that lock but posted to the main looper after it is
 * released. Sending appends the message to the sender's box and a received copy to each receiver's
 * box. A receiver who is not logged in gets the copy queued in that box's offline list, and the
 * next login of that user hands it out as an OfflineMessageEvent and empties the list.
 */
public final class LocalStore {
    /**
     * These small codes are this stub's own, unlike the JMessage SDK, whose error codes are
     * six-digit numbers.
     */
    private static final int ERROR_INVALID_USERNAME = 1;
    private static final int ERROR_INVALID_PASSWORD = 2;
    private static final int ERROR_NOT_LOGGED_IN = 3;
    private static final int ERROR_ALREADY_SENT = 4;

    private static final class Account {
        final UserInfo info;
        String password;
        final Map<Conversation, Box> boxes = new LinkedHashMap<>();

        Account(String name) {
            info = new UserInfo(name);
        }
    }

    /** One conversation of one user: its messages (oldest first), unread count and the messages received while logged out. */
    private static final class Box {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();
        final List<Message> offline = new ArrayList<>();
        int unread;

        Box(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Set<String>> GROUP_MEMBERS = new HashMap<>();
    private static final List<Object> RECEIVERS = new CopyOnWriteArrayList<>();
    private static String current;
    private static Conversation entered;

    private LocalStore() {
    }

    /** The first login of a user name registers it with that password. */
    public static void login(String username, String password, BasicCallback callback) {
        int code = 0;
        String desc = "Success";
        Map<Conversation, List<Message>> offline = new LinkedHashMap<>();
        synchronized (LocalStore.class) {
            if (username == null || username.isEmpty()) {
                code = ERROR_INVALID_USERNAME;
                desc = "Invalid username.";
            } else if (password == null || password.isEmpty()) {
                code = ERROR_INVALID_PASSWORD;
                desc = "Invalid password.";
            } else {
                // An unknown user name gets an account here, and its first password is kept. The
                // real SDK instead fails the login of a name that was never registered with
                // JMessageClient.register.
                Account account = account(username);
                if (account.password == null) {
                    account.password = password;
                }
                if (!account.password.equals(password)) {
                    code = ERROR_INVALID_PASSWORD;
                    desc = "Invalid password.";
                } else {
                    current = username;
                    entered = null;
                    for (Box box : account.boxes.values()) {
                        if (!box.offline.isEmpty()) {
                            offline.put(box.conversation, new ArrayList<>(box.offline));
                            box.offline.clear();
                        }
                    }
                }
            }
        }
        final int resultCode = code;
        final String resultDesc = desc;
        post(() -> callback.gotResult(resultCode, resultDesc));
        for (Map.Entry<Conversation, List<Message>> e : offline.entrySet()) {
            dispatch(new OfflineMessageEvent(e.getKey(), e.getValue()));
        }
    }

    public static synchronized void logout() {
        current = null;
        entered = null;
    }

    public static synchronized void enter(ConversationType type, String targetId) {
        entered = new Conversation(type, targetId, "");
    }

    public static synchronized void exit() {
        entered = null;
    }

    /** The logged-in user's conversation with that target: null when there is none (and create is false) or no user is logged in. */
    static synchronized Conversation open(ConversationType type, String targetId, String appKey, boolean create) {
        if (current == null || targetId == null || targetId.isEmpty()) {
            return null;
        }
        Account account = ACCOUNTS.get(current);
        Conversation key = new Conversation(type, targetId, appKey);
        if (!create && !account.boxes.containsKey(key)) {
            return null;
        }
        if (type == ConversationType.group) {
            members(targetId).add(current);
        } else {
            account(targetId);
        }
        return box(account, key).conversation;
    }

    public static Conversation find(ConversationType type, String targetId) {
        return open(type, targetId, "", false);
    }

    /** Newest first; null when no user is logged in. */
    public static synchronized List<Conversation> conversations() {
        if (current == null) {
            return null;
        }
        List<Box> boxes = new ArrayList<>(ACCOUNTS.get(current).boxes.values());
        Collections.sort(boxes, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        List<Conversation> list = new ArrayList<>();
        for (Box box : boxes) {
            list.add(box.conversation);
        }
        return list;
    }

    public static synchronized boolean delete(ConversationType type, String targetId) {
        return current != null && ACCOUNTS.get(current).boxes.remove(new Conversation(type, targetId, "")) != null;
    }

    static synchronized UserInfo user(String username) {
        return account(username).info;
    }

    static synchronized Message newMessage(Conversation conversation, MessageContent content) {
        if (current == null) {
            return null;
        }
        return new Message(MessageDirect.send, ACCOUNTS.get(current).info, conversation.type,
                conversation.targetId, content, System.currentTimeMillis());
    }

    static synchronized List<Message> messages(Conversation conversation, int offset, int limit, boolean newestFirst) {
        if (current == null) {
            return null;
        }
        Box box = ACCOUNTS.get(current).boxes.get(conversation);
        List<Message> all = box == null ? new ArrayList<>() : new ArrayList<>(box.messages);
        if (newestFirst) {
            Collections.reverse(all);
        }
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    static synchronized Message latest(Conversation conversation) {
        Box box = currentBox(conversation);
        return box == null || box.messages.isEmpty() ? null : box.messages.get(box.messages.size() - 1);
    }

    static synchronized int unread(Conversation conversation) {
        Box box = currentBox(conversation);
        return box == null ? 0 : box.unread;
    }

    static synchronized void setUnread(Conversation conversation, int count) {
        Box box = currentBox(conversation);
        if (box != null) {
            box.unread = Math.max(count, 0);
        }
    }

    static synchronized void clear(Conversation conversation) {
        Box box = currentBox(conversation);
        if (box != null) {
            box.messages.clear();
            box.offline.clear();
            box.unread = 0;
        }
    }

    /**
     * Sends from the user who created the message (who must have logged in once): stores it in
     * the sender's conversation and a received copy in the peer's (for a group, in each other
     * member's). The logged-in receiver gets a MessageEvent, others get it at their next login.
     */
    public static void send(Message message, boolean retainOffline) {
        int code = 0;
        String desc = "Success";
        List<Object> events = new ArrayList<>();
        synchronized (LocalStore.class) {
            String sender = message.from.getUserName();
            Account account = ACCOUNTS.get(sender);
            Conversation key = new Conversation(message.targetType, message.targetId, "");
            if (account == null || account.password == null) {
                code = ERROR_NOT_LOGGED_IN;
                desc = "Have not logged in.";
            } else if (message.direct != MessageDirect.send
                    || (account.boxes.containsKey(key) && account.boxes.get(key).messages.contains(message))) {
                code = ERROR_ALREADY_SENT;
                desc = "Message already sent.";
            } else {
                Box senderBox = box(account, key);
                senderBox.messages.add(message);
                Set<String> receivers = new LinkedHashSet<>();
                if (message.targetType == ConversationType.group) {
                    members(message.targetId).add(sender);
                    receivers.addAll(members(message.targetId));
                } else {
                    receivers.add(message.targetId);
                }
                receivers.remove(sender);
                String peerId = message.targetType == ConversationType.group ? message.targetId : sender;
                for (String name : receivers) {
                    boolean online = name.equals(current);
                    if (!online && !retainOffline) {
                        continue;
                    }
                    Message copy = message.receivedCopy();
                    Box box = box(account(name), new Conversation(message.targetType, peerId, senderBox.conversation.appKey));
                    box.messages.add(copy);
                    if (!(online && box.conversation.equals(entered))) {
                        box.unread++;
                    }
                    if (online) {
                        events.add(new MessageEvent(copy));
                    } else {
                        box.offline.add(copy);
                    }
                }
            }
        }
        if (message.sendCompleteCallback != null) {
            final BasicCallback callback = message.sendCompleteCallback;
            final int resultCode = code;
            final String resultDesc = desc;
            post(() -> callback.gotResult(resultCode, resultDesc));
        }
        for (Object event : events) {
            dispatch(event);
        }
    }

    public static void groupMembers(long groupId, GetGroupMembersCallback callback) {
        List<UserInfo> list = null;
        synchronized (LocalStore.class) {
            if (current != null) {
                list = new ArrayList<>();
                for (String name : members(String.valueOf(groupId))) {
                    list.add(account(name).info);
                }
            }
        }
        final List<UserInfo> members = list;
        post(() -> {
            if (members == null) {
                callback.gotResult(ERROR_NOT_LOGGED_IN, "Have not logged in.", null);
            } else {
                callback.gotResult(0, "Success", members);
            }
        });
    }

    public static void register(Object receiver) {
        if (!RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    public static void unregister(Object receiver) {
        RECEIVERS.remove(receiver);
    }

    /** Runs on the main thread. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Calls each registered receiver's public onEvent / onEventMainThread method taking this event, on the main thread. */
    private static void dispatch(Object event) {
        for (Object receiver : RECEIVERS) {
            for (Method method : receiver.getClass().getMethods()) {
                if ((method.getName().equals("onEvent") || method.getName().equals("onEventMainThread"))
                        && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    // Both onEvent and onEventMainThread run on the main thread here. In the
                    // JMessage SDK, onEvent is called on a background thread and only
                    // onEventMainThread on the main thread.
                    post(() -> {
                        if (RECEIVERS.contains(receiver)) {
                            invoke(method, receiver, event);
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Account account(String name) {
        Account account = ACCOUNTS.get(name);
        if (account == null) {
            account = new Account(name);
            ACCOUNTS.put(name, account);
        }
        return account;
    }

    private static Box box(Account account, Conversation key) {
        Box box = account.boxes.get(key);
        if (box == null) {
            box = new Box(key);
            account.boxes.put(key, box);
        }
        return box;
    }

    private static Box currentBox(Conversation conversation) {
        return current == null ? null : ACCOUNTS.get(current).boxes.get(conversation);
    }

    private static Set<String> members(String groupId) {
        Set<String> members = GROUP_MEMBERS.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<>();
            GROUP_MEMBERS.put(groupId, members);
        }
        return members;
    }

    private static long lastTime(Box box) {
        return box.messages.isEmpty() ? 0 : box.messages.get(box.messages.size() - 1).createTime;
    }
}
