/*
 * Builds home_item rows from a title list, a number list and an array of background resource ids,
 * one of each per position. The titles set the row count. Each bind paints tx_color with the row's
 * background resource and writes the title and number.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mTitleget;
    private List<String> mNumget;
    //背景颜色
    private int[] mColor;

    public HomeAdapter(Context context, List<String> title, List<String> num, int[] color) {
        mContext = context;
        mTitleget = title;
        mNumget = num;
        mColor = color;

    }

    @Override
    public int getCount() {
        // num and color are indexed by the same position. num needs at least this many entries and
        // color at least this many elements, or getView throws an index exception.
        return mTitleget.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitleget.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item, null);
            holder.tx_color = (TextView) convertView.findViewById(R.id.tx_color);
            holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
            holder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The array holds resource ids passed to setBackgroundResource, such as drawable or color
        // ids, not ARGB color values.
        holder.tx_color.setBackgroundResource(mColor[position]);

        holder.tx_title.setText(mTitleget.get(position));
        holder.tx_num.setText(mNumget.get(position));
        return convertView;

    }

    public class ViewHolder {
        TextView tx_color, tx_title, tx_num;
    }

}
