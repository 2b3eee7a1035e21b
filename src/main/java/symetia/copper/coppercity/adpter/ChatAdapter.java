/*
 * Shows a chat conversation in a ListView from parallel lists, where mContent holds each row's
 * text and mFlag holds the sender name at the same position. A row whose flag equals the stored
 * "jg_username" preference uses the chat_item_from layout and the "avatar" preference image. Every
 * other row uses chat_item_to with the R.mipmap.kefu image.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mContent;
    private List<String> mHead;
    private List<String> mFlag;

    public ChatAdapter(Context context, List<String> content, List<String> head, List<String> flag) {
        this.mContext = context;
        this.mContent = content;
        this.mHead = head;
        this.mFlag = flag;
    }

    @Override
    public int getCount() {
        // The row count follows mContent alone, so mFlag must have at least as many entries, or
        // getView and getItemViewType throw on the extra positions.
        return mContent.size();
    }

    @Override
    public Object getItem(int i) {
        return mContent.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // Two row layouts (own messages and others'), so recycled views must match the row's kind
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Returns 1 when the row's sender equals the stored "jg_username" (default empty) and 0
        // otherwise. This test must agree with the inflate branch in getView, so that a recycled
        // row is handed only to rows of its own kind.
        return mFlag.get(i).equals(SharedPreferences.getInstance().getString("jg_username", "")) ? 1 : 0;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (!mFlag.get(i).equals(SharedPreferences.getInstance().getString("jg_username", ""))) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_item_to, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_item_from, null);
            }
            viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();


        }


        // This runs on every bind, not only on inflation, because a recycled holder still shows
        // the head image of the row it last displayed.
        if (!mFlag.get(i).equals(SharedPreferences.getInstance().getString("jg_username", ""))) {
            ImageManager.getInstance().loadCircleResImage(mContext, R.mipmap.kefu, viewHolder.img_head);
        } else {
            ImageManager.getInstance().loadCircleImage(mContext,SharedPreferences.getInstance().getString("avatar", ""),viewHolder.img_head);

        }


        viewHolder.tx_content.setText(mContent.get(i));


        return convertView;
    }

    public class ViewHolder {
        TextView tx_content;
        ImageView img_head;


    }
}
