/*
 * Shows coupon rows of the my_youhui_item layout from four parallel string lists, with one row per
 * entry of the discount list. getView recycles rows through a tag-held ViewHolder and wraps the
 * period and cap values in fixed Chinese text. It sets the header background from the period text,
 * or to one shared image when the adapter was built with a non-zero isGuoqi.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class MyYouhuiAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mZhekou;
    private List<String> mZhouqi;
    private List<String> mMust;
    private List<String> mTime;
    /**
     * Zero selects per-period header backgrounds, and any other value gives every row suan_05. The
     * value is fixed at construction and applies to the whole list.
     */
    private int isGuoqi;

    public MyYouhuiAdapter(Context mContext, List<String> mZhekou, List<String> mZhouqi, List<String> mMust, List<String> mTime
    , int isGuoqi) {
        this.mContext = mContext;
        this.mZhekou = mZhekou;
        this.mZhouqi = mZhouqi;
        this.mMust = mMust;
        this.mTime = mTime;
        this.isGuoqi = isGuoqi;
    }

    @Override
    public int getCount() {
        // The discount list sets the row count, so the period, cap and time lists must be at least
        // as long.
        return mZhekou.size();
    }

    @Override
    public Object getItem(int i) {
        return mZhekou.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.my_youhui_item, null);
            viewHolder.tx_zhekou = (TextView) view.findViewById(R.id.tx_zhekou);
            viewHolder.tx_zhouqi = (TextView) view.findViewById(R.id.tx_zhouqi);
            viewHolder.tx_zuiduo = (TextView) view.findViewById(R.id.tx_zuiduo);
            viewHolder.tx_time = (TextView) view.findViewById(R.id.tx_time);
            viewHolder.linear_title = (LinearLayout) view.findViewById(R.id.linear_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tx_zhekou.setText(mZhekou.get(i));
        // A period entry "30天" shows as 限购买30天算力使用. The background match below reads the raw
        // entry, not this text.
        viewHolder.tx_zhouqi.setText("限购买" + mZhouqi.get(i) + "算力使用");
        // A cap entry "50" shows as 最高抵50元.
        viewHolder.tx_zuiduo.setText("最高抵" + mMust.get(i) + "元");
        viewHolder.tx_time.setText(mTime.get(i));
        if (isGuoqi == 0){
            // Matching is on the exact text including the 天 suffix. 30天 and 90天 both use suan_02,
            // and any other period gets suan_02, as the layout does.
            if (mZhouqi.get(i).equals("30天")) {
                viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_02);
            } else if (mZhouqi.get(i).equals("90天")) {
                viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_02);
            } else if (mZhouqi.get(i).equals("180天")) {
                viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_03);
            } else if (mZhouqi.get(i).equals("360天")) {
                viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_04);
            } else {
                viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_02);
            }
        }else {
            // A background is set on every bind in both branches, so a recycled row never keeps
            // another row's header.
            viewHolder.linear_title.setBackgroundResource(R.mipmap.suan_05);
        }

        return view;
    }

    public class ViewHolder {
        LinearLayout linear_title;
        TextView tx_zhekou;
        TextView tx_zhouqi;
        TextView tx_zuiduo;
        TextView tx_time;
    }
}
