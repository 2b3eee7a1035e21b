/*
 * Shows each URL of the list as one grid image, loaded through ImageManager. Recycled cells are
 * reused through a ViewHolder in the view's tag.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

/**
 * Grid of pictures loaded from their URLs.
 */
public class PicAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; getItem returns the URL string itself.
     */
    private List<String> mPath;

    public PicAdapter(Context context, List<String> path) {
        mContext = context;
        mPath = path;
    }

    @Override
    public int getCount() {
        return mPath.size();
    }

    @Override
    public Object getItem(int i) {
        return mPath.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated against the grid without attaching, so the item's root layout params apply.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, viewGroup, false);
            viewHolder.image = (ImageView) view.findViewById(R.id.item_grida_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Loaded on each bind, since a reused cell still shows the picture of its former position.
        ImageManager.getInstance().loadUrlImage(mContext, mPath.get(i), viewHolder.image);
        return view;
    }

    public class ViewHolder {
        ImageView image;
    }
}
