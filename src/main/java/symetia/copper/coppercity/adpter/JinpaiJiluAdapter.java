/*
 * Lists entries with a round avatar, a name, a status text and a price, reading four parallel
 * lists at one index per row. Rows are inflated from jinpai_jilu_item once and reused through a
 * ViewHolder kept in the view tag. getCount and getItem use mHead, so the other lists must be no
 * shorter.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class JinpaiJiluAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Image sources, one per row, handed to ImageManager.loadCircleImage. The size of this list
     * sets the row count.
     */
    private List<String> mHead;
    private List<String> mName;
    private List<String> mStatue;
    private List<String> mPrice;

    public JinpaiJiluAdapter(Context context, List<String> mHead, List<String> name, List<String> statue, List<String> price) {
        this.mContext = context;
        this.mHead = mHead;
        this.mName=name;
        this.mStatue=statue;
        this.mPrice=price;
    }

    @Override
    public int getCount() {
        return mHead.size();
    }

    @Override
    public Object getItem(int i) {
        return mHead.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jinpai_jilu_item, null);
            viewHolder.jinpai_name = (TextView) convertView.findViewById(R.id.jinpai_name);
            viewHolder.jinpai_statue = (TextView) convertView.findViewById(R.id.jinpai_statue);
            viewHolder.jinpai_price = (TextView) convertView.findViewById(R.id.jinpai_price);
            viewHolder.jinpai_head = (ImageView) convertView.findViewById(R.id.jinpai_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.jinpai_name.setText(mName.get(position));
        // The price string is shown after a yuan sign with no number formatting: for example,
        // "12.50" becomes ￥12.50.
        viewHolder.jinpai_price.setText("￥" + mPrice.get(position));
        // The image is requested on every bind, so a reused view is given the current row's source
        // each time.
        ImageManager.getInstance().loadCircleImage(mContext, mHead.get(position), viewHolder.jinpai_head);
        viewHolder.jinpai_statue.setText(mStatue.get(position));
        return convertView;
    }

    public class ViewHolder {

        TextView jinpai_statue, jinpai_price, jinpai_name;
        ImageView jinpai_head;
    }
}
