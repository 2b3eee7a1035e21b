/*
 * Renders a list of message categories, one row per entry in mType. The type code chooses the
 * icon, the title and whether ll_mee is visible, and mIs_read at the same index controls an unread
 * dot. Rows are inflated from message_item once and reused through a ViewHolder kept in the view
 * tag. mIs_read must be at least as long as mType.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Category codes: 1 gives 系统消息 (system messages), 2 gives 城池消息 (city messages) and 3 gives
     * 铜牌消息 (copper plate messages), each with its own icon.
     */
    private List<Integer> mType;
    /**
     * Read flags per row: 1 hides the dot image, and any other value shows it.
     */
    private List<Integer> mIs_read;
    private Context mContext;

    public MessageAdapter(Context context,List<Integer> type,List<Integer> is_read) {
        this.mContext = context;
        this.mType=type;
        this.mIs_read=is_read;
    }

    @Override
    public int getCount() {
        return mType.size();
    }

    @Override
    public Object getItem(int i) {
        return mType.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView( int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.message_item,null);
            viewHolder.img_message_head= (ImageView) convertView.findViewById(R.id.img_message_head);
            viewHolder.img_meesage_point= (ImageView) convertView.findViewById(R.id.img_meesage_point);
            viewHolder.tx_message_name= (TextView) convertView.findViewById(R.id.tx_message_name);
            viewHolder.ll_mee= (LinearLayout) convertView.findViewById(R.id.ll_mee);
            convertView.setTag(viewHolder);
        } else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Integer entries are unboxed for ==, so values compare by number and a null entry throws.
        if(mType.get(i)==1){
            ImageManager.getInstance().loadCircleResImage(mContext,R.mipmap.message_04,viewHolder.img_message_head);
            viewHolder.tx_message_name.setText("系统消息");
            viewHolder.ll_mee.setVisibility(View.VISIBLE);
        }else if (mType.get(i)==2){
            ImageManager.getInstance().loadCircleResImage(mContext,R.mipmap.message_02,viewHolder.img_message_head);
            viewHolder.tx_message_name.setText("城池消息");
            viewHolder.ll_mee.setVisibility(View.VISIBLE);
        }else if(mType.get(i)==3){
            ImageManager.getInstance().loadCircleResImage(mContext,R.mipmap.message_03,viewHolder.img_message_head);
            viewHolder.tx_message_name.setText("铜牌消息");
            // Only type 3 hides ll_mee. Types 1 and 2 show it again, which matters when a reused
            // view last held a type 3 row.
            viewHolder.ll_mee.setVisibility(View.GONE);
        }
        if(mIs_read.get(i)==1){
            viewHolder.img_meesage_point.setVisibility(View.GONE);
        }else{
            viewHolder.img_meesage_point.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView img_message_head,img_meesage_point;
        TextView tx_message_name;
        LinearLayout ll_mee;
    }
}
