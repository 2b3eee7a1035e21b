/*
 * Shows rows of the qianzhuang_item layout with a name, a vip type text and a percent text, read
 * by index from three parallel string lists. getCount and getItem use only the name list. getView
 * reuses the tag-held ViewHolder of a recycled row or inflates and tags a new one, then overwrites
 * all three texts so no values from the old row remain.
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

public class QianZhuangAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mName;
    private List<String> mVip;
    private List<String> mPercent;

    /**
     * mVip and mPercent must be at least as long as mName, which sets the row count.
     */
    public QianZhuangAdapter(Context mContext,
                             List<String> mName,
                             List<String> mVip,
                             List<String> mPercent) {
        this.mContext = mContext;
        this.mName = mName;
        this.mVip = mVip;
        this.mPercent = mPercent;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an id follows the position rather than the entry when the
        // lists change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a null view is inflated. A non-null view must carry this adapter's ViewHolder tag,
        // otherwise the cast fails.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.qianzhuang_item, null);
            viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
            viewHolder.tx_vip_type = (TextView) view.findViewById(R.id.tx_vip_type);
            viewHolder.tx_percent = (TextView) view.findViewById(R.id.tx_percent);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // All three texts are shown as given, with no prefix or formatting.
        viewHolder.tx_name.setText(mName.get(i));
        viewHolder.tx_vip_type.setText(mVip.get(i));
        viewHolder.tx_percent.setText(mPercent.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_name;
        TextView tx_vip_type;
        TextView tx_percent;
    }
}
