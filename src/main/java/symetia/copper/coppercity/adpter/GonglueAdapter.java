/*
 * Renders gonglue_item rows that pair an image URL with a title and a content string at the same
 * index. The path list sets the row count and is what getItem returns. Each bind loads the picture
 * through ImageManager, then fills the two text views.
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
 * 攻略
 */
public class GonglueAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPath, mTitle, mContent;

    public GonglueAdapter(Context context, List<String> path, List<String> title, List<String> content) {
        mContext = context;
        mPath = path;
        mTitle = title;
        mContent = content;
    }

    @Override
    public int getCount() {
        // Title and content are read with the same position, so both must be at least as long as
        // path.
        return mPath.size();
    }

    @Override
    public Object getItem(int position) {
        return mPath.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gonglue_item, null);
            holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
            holder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);

            // The holder kept in the tag saves the three findViewById calls when the list recycles
            // a row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //加载图片
        ImageManager.getInstance().loadUrlImage(mContext, mPath.get(position), holder.img_pic);

        // The image load just above repeats on every bind, so a recycled row is given the current
        // row's URL.
        holder.tx_title.setText(mTitle.get(position));
        holder.tx_content.setText(mContent.get(position));

        return convertView;
    }

    public class ViewHolder {
        TextView tx_title, tx_content;
        ImageView img_pic;
    }

}
