/*
 * Binds five parallel string lists to rows of the my_jion_item layout, taking the name, isvip
 * text, time, avatar address and level code for row i from index i of each list. getView reuses a
 * recycled row through its tag-held ViewHolder. It then fills the texts, picks a level badge from
 * the level code and passes the avatar to ImageManager to load as a circle.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class MyJionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This list sets the row count, so the other four lists must be at least as long. All lists
     * are held by reference, so later changes to the caller's lists show on the next redraw.
     */
    private List<String> mName;
    private List<String> mIsvip;
    private List<String> mTime;
    private List<String> mVatar;
    private List<String> mVip;

    public MyJionAdapter(Context context,
                         List<String> name,
                         List<String> isvip,
                         List<String> time,
                         List<String> vatar,
                         List<String> vip) {
        this.mContext = context;
        this.mName = name;
        this.mIsvip = isvip;
        this.mTime = time;
        this.mVatar = vatar;
        this.mVip = vip;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle. The holder is built once here and stored
        // as the tag, so later binds of this row skip the findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.my_jion_item, null);
            viewHolder.nickname = (TextView) view.findViewById(R.id.nickname);
            viewHolder.tx_isvip = (TextView) view.findViewById(R.id.tx_isvip);
            viewHolder.tx_time = (TextView) view.findViewById(R.id.tx_time);
            viewHolder.img_vip = (ImageView) view.findViewById(R.id.img_vip);
            viewHolder.img_jion_head = (ImageView) view.findViewById(R.id.img_jion_head);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nickname.setText(mName.get(i));
        viewHolder.tx_isvip.setText(mIsvip.get(i));
        viewHolder.tx_time.setText(mTime.get(i));
        // Writes the isvip text to the log under the tag drfrg on every bind.
        Log.i("drfrg", "" + mIsvip.get(i));
        // Level codes "1" to "6" map to the badges vip_01 to vip_06, so "3" loads vip_03. Entries
        // must be non-null because equals is called on them.
        if (mVip.get(i).equals("1")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_01, viewHolder.img_vip);
        } else if (mVip.get(i).equals("2")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_02, viewHolder.img_vip);
        } else if (mVip.get(i).equals("3")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_03, viewHolder.img_vip);
        } else if (mVip.get(i).equals("4")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_04, viewHolder.img_vip);
        } else if (mVip.get(i).equals("5")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_05, viewHolder.img_vip);
        } else if (mVip.get(i).equals("6")) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.vip_06, viewHolder.img_vip);
        } else {
            // Any other code clears the badge, so a recycled row does not keep the previous row's
            // badge.
            viewHolder.img_vip.setImageDrawable(null);
        }
        // The avatar string goes to ImageManager as is, with no empty check.
        ImageManager.getInstance().loadCircleImage(mContext, mVatar.get(i), viewHolder.img_jion_head);
        return view;
    }

    class ViewHolder {
        TextView nickname;
        TextView tx_isvip;
        TextView tx_time;
        ImageView img_vip; // 等级
        ImageView img_jion_head; // 头像
    }
}
