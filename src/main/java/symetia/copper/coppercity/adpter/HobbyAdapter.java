/*
 * Shows each string of the list as one grid cell. The looked-up text view is kept in a ViewHolder
 * on the cell, so a recycled cell skips findViewById.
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
 * A member's hobby tags, one name per grid cell.
 */
public class HobbyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; changes show after the adapter is notified.
     */
    private List<String> mTag;

    public HobbyAdapter(Context context, List<String> tag) {
        mContext = context;
        mTag = tag;
    }

    @Override
    public int getCount() {
        return mTag.size();
    }

    @Override
    public Object getItem(int i) {
        return mTag.get(i);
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
            // Inflated with no parent, so the root layout params of hobby_item are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.hobby_item, null);
            viewHolder.tx_hobby = (TextView) view.findViewById(R.id.tx_hobby);
            view.setTag(viewHolder);
        } else {
            // A recycled cell always carries the holder set when it was inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tx_hobby.setText(mTag.get(i));
        return view;
    }

    public class ViewHolder {
        TextView tx_hobby;
    }
}
