/*
 * Exercises the message screens as user 1 against the in-process server. It covers the group list,
 * one group's messages, a text message's detail, deleting, marking all read, and the refusal to
 * open another user's message. The unread helper counts server rows, so each screen action is
 * checked both on the server and in freshly built list rows.
 */
package symetia.copper.coppercity.message;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.CityMessageListActivity;
import symetia.copper.coppercity.activity.MessageActivity;
import symetia.copper.coppercity.activity.WenBenMessageDetailActivity;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Message groups, a group's list, reading, deleting and marking all read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    /**
     * Builds the row again from the adapter with no view to recycle, so it reflects the adapter's
     * current data rather than what is on screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Counts user 1's messages in the given group whose is_read is 0. The group is stored and
     * compared as a string.
     */
    private static int unread(String group) {
        return AppServer.state.where("messages", m -> m.getIntValue("user_id") == 1
                && m.getString("group").equals(group) && m.getIntValue("is_read") == 0).size();
    }

    @Test
    public void groupsListReadDeleteAndAllRead() {
        MessageActivity groups = host.launch(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        ListView groupList = groups.findViewById(R.id.list_message);
        // The seed data gives three groups, and the first starts with its unread dot visible.
        assertTrue(host.runUntil(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 3, 5000));
        assertEquals(View.VISIBLE, row(groupList, 0).findViewById(R.id.img_meesage_point).getVisibility());

        // A null view is enough for performItemClick to deliver position 0 to the list's click
        // listener.
        groupList.performItemClick(null, 0, 0);
        CityMessageListActivity list = (CityMessageListActivity) host.followStarted();
        ListView messages = list.findViewById(R.id.list_message);
        assertTrue(host.runUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2, 5000));
        assertEquals("VIP开通成功", ((TextView) row(messages, 0).findViewById(R.id.tx_type_name)).getText().toString());

        messages.performItemClick(null, 0, 0);
        WenBenMessageDetailActivity detail = (WenBenMessageDetailActivity) host.followStarted();
        assertEquals("VIP开通成功", ((TextView) detail.findViewById(R.id.tx_title_message)).getText().toString());
        // Opening the detail marks its message read. The test waits until group "1" has no unread
        // rows and the dots are hidden in both rebuilt lists, with both lists still at their
        // expected sizes.
        assertTrue(host.runUntil(() -> unread("1") == 0 && messages.getAdapter().getCount() == 2
                && row(messages, 0).findViewById(R.id.img_meesage_point).getVisibility() == View.GONE
                && groupList.getAdapter().getCount() == 3
                && row(groupList, 0).findViewById(R.id.img_meesage_point).getVisibility() == View.GONE, 5000));

        // The right-hand action on the second row deletes that message. Here that is message id 1,
        // which must disappear from both the list and the server.
        row(messages, 1).findViewById(R.id.item_right).performClick();
        assertTrue(host.runUntil(() -> messages.getAdapter().getCount() == 1
                && AppServer.state.find("messages", "id", 1) == null, 5000));

        // Marking all read from the list screen is checked in the other groups, "2" and "3".
        list.findViewById(R.id.other_title).performClick();
        assertTrue(host.runUntil(() -> unread("2") == 0 && unread("3") == 0, 5000));
    }

    @Test
    public void readingAnotherUsersMessageIsRefused() {
        // Message 7 belongs to another user, so opening it by id must show the not-found toast and
        // leave it unread.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenBenMessageDetailActivity.class)
                .putExtra("title", "城池公告").putExtra("id", 7);
        host.launch(intent);
        assertTrue(host.runUntil(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, AppServer.state.find("messages", "id", 7).getIntValue("is_read"));
    }
}
