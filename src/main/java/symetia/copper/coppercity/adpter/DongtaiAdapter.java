/*
 * Binds two parallel string lists, names and times, into dongtai_item rows for a list view,
 * reusing inflated rows through a ViewHolder kept in the view tag. The name list sets the row
 * count, so the time list must be at least as long.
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

public class DongtaiAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mName, mTime;

    public DongtaiAdapter(Context context, List<String> name, List<String> time) {
        mContext = context;
        mName = name;
        mTime = time;
    }

    @Override
    public int getCount() {
        // Both lists are read with the same index, so time must hold at least this many entries or
        // getView throws IndexOutOfBoundsException.
        return mName.size();
    }

    @Override
    public Object getItem(int position) {
        return mName.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dongtai_item, null);
            holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            holder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);

            // Keeping the holder in the tag lets a recycled row skip findViewById on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tx_name.setText(mName.get(position));
        holder.tx_time.setText(mTime.get(position));
        return convertView;
    }

    public class ViewHolder {
        TextView tx_name, tx_time, tx_num;
    }
}
