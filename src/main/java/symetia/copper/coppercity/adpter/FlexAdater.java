/*
 * Fills flexibale_item rows from four parallel lists holding an image URL, a title, content and a
 * time at the same index. The title list sets the row count. Each bind gets the cached holder,
 * passes the URL to ImageManager for the head image, then writes the three texts.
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
 * 灵活就业
 */
public class FlexAdater extends BaseAdapter {
    private Context mContext;
    private List<String> mPath, mTitle, mContent, mTime;

    public FlexAdater(Context context, List<String> path, List<String> title, List<String> content, List<String> time) {
        mContext = context;
        mTitle = title;
        mPath = path;
        mContent = content;
        mTime = time;
    }

    @Override
    public int getCount() {
        // Path, content and time are read at the same position, so each must be at least as long
        // as the title list.
        return mTitle.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an id does not stay with its item if the lists are
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.flexibale_item, null);
            holder.img_flex_head = (ImageView) convertView.findViewById(R.id.img_flex_head);
            holder.tx_flex_title = (TextView) convertView.findViewById(R.id.tx_flex_title);
            holder.tx_flex_content = (TextView) convertView.findViewById(R.id.tx_flex_content);
            holder.tx_flex_time = (TextView) convertView.findViewById(R.id.tx_flex_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //加载图片
        ImageManager.getInstance().loadUrlImage(mContext, mPath.get(position), holder.img_flex_head);
        // The image request above runs on every bind, recycled rows included, so a reused view is
        // given this row's URL each time.
        holder.tx_flex_title.setText(mTitle.get(position));
        holder.tx_flex_content.setText(mContent.get(position));
        holder.tx_flex_time.setText(mTime.get(position));

        return convertView;
    }

    public class ViewHolder {
        ImageView img_flex_head;
        TextView tx_flex_title, tx_flex_content, tx_flex_time;
    }

}
