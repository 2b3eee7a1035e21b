/*
 * Backs a member search list with an internal copy of SearchMemberResponse data entries, one
 * group_member row each with an avatar and a display name. setMemberList and clearMemberList
 * change the contents and call notifyDataSetChanged so the attached list redraws. getView finds
 * child views through ViewHolder.get, picks a display name and passes the avatar address to the
 * Universal Image Loader singleton.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.model.SearchMemberResponse;
import symetia.copper.coppercity.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberListAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The adapter owns this list. Callers' entries are copied in, so later changes to the caller's
     * list do not show until setMemberList runs again.
     */
    private List<SearchMemberResponse.BodyBean.DataBean> mMemberList = new ArrayList<>();
    private LayoutInflater mInflater;

    public SearchMemberListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setMemberList(List<SearchMemberResponse.BodyBean.DataBean> memberList) {
        // A null list is ignored and leaves the current rows in place, while an empty list clears
        // them.
        if (null != memberList) {
            mMemberList.clear();
            mMemberList.addAll(memberList);
            notifyDataSetChanged();
        }
    }

    public void clearMemberList() {
        mMemberList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMemberList.size();
    }

    @Override
    public SearchMemberResponse.BodyBean.DataBean getItem(int position) {

        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_member, null);
        }

        SearchMemberResponse.BodyBean.DataBean userInfo = getItem(position);
        // Usernames is used only when the nickname is null, so an empty nickname is still shown as
        // is.
        String s = userInfo.getNickname() != null ?
                userInfo.getNickname() : userInfo.getUsernames();

        ImageView avatarView = ViewHolder.get(convertView, R.id.avatar);
        TextView nameView = ViewHolder.get(convertView, R.id.name);
        // A null or empty avatar skips the image request for this row and clears the picture.
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(Uri.parse(userInfo.getAvatar()).toString(), avatarView);
        } else {
            // Cancelling matters for recycled rows, where an earlier load for this ImageView could
            // still be running and would otherwise fill the cleared picture.
            ImageLoader.getInstance().cancelDisplayTask(avatarView);
            avatarView.setImageDrawable(null);
        }
        nameView.setText(s);

        return convertView;

    }
}
