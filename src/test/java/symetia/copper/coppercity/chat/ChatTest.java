/*
 * Tests chat under Robolectric: the chat login service started after the app login, a rejected
 * chat password, customer-service chat and its paged session, one-to-one chat, and the city group
 * chat with members, search and conversation deletion. JMessageClient's users, conversations and
 * messages live for the whole JVM, so each test uses its own user names and group ids. The @After
 * step detaches every screen this host opened. sendAs plays the other party by switching the
 * client's logged-in user and switching back before sending. Other helpers run the login service a
 * screen started and count rows in ListView or RecyclerView screens.
 */
package symetia.copper.coppercity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ChatActivity;
import symetia.copper.coppercity.activity.ChatCityActivity;
import symetia.copper.coppercity.activity.CityChatActivity;
import symetia.copper.coppercity.activity.CustomServiceChatSessionActivity;
import symetia.copper.coppercity.activity.GroupChatSessionActivity;
import symetia.copper.coppercity.activity.GroupMemberListActivity;
import symetia.copper.coppercity.activity.MainActivity;
import symetia.copper.coppercity.activity.P2PChatSessionActivity;
import symetia.copper.coppercity.activity.SearchMemberListActivity;
import symetia.copper.coppercity.jpushreciever.LocalBroadcastManager;
import symetia.copper.coppercity.model.SearchMemberResponse;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.service.JiguangLoginService;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.message.MessageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat login, customer service, one-to-one chat and the city chat (chat state is per JVM: names are this class's own). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A no-op callback for logins whose result is not inspected. The outcome is checked through
     * conversations or broadcasts instead.
     */
    private static final BasicCallback NONE = new BasicCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
        }
    };
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    /** The chat stand-in's receivers are per JVM: this test's screens stop listening. */
    @After
    public void stopListening() {
        // host.reached holds the screens this host opened. Each one is removed as a chat event
        // receiver and, if it implements the listener, from MessageManager, so later tests'
        // messages do not reach finished screens.
        for (Activity activity : host.reached) {
            JMessageClient.unRegisterEventReceiver(activity);
            if (activity instanceof MessageManager.MessageUpdateListener) {
                MessageManager.removeMessageUpdateListener((MessageManager.MessageUpdateListener) activity);
            }
        }
    }

    /** The chat user of the app login, as LoginActivity stores it. */
    private static void chatUser(String name, String password) {
        // MainActivity's login service reads these keys, as shown by the sender name in
        // chatLoginAfterTheAppLogin.
        SharedPreferences.getInstance().putString("jg_username", name);
        SharedPreferences.getInstance().putString("jg_password", password);
    }

    /** Another chat user sends text to a user (or to a group when group > 0); then back is logged in again. */
    private static void sendAs(String from, String toUser, long group, String text, String back) {
        // A new message takes the currently logged-in user as its sender, which the assert checks.
        // The message keeps `from` as sender even though it is sent after logging back in as
        // `back`.
        JMessageClient.login(from, "pw", NONE);
        // When group > 0 the group conversation is used and toUser is ignored, so the city test
        // passes null there.
        Conversation to = group > 0 ? Conversation.createGroupConversation(group) : Conversation.createSingleConversation(toUser, "");
        Message message = to.createSendTextMessage(text);
        assertEquals(from, message.getFromUser().getUserName());
        JMessageClient.login(back, "pw", NONE);
        JMessageClient.sendMessage(message, null);
    }

    /** Runs the login service the screen started, as Android would. */
    private static void runStartedLoginService() {
        // Robolectric records started services instead of running them. This takes the next one,
        // checks that it is JiguangLoginService, and runs onCreate and then onStartCommand with
        // flags 0 and startId 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(JiguangLoginService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(JiguangLoginService.class, started).create().startCommand(0, 1);
    }

    private static int rows(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Counts data rows only, with headers and footers subtracted. The result is 0 when no
        // adapter is set, so an unloaded list reads as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void clickRow(Activity activity, int i) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Adds the header count so that i is a data-row index.
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
    }

    private static Drawable avatar(ListView list) {
        // getChildAt counts laid-out children. This reads the first data row only while the list
        // is at the top.
        return ((ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.avatar)).getDrawable();
    }

    private static int count(Activity activity, int id) {
        Object view = activity.findViewById(id);
        // RecyclerView counts need the adapter to be set. ListView counts include headers and
        // return 0 when there is no adapter.
        return view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount()
                : ((ListView) view).getAdapter() == null ? 0 : ((ListView) view).getAdapter().getCount();
    }

    /** The left and right edge of the text of the chat row at that position, once the list has laid it out. */
    private int[] textEdges(Activity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The view holder is null until the row is bound and laid out, so the test waits for it.
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        View text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.message);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Returns the window x of the text's left edge and of left plus width. Tests compare these
        // pairs to tell which side a message sits on.
        return new int[]{at[0], at[0] + text.getWidth()};
    }

    private void send(Activity activity, int box, int button, String text) {
        ((EditText) activity.findViewById(box)).setText(text);
        activity.findViewById(button).performClick();
    }

    @Test
    public void chatLoginAfterTheAppLogin() {
        // Logging out first means only the service started by MainActivity at tab index 3 can log
        // chat in again. After it runs, new messages carry cc1 as sender.
        JMessageClient.logout();
        chatUser("cc1", "cc1pw");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentIndex", 3));
        runStartedLoginService();
        assertEquals("cc1", Conversation.createGroupConversation(2901).createSendTextMessage("x").getFromUser().getUserName());
    }

    @Test
    public void aWrongChatPasswordIsReported() {
        // chat_pw_user logs in once with "pw". Storing "other" as the password then makes the
        // service's login fail.
        JMessageClient.login("chat_pw_user", "pw", NONE);
        JMessageClient.logout();
        chatUser("chat_pw_user", "other");
        Intent[] result = new Intent[1];
        // The receiver is registered before MainActivity launches, so it captures the login-result
        // broadcast on the app's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("com.haiheng.copper.jiguang.action.login"));
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentIndex", 3));
        runStartedLoginService();
        assertTrue(host.runUntil(() -> result[0] != null, 5000));
        // The default is true, so a missing extra would also fail this check.
        assertEquals(false, result[0].getBooleanExtra("loginResult", true));
        assertEquals("Invalid password.", result[0].getStringExtra("errorDesc"));
        // No chat user is logged in after the failed login, so creating a conversation returns
        // null.
        assertEquals(null, Conversation.createGroupConversation(2902));
    }

    @Test
    public void customServiceSendsReceivesAndKeepsHistory() {
        chatUser("chat_cs_user", "pw");
        JMessageClient.login("chat_cs_user", "pw", NONE);
        ChatActivity chat = host.launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        // The screen picks an agent and stores its name under old_chat_name. The test waits for
        // that name and then accepts either agent.
        assertTrue(host.runUntil(() -> !SharedPreferences.getInstance().getString("old_chat_name", "").isEmpty(), 5000));
        String kefu = SharedPreferences.getInstance().getString("old_chat_name", "");
        assertTrue(kefu.equals("kefu1") || kefu.equals("kefu2"));

        // An empty message gets a toast and adds no row.
        send(chat, R.id.ed_message, R.id.send_message, "");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        send(chat, R.id.ed_message, R.id.send_message, "请问怎么提现");
        assertTrue(host.runUntil(() -> count(chat, R.id.pull_my_task) == 1, 5000));
        sendAs(kefu, "chat_cs_user", 0, "您好，请到钱包页提现", "chat_cs_user");
        assertTrue(host.runUntil(() -> count(chat, R.id.pull_my_task) == 2, 5000));

        // A new ChatActivity shows both messages at once, loaded from history.
        ChatActivity again = host.launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        assertEquals(2, count(again, R.id.pull_my_task));
    }

    @Test
    public void customServiceSessionPagesInHistory() {
        // Twelve messages from each of the two agents make 24 in history. The session's first load
        // shows 10, and one sent message makes 11.
        for (String kefu : new String[]{"kefu1", "kefu2"}) {
            for (int i = 1; i <= 12; i++) {
                sendAs(kefu, "chat_cs_pager", 0, "第" + i + "条", "chat_cs_pager");
            }
        }
        chatUser("chat_cs_pager", "pw");
        CustomServiceChatSessionActivity session = host.launch(
                new Intent(RuntimeEnvironment.getApplication(), CustomServiceChatSessionActivity.class));
        assertTrue(host.runUntil(() -> count(session, R.id.recycler_view) == 10, 5000));
        send(session, R.id.message_box, R.id.btn_send, "还在吗");
        assertTrue(host.runUntil(() -> count(session, R.id.recycler_view) == 11, 5000));
    }

    @Test
    public void oneToOneChatBothWays() {
        chatUser("chat_p2p_a", "pw");
        // chat_p2p_b logs in once before chat_p2p_a, who then stays the current user.
        JMessageClient.login("chat_p2p_b", "pw", NONE);
        JMessageClient.login("chat_p2p_a", "pw", NONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatCityActivity.class)
                .putExtra("jpush_name", "chat_p2p_b").putExtra("nickname", "小周");
        ChatCityActivity chat = host.launch(intent);
        assertEquals("与小周对话", ((TextView) chat.findViewById(R.id.tx_title)).getText().toString());
        send(chat, R.id.ed_message, R.id.send_message, "晚上一起签到");
        assertTrue(host.runUntil(() -> count(chat, R.id.pull_my_task) == 1, 5000));
        sendAs("chat_p2p_b", "chat_p2p_a", 0, "好的", "chat_p2p_a");
        assertTrue(host.runUntil(() -> count(chat, R.id.pull_my_task) == 2, 5000));
        // Relaunching with the same Intent rebuilds both rows from history.
        assertEquals(2, count(host.launch(intent), R.id.pull_my_task));

        P2PChatSessionActivity p2p = host.launch(new Intent(RuntimeEnvironment.getApplication(), P2PChatSessionActivity.class)
                .putExtra("peer_username", "chat_p2p_b").putExtra("peer_nickname", "小周"));
        assertTrue(host.runUntil(() -> count(p2p, R.id.recycler_view) == 2, 5000));
        int[] mine = textEdges(p2p, 0);
        int[] theirs = textEdges(p2p, 1);
        // Position 0 is our own message and position 1 the peer's. Both have width, and our text
        // starts to the right of where the peer's ends.
        assertTrue(theirs[1] > theirs[0] && mine[0] > theirs[1] && mine[1] > mine[0]);

        // A picture in the history is left out of the text rows.
        JMessageClient.login("chat_p2p_b", "pw", NONE);
        // The image message is created while chat_p2p_b is logged in, so that user is the sender.
        // It is then sent while chat_p2p_a is current.
        Message picture = Conversation.createSingleConversation("chat_p2p_a", "").createSendMessage(new ImageContent("/photo.jpg"), "");
        JMessageClient.login("chat_p2p_a", "pw", NONE);
        JMessageClient.sendMessage(picture, null);
        assertEquals(2, count(host.launch(intent), R.id.pull_my_task));
    }

    @Test
    public void cityChatGroupConversationsMembersAndSearch() throws Exception {
        // Both members create group 2903's conversation while logged in. chat_city_l is the app
        // user.
        long group = 2903;
        JMessageClient.login("chat_city_m", "pw", NONE);
        Conversation.createGroupConversation(group);
        JMessageClient.login("chat_city_l", "pw", NONE);
        Conversation.createGroupConversation(group);
        chatUser("chat_city_l", "pw");
        CityChatActivity city = host.launch(new Intent(RuntimeEnvironment.getApplication(), CityChatActivity.class)
                .putExtra("chengchi_id", 1).putExtra("group_id", group));

        // One group message and one private message from chat_city_m. The group text appears on
        // the group entry, and the list holds one conversation, the private one.
        sendAs("chat_city_m", null, group, "今晚城池例会", "chat_city_l");
        sendAs("chat_city_m", "chat_city_l", 0, "城主好", "chat_city_l");
        TextView groupText = city.findViewById(R.id.tx_group_message);
        assertTrue(host.runUntil(() -> "今晚城池例会".equals(groupText.getText().toString())
                && count(city, R.id.recycler_view) == 1, 5000));

        SwipeMenuRecyclerView rows = city.findViewById(R.id.recycler_view);
        assertTrue(host.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000));
        ((View) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avator).getParent()).performClick();
        assertEquals("chat_city_m", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("peer_username"));

        city.findViewById(R.id.rela_group_entry).performClick();
        GroupChatSessionActivity groupChat = (GroupChatSessionActivity) host.followStarted();
        assertTrue(host.runUntil(() -> count(groupChat, R.id.recycler_view) == 1, 5000));
        // A member's message only needs to have a width here.
        int[] fromMember = textEdges(groupChat, 0);
        assertTrue(fromMember[1] > fromMember[0]);
        send(groupChat, R.id.message_box, R.id.btn_send, "收到");
        assertTrue(host.runUntil(() -> count(groupChat, R.id.recycler_view) == 2, 5000));

        city.findViewById(R.id.re_imge).performClick();
        GroupMemberListActivity members = (GroupMemberListActivity) host.followStarted();
        // Two members. Row 1 is the user themself and gets a toast; row 0 opens a session with
        // chat_city_m.
        assertTrue(host.runUntil(() -> rows(members) == 2, 5000));
        clickRow(members, 1);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        clickRow(members, 0);
        assertEquals("chat_city_m", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("peer_username"));

        members.findViewById(R.id.re_imge).performClick();
        SearchMemberListActivity search = (SearchMemberListActivity) host.followStarted();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects any uncaught exception from other threads while two queries
        // are typed 50 ms apart. The previous handler is restored before the collected list is
        // checked.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ((EditText) search.findViewById(R.id.search)).setText("周");
        Thread.sleep(50);
        ((EditText) search.findViewById(R.id.search)).setText("小");
        // This wait has a longer limit than the others.
        assertTrue(host.runUntil(() -> rows(search) == 1, 20000));
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(0, crashes.size());
        clickRow(search, 0);
        Intent p2p = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The single match is chat user cc2.
        assertEquals("cc2", p2p.getStringExtra("peer_username"));

        // the same row, found again for a member who has no picture now, shows none
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        assertTrue(host.runUntil(() -> avatar(found) != null, 5000));
        // User 2's avatar is cleared on the server, and the search is run again. The row must then
        // have an empty avatar and show no picture, not the one shown before.
        AppServer.state.find("users", "id", 2).put("avatar", "");
        ((EditText) search.findViewById(R.id.search)).setText("小周");
        assertTrue(host.runUntil(() -> "".equals(((SearchMemberResponse.BodyBean.DataBean)
                found.getItemAtPosition(found.getHeaderViewsCount())).getAvatar()), 5000));
        assertNull(avatar(found));

        SwipeMenuLayout row = (SwipeMenuLayout) rows.findViewHolderForAdapterPosition(0).itemView;
        // Opens the right swipe menu on the city list's first row. computeScroll advances the
        // scroll so the menu counts as open, and then the first button of each non-empty menu view
        // is clicked.
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        assertTrue(row.isRightMenuOpen());
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof SwipeMenuView && ((SwipeMenuView) row.getChildAt(i)).getChildCount() > 0) {
                ((SwipeMenuView) row.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        assertTrue(host.runUntil(() -> count(city, R.id.recycler_view) == 0, 5000));
        // The click deletes both the row and the one-to-one conversation with chat_city_m.
        assertEquals(null, JMessageClient.getSingleConversation("chat_city_m", ""));

        JMessageClient.login("chat_city_m", "pw", NONE);
        // Seen as chat_city_m, the group history holds the city message and the reply sent from
        // the group screen, and the second one has content.
        List<Message> received = JMessageClient.getGroupConversation(group).getAllMessage();
        assertEquals(2, received.size());
        assertNotNull(received.get(1).getContent());
    }
}
