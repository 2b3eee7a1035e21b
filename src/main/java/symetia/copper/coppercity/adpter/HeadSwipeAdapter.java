/*
 * Shows member rows in chengyuan_item, each split into a full-width left pane and a right pane of
 * fixed pixel width. The data comes from six parallel string lists read at the same index, and the
 * num list sets the row count. Each bind sizes the two panes, fills the rank, name, avatar, a
 * level icon and the rongyu and tongpai texts. It then wires a tap on the right pane to the
 * registered listener with the row position.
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
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class HeadSwipeAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Width in pixels given to the right pane. It is set only through the constructor and applied
     * in code on each bind rather than taken from the layout.
     */
    private int mRightWidth = 0;
    private List<String> mNum, mHead, mName, mType, mRongyu, mTongpai;

    public HeadSwipeAdapter(Context ctx, int rightWidth, List<String> num, List<String> head, List<String> name,
                            List<String> type, List<String> rongyu, List<String> tongpai) {

        mContext = ctx;
        mRightWidth = rightWidth;

        mNum = num;
        mHead = head;
        mName = name;
        mType = type;
        mRongyu = rongyu;
        mTongpai = tongpai;
    }

    @Override
    public int getCount() {
        // All other lists are read with the same position, so each must be at least as long as
        // num.
        return mNum.size();
    }

    @Override
    public Object getItem(int position) {
        return mNum.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflating against parent without attaching keeps the layout root's own layout
            // parameters, which a null root would drop.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chengyuan_item, parent, false);
            holder = new ViewHolder();

            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

            holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
            holder.tx_paiming = (TextView) convertView.findViewById(R.id.tx_paiming);
            holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            holder.tx_tongpai_num = (TextView) convertView.findViewById(R.id.tx_tongpai_num);
            holder.img_list_head = (ImageView) convertView.findViewById(R.id.img_list_head);
            holder.img_lever1 = (ImageView) convertView.findViewById(R.id.img_lever1);
            holder.img_lever2 = (ImageView) convertView.findViewById(R.id.img_lever2);
            holder.img_lever3 = (ImageView) convertView.findViewById(R.id.img_lever3);
            holder.tx_tongban = (TextView) convertView.findViewById(R.id.tx_tongban);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both panes are resized on every bind, recycled rows included. The left pane takes the
        // full width and the right pane gets mRightWidth pixels at full height.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        //控件赋值
        holder.tx_paiming.setText(mNum.get(position));
        holder.tx_name.setText(mName.get(position));
        holder.tx_tongpai_num.setText(mRongyu.get(position));
        // The avatar URL goes to ImageManager's circular loader on each bind.
        ImageManager.getInstance().loadCircleImage(mContext, mHead.get(position), holder.img_list_head);
        //type等级
        if (mType.get(position).equals("1")) {
            holder.img_lever1.setVisibility(View.VISIBLE);
            holder.img_lever2.setVisibility(View.GONE);
            holder.img_lever3.setVisibility(View.GONE);
        } else if (mType.get(position).equals("2")) {
            holder.img_lever1.setVisibility(View.GONE);
            holder.img_lever2.setVisibility(View.VISIBLE);
            holder.img_lever3.setVisibility(View.GONE);
        } else if (mType.get(position).equals("0")) {
            holder.img_lever1.setVisibility(View.GONE);
            holder.img_lever2.setVisibility(View.GONE);
            holder.img_lever3.setVisibility(View.VISIBLE);
        }
        holder.tx_tongban.setText(mTongpai.get(position));

        // A new listener is attached on every bind so the captured position matches the row now
        // shown, not the row the recycled view first held. With no listener set, taps do nothing.
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position); // 回调onRightItemClick
                }
            }
        });
        return convertView;
    }

    /**
     * Only one listener is kept. Setting another replaces it, and null turns the callback off.
     */
    private onRightItemClickListener mListener = null;

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * The holder is static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        RelativeLayout item_left, item_right;
        TextView item_right_txt, tx_paiming, tx_name, tx_tongpai_num, tx_tongban, title;
        ImageView img_list_head, img_lever1, img_lever2, img_lever3;
        LinearLayout ll_item;
    }
}
