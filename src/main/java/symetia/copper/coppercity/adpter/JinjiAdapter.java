/*
 * Lists the given strings one per row in jinji_item, reusing recycled rows through a ViewHolder
 * stored in the row's tag.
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
 * The benefit lines of one membership level, one line per row.
 */
public class JinjiAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so the row count follows the list's current size.
     */
    private List<String> mTitle;

    public JinjiAdapter(Context context, List<String> title) {
        mContext = context;
        mTitle = title;
    }

    @Override
    public int getCount() {
        return mTitle.size();
    }

    @Override
    public Object getItem(int i) {
        return mTitle.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just the positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout's root params are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.jinji_item, null);
            viewHolder.tx_jinji = (TextView) view.findViewById(R.id.tx_jinji);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every bind, because a recycled row still shows its previous text.
        viewHolder.tx_jinji.setText(mTitle.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_jinji;
    }
}
