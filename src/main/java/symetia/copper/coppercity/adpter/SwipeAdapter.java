/*
 * Binds member rows that each have a full-width left pane and a fixed-width right pane, and
 * reports taps on the right pane through a listener. Each row shows a rank, name, head image, a
 * level icon chosen by type and two values. Rows whose 1-based position is at or beyond
 * mCanDel_position get a red background. The view's original background is kept in the holder so
 * recycled rows can get it back. The parallel lists are indexed by row, and mNum sets the count.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {
    private Context mContext        = null;
    /**
     * Width in pixels given to the right pane on every bind.
     */
    private int mRightWidth         = 0;
    /**
     * 1-based threshold: rows at or past this position are painted red.
     */
    private int mCanDel_position;
    private List<String> mType;
    private List<String> mRongyu;
    private List<String> mTongpai;
    /**
     * May be null; clicks on the right pane are then ignored.
     */
    private onRightItemClickListener mListener = null;
    private List<String> mNum;
    private List<String> mHead;
    private List<String> mName;

    public SwipeAdapter(Context ctx, int rightWidth, int canDel_position,  List<String> num, List<String> head, List<String> name, List<String> type, List<String> rongyu, List<String> tongpai)
    {
        mContext = ctx;
        mRightWidth = rightWidth;
        mNum = num;
        mHead = head;
        mName = name;
        mType = type;
        mRongyu = rongyu;
        mTongpai = tongpai;
        mCanDel_position = canDel_position;
    }
    public int getCount()
    {
        // All the other lists must be at least as long as mNum, or getView throws
        // IndexOutOfBoundsException.
        return mNum.size();
    }

    public Object getItem(int position)
    {
        return mNum.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chengyuan_item_head, parent,false);
            holder = new ViewHolder();

            holder.item_left = (RelativeLayout)convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout)convertView.findViewById(R.id.item_right);
            holder.item_right_txt = (TextView)convertView.findViewById(R.id.item_right_txt);

            holder.tx_paiming = (TextView)convertView.findViewById(R.id.tx_paiming);
            holder.tx_name = (TextView)convertView.findViewById(R.id.tx_name);
            holder.tx_tongpai_num = (TextView)convertView.findViewById(R.id.tx_tongpai_num);

            holder.img_list_head = (ImageView)convertView.findViewById(R.id.img_list_head);
            holder.img_lever1 = (ImageView)convertView.findViewById(R.id.img_lever1);
            holder.img_lever2 = (ImageView)convertView.findViewById(R.id.img_lever2);
            holder.img_lever3 = (ImageView)convertView.findViewById(R.id.img_lever3);
            holder.tx_tongban = (TextView)convertView.findViewById(R.id.tx_tongban);

            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
            // Captured once, at inflation, before any red background is applied, so it can be
            // restored later when the view is reused.
            holder.ll_item_bg = holder.ll_item.getBackground();

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The left pane fills the row, and the right pane is fixed at mRightWidth so it can sit
        // beside it.
        ViewGroup.LayoutParams lp1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);
        holder.tx_paiming.setText(mNum.get(position));
        holder.tx_name.setText(mName.get(position));
        holder.tx_tongpai_num.setText(mRongyu.get(position));
        // The head image is loaded as a circle from the URL in mHead through the shared
        // ImageManager instance.
        ImageManager.getInstance().loadCircleImage(mContext,mHead.get(position),holder.img_list_head);
        // Type "1", "2" and "0" show exactly one of the three level icons; any other value leaves
        // the icons as the view's previous binding set them.
        if(mType.get(position).equals("1")){
            holder.img_lever1.setVisibility(View.VISIBLE);
            holder.img_lever2.setVisibility(View.GONE);
            holder.img_lever3.setVisibility(View.GONE);
        }else if(mType.get(position).equals("2")){
            holder.img_lever1.setVisibility(View.GONE);
            holder.img_lever2.setVisibility(View.VISIBLE);
            holder.img_lever3.setVisibility(View.GONE);
        }else if(mType.get(position).equals("0")){
            holder.img_lever1.setVisibility(View.GONE);
            holder.img_lever2.setVisibility(View.GONE);
            holder.img_lever3.setVisibility(View.VISIBLE);
        }
        holder.tx_tongban.setText(mTongpai.get(position));
        Log.i("fgthy1",mCanDel_position + "");
        Log.i("fgthy1",(position + 1) + "");
        // Equivalent to mCanDel_position <= position + 1; with mCanDel_position 3, rows at index 2
        // and after turn red while indexes 0 and 1 keep their saved background.
        if(mCanDel_position < (position + 1) || mCanDel_position == (position + 1)){
            holder.ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            Log.i("fgthy1","111111");
        }else{
            // Restores the saved background so a recycled view that was red for a late row is not
            // still red for an early one.
            holder.ll_item.setBackgroundDrawable(holder.ll_item_bg);
        }
        // A new listener is set on every bind so the captured position matches the row now shown;
        // the listener field is read at click time, so it may be set after binding.
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                {
                    mListener.onRightItemClick(v, position);
                }
            }
        });


        return convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener)
    {
        mListener = listener;
    }

    public interface onRightItemClickListener
    {
        void onRightItemClick(View v, int position);
    }

    /**
     * Static holder cached in each row view's tag to avoid repeated findViewById calls.
     */
    static class ViewHolder
    {
        RelativeLayout item_left;
        RelativeLayout item_right;
        TextView item_right_txt;


        TextView title;
        TextView tx_paiming;
        TextView tx_name;
        TextView tx_tongpai_num;
        ImageView img_list_head;
        ImageView img_lever1;
        ImageView img_lever2;
        ImageView img_lever3;
        TextView tx_tongban;
        LinearLayout ll_item;
        Drawable ll_item_bg;
    }

}
