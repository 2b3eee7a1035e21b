/*
 * Binds a list of TagBean to grid cells, each showing the tag name and the icon loaded from its
 * path. Recycled cells are reused through a ViewHolder kept in the view's tag.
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
import symetia.copper.coppercity.tagview.TagBean;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

/**
 * Grid of label tags: each cell shows the tag's icon and name.
 */
public class Adpter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the count follows its size at each call.
     */
    private List<TagBean> mTags;

    public Adpter(Context context, List<TagBean> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int i) {
        return mTags.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent without attaching, so the layout's root params are
            // applied and the grid adds the view itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.lable_tag_item, viewGroup, false);
            viewHolder.tag_tv = (TextView) view.findViewById(R.id.tag_tv);
            viewHolder.img_tag = (ImageView) view.findViewById(R.id.img_tag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tag_tv.setText(mTags.get(i).getTag_name());
        // Loaded on every bind, so a recycled cell gets the icon of its new position.
        ImageManager.getInstance().loadUrlImage(mContext, mTags.get(i).getTag_path(), viewHolder.img_tag);
        return view;
    }

    public class ViewHolder {
        TextView tag_tv;
        ImageView img_tag;
    }
}
