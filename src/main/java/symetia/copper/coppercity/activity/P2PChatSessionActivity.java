/*
 * Opens a one-to-one chat on top of the shared chat screen. initView reads the peer from the
 * intent and enters that JMessage conversation. The two overrides give the base screen the
 * conversation for the peer and a filter for incoming messages. onDestroy leaves the conversation
 * before the base teardown.
 */
package symetia.copper.coppercity.activity;

import android.text.TextUtils;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.message.ConversationManager;
import symetia.copper.coppercity.utils.message.JMessageUtil;

/**
 * One-to-one chat with the user "peer_username", titled with "peer_nickname".
 */
public class P2PChatSessionActivity extends BaseChatSessionActivity {
    /**
     * Username of the other side; the conversation lookup and the message filter both key on it.
     */
    private String mPeerUsername;

    @Override
    public void onDestroy() {
        JMessageClient.exitConversaion();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        mPeerUsername = getIntent().getStringExtra("peer_username");
        String nickname = getIntent().getStringExtra("peer_nickname");
        // Entering the conversation here is paired with exitConversaion in onDestroy.
        JMessageClient.enterSingleConversaion(mPeerUsername);
        // The title falls back to the username when no nickname was passed or it is empty.
        BaseTitleother.setTitle(this, true, TextUtils.isEmpty(nickname) ? mPeerUsername : nickname, "");
        BaseTitleother.re_imge.setVisibility(View.GONE);
    }

    @Override
    public Conversation getCurrentConversation() {
        // The conversation is looked up by the peer's username through ConversationManager.
        return ConversationManager.conversation(mPeerUsername);
    }

    @Override
    protected boolean acceptMessage(Message message) {
        // Only one-to-one messages of this peer belong here.
        return ConversationType.single == message.getTargetType()
                && TextUtils.equals(mPeerUsername, JMessageUtil.getTargetUsername(message));
    }
}
