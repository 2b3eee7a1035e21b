/*
 * Shows a people-count text and a time text in each new_huodong_people row, read by index from two
 * parallel string lists. Rows are recycled through a ViewHolder stored as the view tag, and each
 * bind overwrites both fields.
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

public class NewHDpeopleAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPNum;
    private List<String> mPtime;

    public NewHDpeopleAdapter(Context context,
                              List<String> Pnum,
                              List<String> Ptime) {
        this.mContext = context;
        this.mPNum = Pnum;
        this.mPtime = Ptime;
    }

    @Override
    public int getCount() {
        // The count list sets the row count, so the time list must be at least as long or getView
        // throws IndexOutOfBoundsException.
        return mPNum.size();
    }

    @Override
    public Object getItem(int i) {
        return mPNum.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.new_huodong_people, null);
            viewHolder.tx_peoplenum = (TextView) view.findViewById(R.id.tx_peoplenum);
            viewHolder.tx_time = (TextView) view.findViewById(R.id.tx_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both entries are shown as given, with no added text.
        viewHolder.tx_peoplenum.setText(mPNum.get(i));
        viewHolder.tx_time.setText(mPtime.get(i));

        return view;
    }
    public class ViewHolder {
        TextView tx_peoplenum;

       TextView tx_time;
    }
}
