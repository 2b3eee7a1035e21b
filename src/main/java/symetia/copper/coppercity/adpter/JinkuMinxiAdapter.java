/*
 * Shows a list of records, each with a time, a type label and a count, by reading three parallel
 * lists at the same index into a recycled jinku_mingxi_item row. getCount follows mTime, so mNum
 * and mType must be at least that long.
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

public class JinkuMinxiAdapter extends BaseAdapter {
    private List<String> mTime;
    private Context mContext;
    private List<String> mNum;
    private List<String> mType;

    public JinkuMinxiAdapter(Context context, List<String> time, List<String> num, List<String> type) {
        this.mContext = context;
        this.mTime = time;
        this.mNum = num;
        this.mType=type;
    }

    @Override
    public int getCount() {
        return mTime.size();
    }

    @Override
    public Object getItem(int i) {
        return mTime.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The ViewHolder is attached as the view tag on first inflation, so later binds of a
        // recycled view skip findViewById.
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.jinku_mingxi_item,null);
            viewHolder.tx_num= (TextView) convertView.findViewById(R.id.tx_num);
            viewHolder.tx_time= (TextView) convertView.findViewById(R.id.tx_time);
            viewHolder.tx_type= (TextView) convertView.findViewById(R.id.tx_type);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.tx_time.setText(mTime.get(i));
        viewHolder.tx_type.setText(mType.get(i));
        // The count always gets a plus sign whatever the type: for example, "30" shows as +30.
        viewHolder.tx_num.setText("+"+mNum.get(i));
        return convertView;
    }

    public class ViewHolder {
        TextView tx_num,tx_time,tx_type;
    }
}
