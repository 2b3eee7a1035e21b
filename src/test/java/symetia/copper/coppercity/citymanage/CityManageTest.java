/*
 * Walks the city management screens against the in-process AppServer, as the lord of city 1 and,
 * by swapping the stored token and role with as, as other users. Each test launches a screen,
 * waits for the rows or text that its reply fills in, acts through clicks, and then checks both
 * the screen and the server's state tables, so every change has to show in each. The static
 * helpers intent, pull, rows, row, text, shown and toast are shared with TreasuryTest. Before each
 * test the server is set up and user 1's token, lord role and city 1 are stored.
 */
package symetia.copper.coppercity.citymanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.ApointActivity;
import symetia.copper.coppercity.activity.ApplyListActivity;
import symetia.copper.coppercity.activity.ChangeCityJianjieActivity;
import symetia.copper.coppercity.activity.ChengyuanActivity;
import symetia.copper.coppercity.activity.CityChatPeopleActivity;
import symetia.copper.coppercity.activity.CityJianjieActivity;
import symetia.copper.coppercity.activity.CityJionMessageActivity;
import symetia.copper.coppercity.activity.CityPeopleActivity;
import symetia.copper.coppercity.activity.CityPeopleDetailActivity;
import symetia.copper.coppercity.activity.FabuGongaoActivity;
import symetia.copper.coppercity.activity.GonggaoActivity;
import symetia.copper.coppercity.activity.JionCityMessageActivity;
import symetia.copper.coppercity.activity.PhotoSelectActvity;
import symetia.copper.coppercity.activity.SearchPeopleActivity;
import symetia.copper.coppercity.activity.ShenjiActivity;
import symetia.copper.coppercity.activity.ShenjiExplanActivity;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** City management by the lord of 长安城 (user 1): applications, invitations, members, assistants, notices, upgrade, profile. */
@RunWith(RobolectricTestRunner.class)
public class CityManageTest {
    private final AppHost host = new AppHost();

    @Before
    public void login() {
        AppHost.server();
        as("seed-token-1", "城主");
        // Stores city 1 as the current city next to the lord's token and role.
        SharedPreferences.getInstance().putString("chengchi_id", "1");
    }

    /**
     * Only the token and the role are overwritten; the stored city id stays as it was, so a test
     * that needs another city must set it separately, as TreasuryTest does.
     */
    static void as(String token, String type) {
        SharedPreferences.getInstance().putString("user_token", token);
        SharedPreferences.getInstance().putString("chengchi_type", type);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static ListView pull(Activity a, int id) {
        // The pull-to-refresh wrapper is unwrapped to its inner ListView, which holds the adapter
        // and the header views.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static int rows(ListView list) {
        // Returns -1 while no adapter is set, so a wait for any count, including zero, stays false
        // instead of throwing. Header rows are subtracted: an adapter count of 4 with one header
        // gives 3.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static View row(ListView list, int i) {
        // The row is built fresh from the adapter with no recycled view, so each call reflects the
        // adapter's current data; this is why the waits call row again on every poll.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(Activity a, int id) {
        // Searches the whole decor view, not only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // The id must name a TextView; any other view type throws ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the view when it is shown, else null. */
    static String shown(View v, int id) {
        // Returning null for hidden views keeps a check such as "label".equals(shown(...)) false
        // until the status label is actually visible.
        return v.findViewById(id).getVisibility() == View.VISIBLE ? text(v, id) : null;
    }

    static JSONArray members(int city) {
        // The city row is looked up again on each call, so the check sees the server's latest
        // members.
        return AppServer.state.find("cities", "id", city).getJSONArray("members");
    }

    static boolean toast(String text) {
        // Only the newest toast counts; an earlier one no longer matches once another has shown.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lordAcceptsOneApplicationAndRefusesAnother() {
        // Adds an open application from user 3 to city 1, next to the seeded one.
        AppServer.state.insert("applications", new JSONObject().fluentPut("chengchi_id", 1).fluentPut("user_id", 3)
                .fluentPut("remark", "带我一个").fluentPut("status", 1).fluentPut("create_time", 1717400000L));
        ApplyListActivity apply = host.launch(intent(ApplyListActivity.class));
        ListView list = pull(apply, R.id.pull_city_apply);
        // Two rows: the member checks below show that the first belongs to user 3 and the second
        // to user 4.
        assertTrue(host.runUntil(() -> rows(list) == 2, 20000));
        assertEquals("王小川", text(row(list, 0), R.id.tx_name));
        row(list, 1).findViewById(R.id.tx_agree).performClick();
        // Accepting keeps the row and reveals a status label, so the count stays at two, and user
        // 4 joins the members.
        assertTrue(host.runUntil(() -> rows(list) == 2 && "已同意".equals(shown(row(list, 1), R.id.tx_show)), 20000));
        assertTrue(members(1).contains(4));
        // The same applications appear on the people screen; refusing the first row must leave
        // user 3 outside the members.
        CityPeopleActivity people = host.launch(intent(CityPeopleActivity.class));
        ListView open = pull(people, R.id.pull_city_apply);
        assertTrue(host.runUntil(() -> rows(open) == 2, 20000));
        row(open, 0).findViewById(R.id.img_jujue).performClick();
        assertTrue(host.runUntil(() -> rows(open) == 2 && "已拒绝".equals(shown(row(open, 0), R.id.tx_show)), 20000));
        assertFalse(members(1).contains(3));

        // A plain member may not see the applications, and the screen reports it by toast.
        as("seed-token-2", "城民");
        host.launch(intent(ApplyListActivity.class));
        assertTrue(host.runUntil(() -> toast("只有城主和城辅可以查看入城申请"), 20000));
    }

    @Test
    public void reviewFromTheMessageConsentsToTheApplicant() {
        // Opening the review for message 3 must by itself mark that message read on the server.
        JionCityMessageActivity review = host.launch(intent(JionCityMessageActivity.class).putExtra("id", 3));
        ListView list = review.findViewById(R.id.list);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        assertEquals(1, AppServer.state.find("messages", "id", 3).getIntValue("is_read"));
        // Agreeing from the message adds user 4 to city 1 and sets that user's own city id, stored
        // as the string "1".
        list.getAdapter().getView(0, null, list).findViewById(R.id.tx_gree).performClick();
        assertTrue(host.runUntil(() -> "已同意".equals(text(list.getAdapter().getView(0, null, list), R.id.tx_gree)), 20000));
        assertTrue(members(1).contains(4));
        assertEquals("1", AppServer.state.find("users", "id", 4).getString("chengchi_id"));
    }

    @Test
    public void invitedUserAcceptsAndADoubleInvitationIsRefused() {
        // User 3 already holds an invitation, so the invite click on this detail page is refused
        // by toast.
        CityPeopleDetailActivity detail = host.launch(intent(CityPeopleDetailActivity.class).putExtra("id", 3).putExtra("flag", "2"));
        assertTrue(host.runUntil(() -> "王小川".equals(text(detail, R.id.tx_ce_name)), 20000));
        detail.findViewById(R.id.tx_yaoqing).performClick();
        assertTrue(host.runUntil(() -> toast("已邀请过该用户，请等待回复"), 20000));
        CityPeopleDetailActivity other = host.launch(intent(CityPeopleDetailActivity.class).putExtra("id", 4).putExtra("flag", "2"));
        other.findViewById(R.id.tx_yaoqing).performClick();
        assertTrue(host.runUntil(() -> toast("邀请成功！"), 20000));
        // The new invitation of user 4 is stored as exactly one message in group 4 for that user.
        assertEquals(1, AppServer.state.where("messages", m -> m.getIntValue("user_id") == 4 && m.getIntValue("group") == 4).size());

        // Acts as user 3, with no role yet, to answer the pending invitation.
        as("seed-token-3", "");
        CityJionMessageActivity invitations = host.launch(intent(CityJionMessageActivity.class));
        ListView list = pull(invitations, R.id.pull_city_apply);
        assertTrue(host.runUntil(() -> rows(list) == 1, 20000));
        assertEquals("长安城城邀请", text(row(list, 0), R.id.tx_name));
        row(list, 0).findViewById(R.id.tx_agree).performClick();
        assertTrue(host.runUntil(() -> rows(list) == 1 && "已同意".equals(shown(row(list, 0), R.id.tx_show)), 20000));
        assertTrue(members(1).contains(3));
        // The stored role changes to member only after the reply, so it is waited for rather than
        // read once.
        assertTrue(host.runUntil(() -> "城民".equals(SharedPreferences.getInstance().getString("chengchi_type", "")), 20000));
    }

    @Test
    public void lordRemovesAMember() {
        // Two members are listed; the search control must start SearchPeopleActivity, which is
        // read from Robolectric's record of started activities.
        CityChatPeopleActivity people = host.launch(intent(CityChatPeopleActivity.class));
        ListView list = pull(people, R.id.pull_my_task);
        assertTrue(host.runUntil(() -> rows(list) == 2, 20000));
        assertEquals("小周", text(row(list, 1), R.id.tx_name));
        people.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchPeopleActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());

        ChengyuanActivity all = host.launch(intent(ChengyuanActivity.class));
        ListView rowsOfAll = pull(all, R.id.pull_chengyuan);
        assertTrue(host.runUntil(() -> rows(rowsOfAll) == 2, 20000));
        // The remove control is hidden on the first row and shown on the second, so only the
        // second member can be removed from this list.
        assertEquals(View.GONE, row(rowsOfAll, 0).findViewById(R.id.tx_tichu).getVisibility());
        assertEquals(View.VISIBLE, row(rowsOfAll, 1).findViewById(R.id.tx_tichu).getVisibility());

        // The title-bar control on user 2's detail page removes that member from city 1.
        CityPeopleDetailActivity detail = host.launch(intent(CityPeopleDetailActivity.class).putExtra("id", 2).putExtra("flag", "1"));
        assertTrue(host.runUntil(() -> "小周".equals(text(detail, R.id.tx_ce_name)), 20000));
        detail.findViewById(R.id.other_title).performClick();
        assertTrue(host.runUntil(() -> toast("移除成功！"), 20000));
        assertFalse(members(1).contains(2));

        // A second removal of the same user is refused, because user 2 is no longer a removable
        // member.
        CityPeopleDetailActivity again = host.launch(intent(CityPeopleDetailActivity.class).putExtra("id", 2).putExtra("flag", "1"));
        again.findViewById(R.id.other_title).performClick();
        assertTrue(host.runUntil(() -> toast("该用户不是可移除的成员"), 20000));
    }

    @Test
    public void lordAppointsAndDismissesAnAssistant() {
        // Adds user 3 to city 1's members directly in server state before launch, so the list has
        // two entries.
        members(1).add(3);
        ApointActivity apoint = host.launch(intent(ApointActivity.class));
        ListView list = apoint.findViewById(R.id.pull_apoint);
        // This list has no pull wrapper, so the adapter count is used as it is, with no header
        // offset.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        assertEquals("铜城老李", text(apoint, R.id.cheng_name));
        // The first row starts with the appoint label, and each click flips it between appoint and
        // revoke.
        assertEquals("任命城辅", text(list.getAdapter().getView(0, null, list), R.id.tx_btn));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tx_btn).performClick();
        assertTrue(host.runUntil(() -> "撤销城辅".equals(text(list.getAdapter().getView(0, null, list), R.id.tx_btn)), 20000));
        // The assistants array is fetched once and checked again after the revoke, so the last
        // check sees the removal only if the server changes this same array in place.
        JSONArray assistants = AppServer.state.find("cities", "id", 1).getJSONArray("assistants");
        assertTrue(assistants.contains(2));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tx_btn).performClick();
        assertTrue(host.runUntil(() -> "任命城辅".equals(text(list.getAdapter().getView(0, null, list), R.id.tx_btn)), 20000));
        assertFalse(assistants.contains(2));

        // For a plain member the button on the first row is hidden.
        as("seed-token-2", "城民");
        ApointActivity member = host.launch(intent(ApointActivity.class));
        ListView memberList = member.findViewById(R.id.pull_apoint);
        assertTrue(host.runUntil(() -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 2, 20000));
        assertEquals(View.GONE, memberList.getAdapter().getView(0, null, memberList).findViewById(R.id.tx_btn).getVisibility());
    }

    @Test
    public void lordPublishesAndEditsNotices() {
        GonggaoActivity news = host.launch(intent(GonggaoActivity.class));
        ListView dynamics = pull(news, R.id.pull_city_dongtai);
        assertTrue(host.runUntil(() -> rows(dynamics) == 3, 20000));
        // Only the start of the time text is checked, which pins its format without fixing the
        // day.
        assertTrue(text(row(dynamics, 0), R.id.tx_time).startsWith("2024-05-"));
        // This tab click switches to notices, where the two seeded notices are listed.
        news.findViewById(R.id.linear_lingqian).performClick();
        ListView notices = pull(news, R.id.pull_city_gonggao);
        assertTrue(host.runUntil(() -> rows(notices) == 2, 20000));

        news.findViewById(R.id.tx_fabu).performClick();
        // followStarted turns the screen that the click started into a live activity, so its form
        // can be filled in.
        FabuGongaoActivity create = (FabuGongaoActivity) host.followStarted();
        ((EditText) create.findViewById(R.id.ed_content)).setText("周日城池休市一天");
        // Content without a title is refused by toast.
        create.findViewById(R.id.tx_creat_finish).performClick();
        assertTrue(host.runUntil(() -> toast("请填写公告标题"), 20000));
        ((EditText) create.findViewById(R.id.ed_title)).setText("休市通知");
        create.findViewById(R.id.tx_creat_finish).performClick();
        // Success needs both the toast and a third row, and the new notice lands at the top.
        assertTrue(host.runUntil(() -> toast("创建成功!") && rows(notices) == 3, 20000));
        assertEquals("休市通知", text(row(notices, 0), R.id.tx_flex_title));

        // Position header + 2 is the third row: the new notice took row 0, so notice 1 moved down
        // to row 2, and it opens in the same form for editing.
        notices.performItemClick(null, notices.getHeaderViewsCount() + 2, 0);
        FabuGongaoActivity edit = (FabuGongaoActivity) host.followStarted();
        assertEquals("欢迎新成员", ((EditText) edit.findViewById(R.id.ed_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_content)).setText("欢迎小周和王小川加入长安城。");
        edit.findViewById(R.id.tx_creat_finish).performClick();
        assertTrue(host.runUntil(() -> toast("修改成功!"), 20000));
        // The edit overwrites notice 1's content, while the notice created above is stored as id 4
        // with its own content.
        assertEquals("欢迎小周和王小川加入长安城。", AppServer.state.find("notices", "id", 1).getString("content"));
        assertEquals("周日城池休市一天", AppServer.state.find("notices", "id", 4).getString("content"));
    }

    @Test
    public void lordUpgradesTheCityForTheTongpaiThePageShows() {
        ShenjiActivity upgrade = host.launch(intent(ShenjiActivity.class));
        // Waiting on the next-level cost shows that the reply arrived before the other fields are
        // read.
        assertTrue(host.runUntil(() -> "100".equals(text(upgrade, R.id.tx_next_tongban)), 20000));
        assertEquals("长安城", text(upgrade, R.id.tx_city_name));
        assertEquals("120", text(upgrade, R.id.tx_curent_tongban));
        assertTrue(upgrade.findViewById(R.id.tx_shenji_finish).isEnabled());
        // Upgrading costs the 100 shown: 120 held minus 100 leaves 20, the city rises to level 4
        // and the next level costs 500.
        upgrade.findViewById(R.id.tx_shenji_finish).performClick();
        assertTrue(host.runUntil(() -> "500".equals(text(upgrade, R.id.tx_next_tongban)), 20000));
        assertEquals(4, AppServer.state.find("cities", "id", 1).getIntValue("level"));
        assertEquals("20.00", AppServer.state.find("users", "id", 1).getString("tongpai"));
        assertEquals("20", text(upgrade, R.id.tx_curent_tongban));
        // With 20 held against a cost of 500, the button is disabled.
        assertFalse(upgrade.findViewById(R.id.tx_shenji_finish).isEnabled());

        // The title-bar control opens the upgrade rules page.
        upgrade.findViewById(R.id.other_title).performClick();
        ShenjiExplanActivity rules = (ShenjiExplanActivity) host.followStarted();
        assertTrue(host.runUntil(() -> "一级城池".equals(text(rules, R.id.tx_title_01)), 20000));
    }

    @Test
    public void lordChangesTheIntroAndTheAvatar() throws Exception {
        CityJianjieActivity profile = host.launch(intent(CityJianjieActivity.class));
        ListView vips = profile.findViewById(R.id.main_vote_list);
        // A set adapter marks the profile reply as loaded.
        assertTrue(host.runUntil(() -> vips.getAdapter() != null, 20000));
        assertEquals("长安城", text(profile, R.id.tx_city_name));
        assertEquals("铜城老李", text(profile, R.id.tx_chengzhu));

        profile.findViewById(R.id.tx_change_jianjie).performClick();
        ChangeCityJianjieActivity change = (ChangeCityJianjieActivity) host.followStarted();
        EditText intro = change.findViewById(R.id.ed_jianjie);
        // A single space counts as empty and is refused; the toast is checked at once, with no
        // wait, so the check must run on the click itself.
        intro.setText(" ");
        change.findViewById(R.id.other_title).performClick();
        assertTrue(toast("请输入城池简介"));
        intro.setText("长安城欢迎你");
        change.findViewById(R.id.other_title).performClick();
        // Saving updates both the profile screen behind and the city row on the server.
        assertTrue(host.runUntil(() -> "长安城欢迎你".equals(text(profile, R.id.tx_info)), 20000));
        assertEquals("长安城欢迎你", AppServer.state.find("cities", "id", 1).getString("intro"));

        profile.findViewById(R.id.city_head).performClick();
        // The photo popup is a private field of the screen, so reflection reaches it to click its
        // pick-photo button.
        Field popup = CityJianjieActivity.class.getDeclaredField("selectPicPopupWindow");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(profile)).getContentView().findViewById(R.id.btn_pick_photo).performClick();
        File png = File.createTempFile("city", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40 by 40 PNG is written, so the screen has an image file to read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches the PhotoSelectActvity intent that the screen started for a result
        // and hands back the file path under headimg, with 123 as the result code.
        shadowOf(profile).receiveResult(intent(PhotoSelectActvity.class), 123, new Intent().putExtra("headimg", png.getPath()));
        // The upload counts as done once the city's avatar path no longer ends with the seeded
        // /1.png.
        assertTrue(host.runUntil(() -> !AppServer.state.find("cities", "id", 1).getString("avatar").endsWith("/1.png"), 20000));
    }
}
