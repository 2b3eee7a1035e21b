/*
 * Opens user 1's task list and checks its rows and the end of paging. It then follows one video
 * task to its detail screen and fires the end of playback, to see the server credit coins and
 * record the video. A second test checks that the task rules screen loads the category-19 article
 * verbatim.
 */
package symetia.copper.coppercity.sign;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import symetia.copper.coppercity.AppHost;
import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.BaseInfoActivity;
import symetia.copper.coppercity.activity.TaskActivity;
import symetia.copper.coppercity.activity.TaskGuiZeActivity;
import symetia.copper.coppercity.city.ListsAfterPageTwoTest;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.SharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tasks (offline ones left out), one watched to the end for its coins; the task rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppHost.server();
        SharedPreferences.getInstance().putString("user_token", "seed-token-1");
    }

    @Test
    public void videoTasksOpenTheirDetail() throws Exception {
        TaskActivity tasks = host.launch(new Intent(app, TaskActivity.class));
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.pull_my_task)).getRefreshableView();
        // the pull indicator header plus the three online videos
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
        // Pulling past the three rows brings no more tasks, only the no-more toast.
        ListsAfterPageTwoTest.pullUp(tasks.findViewById(R.id.pull_my_task));
        assertTrue(host.toast("已经没有任务啦"));
        // Position 1 skips the header at position 0. The row's view is built straight from the
        // adapter.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("金库与钱庄使用指南", ((TextView) first.findViewById(R.id.task_title)).getText().toString());
        assertEquals("320秒", ((TextView) first.findViewById(R.id.task_time)).getText().toString());

        list.performItemClick(first, 1, 0);
        BaseInfoActivity video = (BaseInfoActivity) host.followStarted();
        // The detail screen receives the id as a serializable Integer 3, the same id later
        // recorded as media_id.
        assertEquals(3, video.getIntent().getSerializableExtra("task_id"));
        assertTrue(host.runUntil(() -> "金库与钱庄使用指南".equals(((TextView) video.findViewById(R.id.tx_name)).getText().toString()), 5000));
        // watched to the end
        shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        // The credit shows up as a tongban of 359.00 and a media_done row pointing at video 3.
        assertTrue(host.runUntil(() -> "359.00".equals(AppServer.state.find("users", "id", 1).getString("tongban")), 5000));
        assertEquals(3, AppServer.state.find("media_done", "user_id", 1).getIntValue("media_id"));
        // The list still counts header plus three, so the watched video stays listed.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 4, 5000));
    }

    @Test
    public void taskRulesShowTheirArticle() {
        TaskGuiZeActivity rules = host.launch(new Intent(app, TaskGuiZeActivity.class));
        WebView web = rules.findViewById(R.id.web);
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals(AppServer.state.find("articles", "category_id", 19).getString("content"),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
