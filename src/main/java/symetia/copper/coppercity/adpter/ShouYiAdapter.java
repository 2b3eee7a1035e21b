/*
 * Shows one shouyi_item row per entry of the year list, setting the row's year text and finding
 * its nested MyListview. The year list sets both the count and the item. totalData is stored
 * beside it. Rows are reused through a ViewHolder kept in the view tag.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.view.MyListview;

import java.util.List;

public class ShouYiAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mYear;
    private List<List<String>> totalData;

    public ShouYiAdapter(Context context,
                         List<String> Year,
                         List<List<String>> totalData) {
        this.mContext = context;
        this.mYear = Year;
        this.totalData = totalData;
    }

    @Override
    public int getCount() {
        // The row count comes only from the year list.
        return mYear.size();
    }

    @Override
    public Object getItem(int i) {
        return mYear.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The nested list view is looked up once per inflated row and kept in the holder along
        // with the year text.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.shouyi_item, null);
            viewHolder.tx_year = (TextView) view.findViewById(R.id.tx_year);
            viewHolder.my_listview = (MyListview) view.findViewById(R.id.my_listview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The year entry is followed by 年, so an entry "X" displays as X年.
        viewHolder.tx_year.setText(mYear.get(i) + "年");

        return view;
    }

    public class ViewHolder {
        TextView tx_year;
        MyListview my_listview;
    }
}
