/*
 * Displays trade rows in jiaoyi_item from parallel lists of amount, time, total price, unit price,
 * an expanded flag and a status code at the same index, with the num list setting the row count.
 * Each bind writes the formatted texts and shows or hides the detail block and arrow according to
 * the flag. It styles the tx_chedan button by status and sends taps on the row header and on
 * tx_chedan to two separately registered callbacks, each with the row position.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class JiaoyiAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mNun, mTime, mTotalprice, mPerprice, mOrderno;
    /**
     * A row is expanded exactly when its entry is true at bind time. Nothing in this class changes
     * these flags.
     */
    private List<Boolean> isclick;
    /**
     * Status 1 gives tx_chedan its layout colors on border_ed_back. Any other value gives a gray
     * background with white text.
     */
    private List<Integer> mStatus;

    public JiaoyiAdapter(Context context, List<String> num, List<String> time, List<String> totalprice,
                         List<String> prerprice, List<Boolean> click, List<Integer> status, List<String> orderNo) {

        mContext = context;
        mNun = num;
        mTime = time;
        mTotalprice = totalprice;
        mPerprice = prerprice;
        isclick = click;

        mStatus = status;
        mOrderno= orderNo;
    }

    @Override
    public int getCount() {
        // Every other list is read with this same position, so each must be at least as long as
        // num.
        return mNun.size();
    }

    @Override
    public Object getItem(int position) {
        return mNun.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaoyi_item, null);
            holder.tx_tongban = (TextView) convertView.findViewById(R.id.tx_tongban);
            holder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);
            holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            holder.tx_total_price = (TextView) convertView.findViewById(R.id.tx_total_price);
            holder.tx_per_price = (TextView) convertView.findViewById(R.id.tx_per_price);
            holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
            holder.img_row = (ImageView) convertView.findViewById(R.id.img_row);
            holder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
            holder.tx_chedan = (TextView) convertView.findViewById(R.id.tx_chedan);
            // The button's original text colors are captured once at inflation, so status 1 can
            // restore them after a recycled row was switched to white.
            holder.chedanColors = holder.tx_chedan.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The amount is shown twice in different forms: for num "5" the texts become 买入铜牌5个 and
        // +5. Both prices get a leading minus, so a total of "20" shows as -20.
        holder.tx_tongban.setText("买入铜牌" + mNun.get(position) + "个");
        holder.tx_num.setText("+" + mNun.get(position));
        holder.tx_time.setText(mTime.get(position));
        holder.tx_total_price.setText("-" + mTotalprice.get(position));
        holder.tx_per_price.setText("-" + mPerprice.get(position));

        if (isclick.get(position)) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.gray_row_up, holder.img_row);
            holder.ll_detail.setVisibility(View.VISIBLE);
        } else {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.row_down, holder.img_row);
            holder.ll_detail.setVisibility(View.GONE);
        }

        // The header tap only reports the position. Expanding or collapsing takes an outside
        // change to isclick followed by a refresh of the list.
        holder.rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position); // 回调onRightItemClick
                }
            }
        });

        //状态
        if (mStatus.get(position) == 1) {
            holder.tx_chedan.setBackgroundResource(R.drawable.border_ed_back);
            holder.tx_chedan.setTextColor(holder.chedanColors);

        } else {
            holder.tx_chedan.setBackgroundResource(R.drawable.gray_back_border);
            holder.tx_chedan.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // Both listeners are reattached on every bind so the captured position matches the row now
        // displayed.
        holder.tx_chedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mleftListener != null) {
                    mleftListener.onLeftItemClick(v, position); // 回调onLeftItemClick
                }
            }
        });
        return convertView;
    }

    /**
     * This is null until set, and taps on rela are ignored while it is null.
     */
    private onRightItemClickListener mListener = null;

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private onItemClickListener mleftListener = null;

    /**
     * Registers the callback that tx_chedan taps invoke. A later call replaces the earlier
     * listener.
     */
    public void onItemClickListener(onItemClickListener leftListener) {
        mleftListener = leftListener;
    }

    public interface onItemClickListener {
        void onLeftItemClick(View v, int position);
    }


    public class ViewHolder {

        TextView tx_tongban, tx_num, tx_time, tx_total_price, tx_per_price, tx_chedan;
        ColorStateList chedanColors;
        ImageView img_row;
        LinearLayout ll_detail;
        RelativeLayout rela;
    }

}
