/*
 * Shows three parallel string columns in fuli_guize_item rows. The content1 list sets the row
 * count, and the columns are written to tx_01, tx_02 and tx_03 in that order.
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

/**
 * 福利规则
 */
public class FuliAdpter extends BaseAdapter {
    private Context mContext;
    private List<String> mContent1, mContent2, mContent3;

    public FuliAdpter(Context context, List<String> content1, List<String> content2, List<String> content3) {
        mContext = context;
        mContent1 = content1;
        mContent2 = content2;
        mContent3 = content3;
    }

    @Override
    public int getCount() {
        // content2 and content3 are read at the same index, so each needs at least this many
        // entries. An empty content1 gives an empty list.
        return mContent1.size();
    }

    @Override
    public Object getItem(int position) {
        return mContent1.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fuli_guize_item, null);
            holder.tx_01 = (TextView) convertView.findViewById(R.id.tx_01);
            holder.tx_02 = (TextView) convertView.findViewById(R.id.tx_02);
            holder.tx_03 = (TextView) convertView.findViewById(R.id.tx_03);
            // Caching the holder in the tag saves three findViewById lookups each time a row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind because a recycled view still shows the text of
        // the row it last displayed.
        holder.tx_01.setText(mContent1.get(position));
        holder.tx_02.setText(mContent2.get(position));
        holder.tx_03.setText(mContent3.get(position));
        return convertView;
    }

    public class ViewHolder {
        TextView tx_01, tx_02, tx_03;
    }

}
