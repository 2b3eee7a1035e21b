/*
 * Shows two texts per row of the sign_good_item layout, with tx_01 from the first list and tx_02
 * from the second at the same index. The first list sets the row count and the item returned by
 * getItem, so the second list must be at least as long. Rows are recycled through a ViewHolder
 * stored as the view tag.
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

public class SignGoodAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mData1;
    private List<String> mData2;

    public SignGoodAdapter(Context context,
                           List<String> data1,
                           List<String> data2) {
        this.mContext = context;
        this.mData1 = data1;
        this.mData2 = data2;
    }

    @Override
    public int getCount() {
        return mData1.size();
    }

    @Override
    public Object getItem(int i) {
        return mData1.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflating only on a null view and reading the tag otherwise keeps one holder per row
        // view for that view's whole life.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.sign_good_item, null);
            viewHolder.tx_01 = (TextView) view.findViewById(R.id.tx_01);
            viewHolder.tx_02 = (TextView) view.findViewById(R.id.tx_02);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both entries are shown as given on each bind, which replaces any text left from the
        // row's previous position.
        viewHolder.tx_01.setText(mData1.get(i));
        viewHolder.tx_02.setText(mData2.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_01;
        TextView tx_02;
    }
}
