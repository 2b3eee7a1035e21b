/*
 * Lists the members of a JMessage group with pull-down refresh. Each load goes through
 * loadMemberList, which only calls JMessageClient when SemaphoreUtil grants the lock keyed on this
 * activity, so overlapping refreshes are skipped. GroupMemberCallback releases that lock, ends the
 * refresh animation and passes the members to the adapter. Tapping a member opens a one-to-one
 * chat unless it is the logged-in user, and the search icon opens SearchMemberListActivity for the
 * same group.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.model.UserInfo;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.MemberListAdapter;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.SemaphoreUtil;
import symetia.copper.coppercity.utils.SharedPreferences;
import symetia.copper.coppercity.utils.message.JMessageUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class GroupMemberListActivity extends BaseActivity {

    private long mGroupId;

    private int mCityId;

    private PullToRefreshListView mMemberListView;
    private MemberListAdapter mAdapter;

    /**
     * One callback instance serves every load.
     */
    private GroupMemberCallback mCallback = new GroupMemberCallback();


    @Override
    public void onDestroy() {
        // Clears the lock entry kept for this activity's tag.
        SemaphoreUtil.clearLockForTag(this);
        super.onDestroy();
    }


    @Override
    protected void initView() {
        mGroupId = getIntent().getLongExtra("group_id", 0);
        mCityId = getIntent().getIntExtra("city_id", 0);
        setContentView(R.layout.group_member_list);
        BaseTitleother.setTitle(GroupMemberListActivity.this, true, "成员", "");
        BaseTitleother.sub_img.setImageResource(R.mipmap.search);
        BaseTitleother.sub_img.setVisibility(View.VISIBLE);
        BaseTitleother.re_imge.setVisibility(View.VISIBLE);
        BaseTitleother.re_imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupMemberListActivity.this, SearchMemberListActivity.class);
                intent.putExtra("group_id", mGroupId);
                // The city id is sent under "chengchi_id", not "city_id".
                intent.putExtra("chengchi_id", mCityId);
                startActivity(intent);
            }
        });
        mMemberListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mMemberListView.setAdapter(mAdapter = new MemberListAdapter(this));
        mMemberListView.setOnRefreshListener(refreshView -> loadMemberList());
        // Only pull-down refresh is offered; there is no load-more gesture.
        mMemberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mMemberListView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows shift list positions, so with one header position 1 maps to adapter item
            // 0.
            UserInfo userInfo = mAdapter.getItem(position - mMemberListView.getRefreshableView().getHeaderViewsCount());
            // Compares with the stored "jg_username"; if none is stored the empty default never
            // matches a member name.
            if (SharedPreferences.getInstance().getString("jg_username", "").equals(userInfo.getUserName())) {
                Toast.makeText(getApplicationContext(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), P2PChatSessionActivity.class);
                intent.putExtra("peer_username", userInfo.getUserName());
                intent.putExtra("peer_nickname", userInfo.getNickname());
                startActivity(intent);
            }
        });
    }

    @Override
    void initData() {

        loadMemberList();
    }

    private void loadMemberList() {
        // When the lock is already held by a pending load, this call does nothing.
        if (SemaphoreUtil.tryLockForTag(this)) {
            JMessageClient.getGroupMembers(mGroupId, mCallback);
        }
    }

    final class GroupMemberCallback extends GetGroupMembersCallback {

        private GroupMemberCallback() {
        }

        @Override
        public void gotResult(int responseCode, String responseMessage, List<UserInfo> members) {
            // The lock is released first so the next pull can start a new load whatever this
            // result was.
            SemaphoreUtil.releaseIfNecessaryForTag(GroupMemberListActivity.this);
            mMemberListView.onRefreshComplete();
            if (responseCode == 0) {
                if (members != null) {
                    Observable.create(emitter -> {
                        mAdapter.setMemberList(members);
                        emitter.onComplete();
                    }).doOnComplete(() -> mMemberListView.onRefreshComplete())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                }
            } else {
                // The original text is kept because responseMessage is replaced by its Chinese
                // form before the login check.
                String originalMessage = responseMessage;
                if ("Have not logged in.".equals(responseMessage)) {
                    responseMessage = "未登录状态";
                }
                Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
                if ("Have not logged in.".equals(originalMessage)) {
                    JMessageUtil.startLoginService(GroupMemberListActivity.this);
                }
            }
        }
    }
}
