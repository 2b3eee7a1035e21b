package symetia.copper.coppercity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.GroupChatSessionActivity;
import symetia.copper.coppercity.utils.DateUtils;
import symetia.copper.coppercity.utils.UiUtil;

/**
 * The city group chat row above CityChatActivity's conversation list (arguments "chengchi_id",
 * "group_id"): latest message, its time and the unread count; a tap opens the group chat.
 */
public class GroupChatEntryFragment extends Fragment {
    private TextView tx_group_message, tx_group_date, tx_group_indicator;
    /** The last entry handed in, kept until the view exists. */
    private GroupEntry mEntry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_chat_entry, container, false);
        tx_group_message = (TextView) view.findViewById(R.id.tx_group_message);
        tx_group_date = (TextView) view.findViewById(R.id.tx_group_date);
        tx_group_indicator = (TextView) view.findViewById(R.id.tx_group_indicator);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = getArguments() != null ? getArguments() : new Bundle();
                Intent intent = new Intent(getActivity(), GroupChatSessionActivity.class);
                intent.putExtra("city_id", args.getInt("chengchi_id", 0));
                intent.putExtra("group_id", args.getLong("group_id", 0L));
                startActivity(intent);
            }
        });
        showEntry();
        return view;
    }

    /** Shows the group's latest state; CityChatActivity calls it whenever the group changes. */
    public void setGroupEntry(GroupEntry entry) {
        mEntry = entry;
        showEntry();
    }

    private void showEntry() {
        if (mEntry == null || tx_group_message == null) {
            return;
        }
        tx_group_message.setText(mEntry.lastestMessage);
        tx_group_date.setText(mEntry.createDate > 0 ? DateUtils.formatTimeMillis(mEntry.createDate) : "");
        // Like the conversation rows: no text and no badge when nothing is unread.
        boolean unread = mEntry.unreadMessageCount > 0;
        tx_group_indicator.setText(unread ? String.valueOf(mEntry.unreadMessageCount) : null);
        tx_group_indicator.setBackground(unread ? UiUtil.getDrawable(getActivity(), R.mipmap.cicle_select) : null);
    }

    /** Unread count, latest message text and its time (ms) of the group conversation. */
    public static final class GroupEntry {
        private final int unreadMessageCount;
        private final String lastestMessage;
        private final long createDate;

        public GroupEntry(int unreadMessageCount, String message, long createDate) {
            this.unreadMessageCount = unreadMessageCount;
            this.lastestMessage = message;
            this.createDate = createDate;
        }
    }
}
