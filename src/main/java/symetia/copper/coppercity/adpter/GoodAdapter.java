/*
 * Lists pairs of time and number strings in good_item rows. The time list sets the row count, and
 * rows are reused through a tagged ViewHolder.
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

public class GoodAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mTime, mNum;

    public GoodAdapter(Context context, List<String> time, List<String> num) {
        mContext = context;
        mTime = time;
        mNum = num;
    }

    @Override
    public int getCount() {
        // The num list is read with the same index, so it must have at least as many entries as
        // time or getView throws IndexOutOfBoundsException.
        return mTime.size();
    }

    @Override
    public Object getItem(int position) {
        return mTime.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.good_item, null);
            holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            holder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Both texts are set on every bind, since a reused row still holds the previous row's
        // values.
        holder.tx_time.setText(mTime.get(position));
        holder.tx_num.setText(mNum.get(position));
        return convertView;
    }

    public class ViewHolder {
        TextView tx_time, tx_num;
    }
}
