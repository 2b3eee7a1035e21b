/*
 * Feeds news rows from four parallel lists: for each position the picture URL goes to the image
 * loader, and the title, summary and source go to text views. Row views are recycled through a
 * ViewHolder kept in the view's tag.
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

import java.util.List;

/**
 * Home news rows: picture, title, summary and source.
 */
public class HomeNewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPath;
    private List<String> mTitle;
    private List<String> mContent;
    private List<String> mCome;

    /**
     * The lists are parallel and kept by reference; path sets the row count.
     */
    public HomeNewAdapter(Context context, List<String> path, List<String> title,
                          List<String> content, List<String> come) {
        mContext = context;
        mPath = path;
        mTitle = title;
        mContent = content;
        mCome = come;
    }

    @Override
    public int getCount() {
        // Each of the other three lists must be at least this long, or getView throws
        // IndexOutOfBoundsException for the rows beyond it: with four paths and three titles, row
        // 3 fails.
        return mPath.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the title, not the whole row.
        return mTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so home_new_item's root layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_new_item, null);
            holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
            holder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
            holder.tx_come = (TextView) convertView.findViewById(R.id.tx_come);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reloaded on each bind, because a recycled row still holds the image of the row it showed
        // before.
        ImageManager.getInstance().loadUrlImage(mContext, mPath.get(position), holder.img_pic);
        holder.tx_title.setText(mTitle.get(position));
        holder.tx_content.setText(mContent.get(position));
        holder.tx_come.setText(mCome.get(position));
        return convertView;
    }

    public class ViewHolder {
        ImageView img_pic;
        TextView tx_title, tx_content, tx_come;
    }
}
