/*
 * Keeps a list of IM messages without duplicates, ordered by creation time, and binds each one
 * into a RecyclerView row. Callers push messages through addMessage or addMessages, which re-sort
 * the list and refresh the view. Binding picks an incoming or outgoing layout by message direction
 * and loads the sender's avatar. It shows a timestamp by comparing the message with the previous
 * one, then hands the text and image views to the ChatMessageProcessor chosen for that message.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.DateUtils;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.message.ChatMessageProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表的adapter
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Kept sorted by ascending getCreateTime after every insertion; the timestamp logic in
     * onBindViewHolder relies on position - 1 being the next older message.
     */
    private List<Message> mMessageList = new ArrayList<>();

    private Comparator<Message> messageAscComparator;

    private class MessageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatarView;

        private TextView mTimeView;

        private ChatViewWrapper mMessageViewWrapper;

        private ImageView mVipLevelView;

        private TextView mMessageCountIndicatgor;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            mVipLevelView = (ImageView) itemView.findViewById(R.id.vip_level);
            mTimeView = (TextView) itemView.findViewById(R.id.time);
            // The message TextView and image_content ImageView are wrapped, so the processor
            // reaches them through the HierarchicalViewWrapper getters and not through this
            // holder.
            mMessageViewWrapper = new ChatViewWrapper((TextView) itemView.findViewById(R.id.message),
                    (ImageView) itemView.findViewById(R.id.image_content));
        }
    }

    private final class ChatViewWrapper extends ChatMessageProcessor.HierarchicalViewWrapper {

        private TextView mMessageView;

        private ImageView mImageView;

        private ChatViewWrapper(TextView textview, ImageView imageView) {
            this.mMessageView = textview;
            this.mImageView = imageView;
        }

        @Override
        public TextView getTextView() {
            return mMessageView;
        }

        @Override
        public ImageView getImageView() {
            return mImageView;
        }
    }

    public ChatMessageListAdapter(Context context) {
        mContext = context;
        initComparator();
    }

    private void initComparator() {
        // Both branches order by ascending create time, with equal times comparing as 0. The
        // hand-written lambda covers API levels below 24, where Comparator.comparing is
        // unavailable.
        if (Build.VERSION.SDK_INT >= 24) {
            messageAscComparator = Comparator.comparing(Message::getCreateTime, Long::compare);
        } else {
            messageAscComparator = (m1, m2) -> (m1.getCreateTime() > m2.getCreateTime()) ? 1
                    : ((m1.getCreateTime() < m2.getCreateTime()) ? -1 : 0);
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    private Message getItem(int position) {
        // A negative position yields null instead of throwing, which lets onBindViewHolder ask for
        // index - 1 on the first row; positions past the end still throw.
        return position < 0 ? null : mMessageList.get(position);
    }

    public void addMessage(Message message) {
        addMessage(message, true);
    }

    private void addMessage(Message message, boolean isNiftyDatasetChange) {
        // contains relies on Message.equals, so a message already present is ignored and no
        // refresh happens. The whole list is re-sorted after each add, so a message with an older
        // create time lands before newer ones whatever order it arrives in.
        if (!mMessageList.contains(message) && mMessageList.add(message)) {
            if (Build.VERSION.SDK_INT >= 24) {
                mMessageList.sort(messageAscComparator);
            } else {
                Collections.sort(mMessageList, messageAscComparator);
            }
            if (isNiftyDatasetChange) {
                notifyDataSetChanged();
            }
        }
    }

    public void addMessages(List<Message> messageList) {
        if (messageList != null && !messageList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= 24) {
                // Each add passes false, so the list is re-sorted for every item but notified only
                // once, after the loop.
                messageList.forEach(m -> addMessage(m, false));
            } else {
                for (Message m : messageList) {
                    addMessage(m, false);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 (received messages) uses the others layout; any other type uses the self layout.
        return viewType == 0 ? new MessageViewHolder(View.inflate(mContext, R.layout.group_chat_item_others, null))
                : new MessageViewHolder(View.inflate(mContext, R.layout.group_chat_item_self, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        Message message = getItem(index);

        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;

        // The avatar comes from the sender's local avatar file as a file URI, else from the avatar
        // string if it is not empty, else from the R.mipmap.ic_luancher resource. Load exceptions
        // are printed and leave the view as it was.
        if (message.getFromUser().getAvatarFile() != null) {
            try{
            ImageManager.getInstance().loadCircleImage(mContext,Uri.fromFile(message.getFromUser().getAvatarFile()).toString(),messageViewHolder.mAvatarView);
           }catch (Exception e){
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(message.getFromUser().getAvatar())){
            try{
                ImageManager.getInstance().loadCircleImage(mContext,message.getFromUser().getAvatar(),messageViewHolder.mAvatarView);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            ImageManager.getInstance().loadCircleResImage(mContext,R.mipmap.ic_luancher, messageViewHolder.mAvatarView);
        }

        // On row 0 previous is null, so the time always shows. On a later row, the time shows only
        // if this message is at least DateUtils.ONE_MINUTE_MILLIS newer than the row above.
        // Otherwise the view is set to GONE, so a recycled row does not keep an old timestamp.
        Message previous = getItem(index - 1);
        if (previous == null) {
            messageViewHolder.mTimeView.setText(DateUtils.formatTimeMillis(message.getCreateTime()));
            messageViewHolder.mTimeView.setVisibility(View.VISIBLE);
        } else {
            long delta = message.getCreateTime() - previous.getCreateTime();
            if (delta >= DateUtils.ONE_MINUTE_MILLIS) {
                messageViewHolder.mTimeView.setText(DateUtils.formatTimeMillis(message.getCreateTime()));
                messageViewHolder.mTimeView.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.mTimeView.setVisibility(View.GONE);
            }
        }

        // ChatMessageProcessor.from picks a processor for this message, and that processor then
        // fills the wrapped text and image views.
        ChatMessageProcessor.from(message)
                .processMessage(message, messageViewHolder.mMessageViewWrapper);

    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        // Only MessageDirect.receive maps to 0; any other direction is treated as the user's own
        // message and gets the self layout.
        return MessageDirect.receive == message.getDirect() ? 0 : 1;
    }

}
