/*
 * Binds purchase offers to rows of R.layout.suanli_item_01 in the same way as SuanliAdapter, with
 * ViewHolder reuse. Nine parallel lists are read at one shared index per row. Title backgrounds
 * are keyed on "60天", "90天", "180天" and "360天". One adapter-wide status plus each row's remaining
 * amount decide what is shown and whether the purchase button can open SuanliDetailsActivity.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.SuanliDetailsActivity;
import symetia.copper.coppercity.view.RoundProgressBar;

import java.util.List;

public class SuanliAdapter1 extends BaseAdapter {

    /**
     * The adapter keeps the caller's lists rather than copies, so changes the caller makes later
     * show up on the next getView. An index must be valid in every list for any row below the
     * mDate size.
     */
    private List<String> mTime, mDate, mCanzhi, mPrice, mFanqian, mProgress, mShenyu;
    private List<Integer> mMax;
    private Context mContext;
    /**
     * Shared by all rows and passed unchanged as the "statue" extra.
     */
    private String status;
    /**
     * One id per row, read only inside the click listener.
     */
    List<Integer> mID;

    public SuanliAdapter1(Context c, List<String> time, List<String> date, List<String> canzhi, List<String> price, List<String> fanqian, List<String> progress, List<String> shenyu, List<Integer> id, String status, List<Integer> max) {
        mContext = c;
        mTime = time;
        mDate = date;
        mCanzhi = canzhi;
        mPrice = price;
        mFanqian = fanqian;
        mProgress = progress;
        mShenyu = shenyu;
        this.status = status;
        this.mID = id;
        mMax = max;

    }

    @Override
    public int getCount() {
        // mDate sets the number of rows, so every other list needs at least this many entries.
        return mDate.size();
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its delivery date string.
        return mDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the lists are reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and findViewById run only for a new row. Recycled rows get their cached holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent ignores the root's XML layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.suanli_item_01, null);
            viewHolder.tx_tile = (TextView) convertView.findViewById(R.id.tx_tile);
            viewHolder.tx_centent_01 = (TextView) convertView.findViewById(R.id.tx_centent_01);
            viewHolder.tx_centent_02 = (TextView) convertView.findViewById(R.id.tx_centent_02);
            viewHolder.tx_centent_03 = (TextView) convertView.findViewById(R.id.tx_centent_03);
            viewHolder.tx_centent_04 = (TextView) convertView.findViewById(R.id.tx_centent_04);
            viewHolder.tx_shengyu = (TextView) convertView.findViewById(R.id.tx_shengyu);
            viewHolder.tx_suanli = (TextView) convertView.findViewById(R.id.tx_suanli);
            viewHolder.img_reimai = (ImageView) convertView.findViewById(R.id.img_reimai);
            viewHolder.qianggou = (ImageView) convertView.findViewById(R.id.qianggou);
            viewHolder.img_shouqing = (ImageView) convertView.findViewById(R.id.img_shouqing);
            viewHolder.roundProgressBar1 = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These four labels pick a title background. Any other label, "30天" included, gets
        // pic_suanli_01, as the layout does.
        if (mTime.get(position).equals("60天")) {
            viewHolder.tx_tile.setBackgroundResource(R.mipmap.pic_suanli_01);
        } else if (mTime.get(position).equals("90天")) {
            viewHolder.tx_tile.setBackgroundResource(R.mipmap.pic_suanli_02);
        } else if (mTime.get(position).equals("180天")) {
            viewHolder.tx_tile.setBackgroundResource(R.mipmap.pic_suanli_03);
        } else if (mTime.get(position).equals("360天")) {
            viewHolder.tx_tile.setBackgroundResource(R.mipmap.pic_suanli_04);
        } else {
            viewHolder.tx_tile.setBackgroundResource(R.mipmap.pic_suanli_01);
        }
        viewHolder.tx_tile.setText(mTime.get(position));
        viewHolder.tx_centent_01.setText("交割日：" + mDate.get(position));
        viewHolder.tx_centent_02.setText("价格：" + mPrice.get(position) + "元/T");
        viewHolder.tx_centent_03.setText("到期退残值：" + mCanzhi.get(position) + "元");
        viewHolder.tx_centent_04.setText("到期返现：" + mFanqian.get(position) + "元");
        // For example, "80%" loses its last character and parses to 80 for the progress ring. A
        // one-character or non-numeric entry throws here.
        viewHolder.roundProgressBar1.setProgress(Integer.valueOf(mProgress.get(position).substring(0, mProgress.get(position).length() - 1)));
        viewHolder.tx_shengyu.setText(mShenyu.get(position) + "T");
        // This text is visible only when no stock remains; for example, an mMax of 50 reads
        // "50T算力已售罄".
        viewHolder.tx_suanli.setText(String.valueOf(mMax.get(position)) + "T算力已售罄");
        if (status.equals("3")) {
            //有剩余时全部隐藏，没有剩余时显示售罄；
            if (Integer.parseInt(mShenyu.get(position)) > 0) {
                viewHolder.qianggou.setVisibility(View.INVISIBLE);
                viewHolder.img_reimai.setVisibility(View.INVISIBLE);
                viewHolder.img_shouqing.setVisibility(View.INVISIBLE);
                viewHolder.tx_suanli.setVisibility(View.INVISIBLE);
                viewHolder.roundProgressBar1.setVisibility(View.VISIBLE);
                // With the button both hidden and disabled, a tap cannot reach the details screen.
                viewHolder.qianggou.setEnabled(false);

            } else {
                viewHolder.qianggou.setVisibility(View.GONE);
                viewHolder.img_reimai.setVisibility(View.INVISIBLE);
                viewHolder.qianggou.setEnabled(false);
                viewHolder.img_shouqing.setVisibility(View.VISIBLE);
                viewHolder.roundProgressBar1.setVisibility(View.INVISIBLE);
                // The sold-out text replaces the progress ring in the same state.
                viewHolder.tx_suanli.setVisibility(View.VISIBLE);
            }

        } else if (status.equals("1")) {
            //按钮不显示，不能进入抢购详情页面；
            viewHolder.qianggou.setVisibility(View.GONE);
            // This branch sets no progress-ring visibility.
            viewHolder.img_reimai.setVisibility(View.INVISIBLE);
            viewHolder.qianggou.setEnabled(false);
            viewHolder.img_shouqing.setVisibility(View.INVISIBLE);
            viewHolder.tx_suanli.setVisibility(View.INVISIBLE);

        } else {
            //1,还有剩余，则可以进入抢购页面；
            //2，没有剩余则显示售罄；
            if (Integer.parseInt(mShenyu.get(position)) > 0) {
                // Remaining stock with a status other than "1" or "3" is the one case that shows
                // and enables the purchase button.
                viewHolder.qianggou.setVisibility(View.VISIBLE);
                viewHolder.img_reimai.setVisibility(View.VISIBLE);
                viewHolder.img_shouqing.setVisibility(View.GONE);
                viewHolder.qianggou.setImageResource(R.mipmap.qianggou);
                viewHolder.tx_suanli.setVisibility(View.INVISIBLE);
                viewHolder.roundProgressBar1.setVisibility(View.VISIBLE);
                viewHolder.qianggou.setEnabled(true);

            } else {
                viewHolder.qianggou.setVisibility(View.GONE);
                viewHolder.img_reimai.setVisibility(View.INVISIBLE);
                viewHolder.qianggou.setEnabled(false);
                viewHolder.img_shouqing.setVisibility(View.VISIBLE);
                viewHolder.roundProgressBar1.setVisibility(View.INVISIBLE);
                viewHolder.tx_suanli.setVisibility(View.VISIBLE);
            }

        }
        // Set on each bind because convertView may have been bound to another position. The final
        // position parameter is what the listener reads.
        viewHolder.qianggou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SuanliDetailsActivity.class);
                // mID and mShenyu are read when the tap happens, not when the row is bound.
                intent.putExtra("id", mID.get(position));
                intent.putExtra("statue", status);
                intent.putExtra("length", mShenyu.get(position));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of views found once at inflation and stored as the row's tag.
     */
    public class ViewHolder {

        TextView tx_tile, tx_centent_01, tx_centent_02, tx_centent_03, tx_centent_04, tx_shengyu, tx_suanli;
        ImageView qianggou, img_reimai, img_shouqing;
        RoundProgressBar roundProgressBar1;
    }

}
