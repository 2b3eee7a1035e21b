/*
 * Group chat screen on BaseChatSessionActivity. initView reads the group and city ids from the
 * intent, enters the JMessage group conversation and sets the title bar, while the two overrides
 * give the base class the group conversation and a filter that keeps only group messages.
 * onDestroy leaves the conversation.
 */
package symetia.copper.coppercity.activity;

import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.message.ConversationManager;

/**
 * GroupChatActivity, 群聊聊天界面
 */
public class GroupChatSessionActivity extends BaseChatSessionActivity {

    private static final String TAG = "GroupChatActivity";

    private long mGroupId;

    private int mCityId;

    @Override
    public void onDestroy() {
        // Leaves the conversation before the base teardown runs.
        JMessageClient.exitConversaion();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        // Missing extras fall back to 0.
        mCityId = getIntent().getIntExtra("city_id", 0);
        mGroupId = getIntent().getLongExtra("group_id", 0);
        JMessageClient.enterGroupConversation(mGroupId);
        BaseTitleother.setTitle(GroupChatSessionActivity.this, true, "城聊大厅", "");
        BaseTitleother.sub_img.setImageResource(R.mipmap.chat_head);
        BaseTitleother.sub_img.setVisibility(View.VISIBLE);
        BaseTitleother.re_imge.setVisibility(View.GONE);
    }

    @Override
    public Conversation getCurrentConversation() {
        // Looked up by the group id read in initView.
        return ConversationManager.conversationForGroup(mGroupId);
    }

    @Override
    protected boolean acceptMessage(Message message) {
        // Messages from other conversation types, such as single chats, are rejected.
        return ConversationType.group == message.getTargetType();
    }
}
