/*
 * Shows group members as rows with an avatar and a name, built from UserInfo objects.
 * setMemberList copies the given members into the adapter's own list and refreshes it. getView
 * picks a display name and loads the local avatar file through Universal Image Loader.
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

import cn.jpush.im.android.api.model.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	
	/**
	 * Owned by the adapter and changed only through setMemberList, so later changes to the
	 * caller's list do not show here.
	 */
	private List<UserInfo> mMemberList = new ArrayList<UserInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MemberListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setMemberList(List<UserInfo> memberList) {
		// A null argument is ignored and the current members stay shown, while an empty list
		// clears the rows.
		if (memberList != null) {
			mMemberList.clear();
			mMemberList.addAll(memberList);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mMemberList.size();
	}

	@Override
	public UserInfo getItem(int position) {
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
		UserInfo userInfo = getItem(position);
		// The nickname is used unless it is null or empty, in which case the user name is shown
		// instead.
		String name = userInfo.getNickname() != null ? userInfo.getNickname() : null;
		if (TextUtils.isEmpty(name)) {
            name = userInfo.getUserName();
        }
        ImageView avatarView = ViewHolder.get(convertView, R.id.avatar);
        TextView nameView = ViewHolder.get(convertView, R.id.name);
        // The avatar is set only when a file exists. Otherwise the picture is cleared.
        if (userInfo.getAvatarFile() != null) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(userInfo.getAvatarFile()).toString(), avatarView);
        } else {
            // Cancelling the pending load keeps an earlier request on this recycled view from
            // filling in another member's picture after it is cleared.
            ImageLoader.getInstance().cancelDisplayTask(avatarView);
            avatarView.setImageDrawable(null);
        }
        nameView.setText(name);
		return convertView;
	}

}
