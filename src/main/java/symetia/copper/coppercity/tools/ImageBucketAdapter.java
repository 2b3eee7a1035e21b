/*
 * Feeds a list of ImageBucket records to an AdapterView, one cell per bucket. The constructor
 * stores the given list itself, so later changes to that list show up in the cells. Inflated cells
 * are reused: each keeps its child views in a ViewHolder stored in its tag. The cover comes from
 * the bucket's first ImageItem and is loaded through ImageManager.loadLocalImage.
 */
package symetia.copper.coppercity.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

/**
 * Album grid cells: the album's first picture, its name and its picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBucket> mBuckets;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        mContext = context;
        mBuckets = buckets;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the AdapterView asks for no positions at all.
        return mBuckets == null ? 0 : mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell is inflated and searched for its children; a reused cell gets its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_bucket_item, null);
            holder.img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            holder.tx_count = (TextView) convertView.findViewById(R.id.tx_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again on each call, because a reused cell still shows the bucket it
        // showed before.
        ImageBucket bucket = mBuckets.get(position);
        holder.tx_name.setText(bucket.bucketName);
        holder.tx_count.setText(String.valueOf(bucket.count));
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageItem first = bucket.imageList.get(0);
            // The thumbnail path is used when there is one; for example, an item with a null
            // thumbnailPath shows its full imagePath instead.
            String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
            ImageManager.getInstance().loadLocalImage(mContext, path, holder.img_cover);
        } else {
            // An empty or null image list clears the cover, so a reused cell does not keep another
            // album's picture.
            holder.img_cover.setImageDrawable(null);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView img_cover;
        TextView tx_name, tx_count;
    }
}
