/*
 * Builds gonggao_item rows from four parallel string lists. titleTime sets the row count and is
 * also what getItem returns for each row. Each bind fetches or creates the holder, then copies the
 * four strings at the row's index into the four text views.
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
 * 公告适配器
 */
public class GonggaoAdapter extends BaseAdapter {
    private List<String> mTitleTime;
    private List<String> mTitle, mContent, mTime;
    private Context mContext;

    public GonggaoAdapter(Context context,List<String> titleTime,List<String>title,List<String>content,List<String>time){
        mContext=context;
        mTitleTime=titleTime;
        mTitle=title;
        mContent=content;
        mTime=time;
    }
    @Override
    public int getCount() {
        // title, content and time are indexed by the same position, so each must be at least as
        // long as titleTime.
        return mTitleTime.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns only the titleTime string, not the other fields of the row.
        return mTitleTime.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();

            convertView= LayoutInflater.from(mContext).inflate(R.layout.gonggao_item,null);
            holder.tx_flex_title= (TextView) convertView.findViewById(R.id.tx_flex_title);
            holder.tx_flex_content=(TextView)convertView.findViewById(R.id.tx_flex_content);
            holder.tx_flex_time=(TextView)convertView.findViewById(R.id.tx_flex_time);
            holder.tx_gonggao_time=(TextView)convertView.findViewById(R.id.tx_gonggao_time);

            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The view ids do not match the list names: titleTime goes into tx_flex_time and time goes
        // into tx_gonggao_time. Check this mapping when you edit the layout.
        holder.tx_flex_time.setText(mTitleTime.get(position));
        holder.tx_flex_title.setText(mTitle.get(position));
        holder.tx_flex_content.setText(mContent.get(position));
        holder.tx_gonggao_time.setText(mTime.get(position));

        return convertView;
    }
    public class ViewHolder{
        TextView tx_flex_title,tx_flex_content,tx_flex_time,tx_gonggao_time;
    }

}
