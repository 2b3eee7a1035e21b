/*
 * Binds a list of sale records to expandable rows, with one row for each index across seven
 * parallel lists supplied by the caller. getView inflates jiaoyi_item once per recycled view and
 * caches its widgets in a ViewHolder. It then fills the text, the expand state and the button
 * styling from the lists at that index. Taps on a row and taps on tx_chedan are passed out through
 * two listener interfaces with the row position, and the adapter itself never changes any list.
 * getCount is taken from mNun alone, so the caller must keep every other list at least as long as
 * mNun.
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

public class JiaoyiOtherAdapter extends BaseAdapter {
    private List<String> mNun;
    private List<String> mTime;
    private List<String> mTotalprice;
    private List<String> mPerprice;
    /**
     * Per-row expanded flag: true shows ll_detail with the up arrow, and false hides it with the
     * down arrow. Nothing in this class writes it, so a change only shows after the owner updates
     * the list and calls notifyDataSetChanged.
     */
    private List<Boolean> isclick;
    private Context mContext;
    /**
     * Per-row status: 1 gives tx_chedan the bordered style with its original text colors, and any
     * other value gives the gray style with white text.
     */
    private List<Integer> mStatus;
    private onRightItemClickListener mListener = null;
    private onItemClickListener mleftListener = null;

    public JiaoyiOtherAdapter(Context context,List<String> mNun, List<String> mTime,
                              List<String> mTotalprice, List<String> mPerprice, List<Boolean> isclick, List<Integer> status) {
        this.mContext = context;
        this.mNun = mNun;
        this.mTime = mTime;
        this.mTotalprice = mTotalprice;
        this.mPerprice = mPerprice;
        this.isclick = isclick;
        this.mStatus = status;
    }

    @Override
    public int getCount() {
        return mNun.size();
    }

    @Override
    public Object getItem(int i) {
        return mNun.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaoyi_item, null);
            viewHolder.tx_tongban = (TextView) convertView.findViewById(R.id.tx_tongban);
            viewHolder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);
            viewHolder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            viewHolder.tx_total_price = (TextView) convertView.findViewById(R.id.tx_total_price);
            viewHolder.tx_per_price = (TextView) convertView.findViewById(R.id.tx_per_price);
            viewHolder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
            viewHolder.img_row = (ImageView) convertView.findViewById(R.id.img_row);
            viewHolder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
            viewHolder.tx_chedan = (TextView) convertView.findViewById(R.id.tx_chedan);
            // Captured once at inflation, before any status styling is applied, so that status 1
            // rows can restore the layout's own text colors after a recycled view was set to
            // white.
            viewHolder.chedanColors = viewHolder.tx_chedan.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For example, a count of "5" shows 卖出铜牌5个 here and -5 in tx_num.
        viewHolder.tx_tongban.setText("卖出铜牌" + mNun.get(position) + "个");
        viewHolder.tx_num.setText("-" + mNun.get(position));
        viewHolder.tx_time.setText("+" + mTime.get(position));
        viewHolder.tx_total_price.setText("+" + mPerprice.get(position));
        viewHolder.tx_per_price.setText(mTotalprice.get(position));
        // Unboxing the Boolean means a null entry throws here. Both branches set the image and the
        // visibility, so a recycled row never keeps the previous row's expand state.
        if (isclick.get(position)) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.gray_row_up, viewHolder.img_row);

            viewHolder.ll_detail.setVisibility(View.VISIBLE);
        } else {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.row_down, viewHolder.img_row);
            viewHolder.ll_detail.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so a recycled view reports its current position
        // and not the one it was first created for. The null check lets rows be shown before any
        // listener is set.
        viewHolder.rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRightItemClick(view, position);
                }
            }
        });
        if (mStatus.get(position) == 1) {
            viewHolder.tx_chedan.setBackgroundResource(R.drawable.border_ed_back);
            viewHolder.tx_chedan.setTextColor(viewHolder.chedanColors);
        } else {
            viewHolder.tx_chedan.setBackgroundResource(R.drawable.gray_back_border);
            viewHolder.tx_chedan.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        viewHolder.tx_chedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mleftListener != null) {
                    mleftListener.onLeftItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives taps on the rela area of a row.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives taps on tx_chedan, reported through onLeftItemClick.
     */
    public void setOnItemClickListener(onItemClickListener leftListener) {
        mleftListener = leftListener;
    }

    public interface onItemClickListener {
        void onLeftItemClick(View v, int position);
    }

    public interface onRightItemClickListener {

        void onRightItemClick(View v, int position);
    }

    public class ViewHolder {
        TextView tx_tongban, tx_num, tx_time, tx_total_price, tx_per_price, tx_chedan;
        ColorStateList chedanColors;
        LinearLayout ll_detail;
        public ImageView img_row;
        RelativeLayout rela;
    }
}
