/*
 * Lists people with a round avatar, a count, a name and a price, building each row from four
 * parallel lists at the same index. getView inflates jion_fanli_item only when no view is offered
 * for reuse, and otherwise takes the ViewHolder from the view tag. getCount follows mPath, so
 * mNum, mName and mPrice must be at least as long.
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

public class JionFanliAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Avatar sources passed to ImageManager.loadCircleImage. This list is also what getItem
     * returns.
     */
    private List<String> mPath;
    private List<String> mNum;
    private List<String> mName;
    private List<String> mPrice;

    public JionFanliAdapter(Context context, List<String> path, List<String> num, List<String> name, List<String> price) {
        this.mContext = context;
        this.mPath = path;
        this.mNum = num;
        this.mName = name;
        this.mPrice = price;
    }

    @Override
    public int getCount() {
        return mPath.size();
    }

    @Override
    public Object getItem(int i) {
        return mPath.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jion_fanli_item, null);
            viewHolder.img_head= (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.tx_num= (TextView) convertView.findViewById(R.id.tx_num);
            viewHolder.tx_name= (TextView) convertView.findViewById(R.id.tx_name);
            viewHolder.tx_price= (TextView) convertView.findViewById(R.id.tx_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loading starts on every bind, so a reused view is given the current row's avatar source.
        ImageManager.getInstance().loadCircleImage(mContext,mPath.get(i),viewHolder.img_head);
        // Count and name are shown unchanged, and only the price gets a prefix: for example, "8"
        // becomes ￥8.
        viewHolder.tx_num.setText(mNum.get(i));
        viewHolder.tx_name.setText(mName.get(i));
        viewHolder.tx_price.setText("￥"+mPrice.get(i));
        return convertView;
    }

    public class ViewHolder {
        TextView tx_num,tx_name,tx_price;
        ImageView img_head;
    }
}
