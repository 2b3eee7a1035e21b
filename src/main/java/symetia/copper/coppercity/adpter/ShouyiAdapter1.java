/*
 * Shows four-column rows of the shouyi_item_01 layout, filling tx_to_01 to tx_to_04 from the name,
 * time, num and shouyi lists at the same index. The name list alone sets the row count and the
 * item, so the other three lists must be at least as long. Recycled rows keep their ViewHolder in
 * the view tag, and each bind overwrites all four columns.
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

public class ShouyiAdapter1 extends BaseAdapter {
    private Context mContext;
    private List<String> mName;
    private List<String> mTime;
    private List<String> mNum;
    private List<String> mShouyi;

    public ShouyiAdapter1(Context context,
                          List<String> name,
                          List<String> time,
                          List<String> Num,
                          List<String> shouyi) {
        this.mContext = context;
        this.mName = name;
        this.mTime = time;
        this.mNum = Num;
        this.mShouyi = shouyi;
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
        // Ids are the positions themselves, so they do not follow an entry when the lists change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no view is offered for reuse. Otherwise the holder from its
        // tag saves the four findViewById calls.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.shouyi_item_01, null);
            viewHolder.tx_to_01 = (TextView) view.findViewById(R.id.tx_to_01);
            viewHolder.tx_to_02 = (TextView) view.findViewById(R.id.tx_to_02);
            viewHolder.tx_to_03 = (TextView) view.findViewById(R.id.tx_to_03);
            viewHolder.tx_to_04 = (TextView) view.findViewById(R.id.tx_to_04);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Columns follow the constructor's argument order, so swapping two list arguments swaps
        // those columns without any error.
        viewHolder.tx_to_01.setText(mName.get(i));
        viewHolder.tx_to_02.setText(mTime.get(i));
        viewHolder.tx_to_03.setText(mNum.get(i));
        viewHolder.tx_to_04.setText(mShouyi.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_to_01;
        TextView tx_to_02;
        TextView tx_to_03;
        TextView tx_to_04;
    }
}
