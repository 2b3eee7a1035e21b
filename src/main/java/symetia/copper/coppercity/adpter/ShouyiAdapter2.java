/*
 * Fills three-column rows from three parallel lists, reusing row views through a ViewHolder stored
 * in each row's tag.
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
 * Three-column rows: name, time and phone number fill tx_to_01 to tx_to_03.
 */
public class ShouyiAdapter2 extends BaseAdapter {
    private Context mContext;
    private List<String> mName;
    private List<String> mTime;
    private List<String> mPhone;

    /**
     * The lists are kept by reference and must be parallel; name sets the row count.
     */
    public ShouyiAdapter2(Context context, List<String> name, List<String> time, List<String> phone) {
        this.mContext = context;
        this.mName = name;
        this.mTime = time;
        this.mPhone = phone;
    }

    @Override
    public int getCount() {
        // The time and phone lists must be at least this long, or getView throws for the rows past
        // their end: three names with two times fails at row 2.
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        // The item is the name alone.
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout's root params are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.shouyi_item_02, null);
            viewHolder.tx_to_01 = (TextView) view.findViewById(R.id.tx_to_01);
            viewHolder.tx_to_02 = (TextView) view.findViewById(R.id.tx_to_02);
            viewHolder.tx_to_03 = (TextView) view.findViewById(R.id.tx_to_03);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // All three columns are set on each bind, so a recycled row drops the previous row's
        // values.
        viewHolder.tx_to_01.setText(mName.get(i));
        viewHolder.tx_to_02.setText(mTime.get(i));
        viewHolder.tx_to_03.setText(mPhone.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_to_01;
        TextView tx_to_02;
        TextView tx_to_03;
    }
}
