/*
 * Builds city_message_item rows from parallel lists, taking the count from the name list. Each row
 * has a left content area and a right area of fixed width. getView sizes both areas on every bind,
 * fills name, time and content, and toggles an unread dot. Clicks on the right area go to a
 * listener set through setOnRightItemClickListener; it is read at click time, so it may be set
 * before or after the list is shown.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class CityMessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mName;
    private List<String> mTime;
    private List<String> mContent;
    private List<Integer> mIs_read;

    /**
     * Width of the right area in pixels, given at construction; the left area always fills the
     * row.
     */
    private int mRightWidth = 0;

    public  CityMessageAdapter(Context context, int rightWidth, List<String> name, List<String> time, List<String> content, List<Integer> is_read){
        mContext= context;
        mName= name;
        mTime=time;
        mContent=content;
        mIs_read=is_read;
        mRightWidth = rightWidth;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder{
        TextView tx_type_name, tx_time,tx_content;
        ImageView img_meesage_point;
        RelativeLayout item_left,item_right;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view==null){
            viewHolder = new ViewHolder();
            // With a null parent, the root layout attributes of city_message_item are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.city_message_item, null);
            viewHolder.tx_type_name= view.findViewById(R.id.tx_type_name);
            viewHolder.tx_time= view.findViewById(R.id.tx_time);
            viewHolder.tx_content= view.findViewById(R.id.tx_content);
            viewHolder.img_meesage_point= view.findViewById(R.id.img_meesage_point);
            viewHolder.item_left= view.findViewById(R.id.item_left);
            viewHolder.item_right= view.findViewById(R.id.item_right);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }



        // Layout params are reapplied on every bind, not only when a row is inflated. The
        // LinearLayout.LayoutParams type assumes item_left and item_right sit in a LinearLayout.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewHolder.item_left.setLayoutParams(lp1);

        // For example, a rightWidth of 200 gives a right area 200 px wide at full row height.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        viewHolder.item_right.setLayoutParams(lp2);
        viewHolder.tx_type_name.setText(mName.get(i));
        viewHolder.tx_time.setText(mTime.get(i));
        viewHolder.tx_content.setText(mContent.get(i));
        // Only 1 counts as read and hides the dot; 0 or any other value shows it. Unboxing means a
        // null entry throws.
        if (mIs_read.get(i)==1){
            viewHolder.img_meesage_point.setVisibility(View.GONE);
        }else {
            viewHolder.img_meesage_point.setVisibility(View.VISIBLE);
        }
        //设置右侧按钮的回调
        viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set. The position passed is the i
                // captured when this row was bound.
                if (mListener != null) {
                    mListener.onRightItemClick(v, i);

                }
            }
        });
        return view;
    }
    //右侧按钮的监听接口
    public interface onRightItemClickListener {

        void onRightItemClick(View v, int position);

    }

    /**
     * Null until setOnRightItemClickListener is called; passing null turns the callbacks off
     * again.
     */
    private onRightItemClickListener mListener = null;

    //设置右侧按钮的监听

    public void setOnRightItemClickListener(onRightItemClickListener listener) {

        this.mListener = listener;

    }
}
