/*
 * Builds a two-level list in which each outer row shows a group title and status header and embeds
 * a MyListview. The rows of that MyListview are bound by a new SuanliAdapter built from the
 * group's inner lists. The outer position selects the group in each List<List<...>> field and the
 * inner position selects the offer, so the inner lists at one outer index must line up. The
 * group's status drives both the header (countdown timer, remaining days, or neither) and the
 * nested adapter's button rules. Tapping a nested row opens SuanliDetailsActivity with the same
 * extras the nested purchase button sends.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.activity.SuanliDetailsActivity;
import symetia.copper.coppercity.view.MyListview;
import symetia.copper.coppercity.view.RushBuyCountDownTimerView;

import java.util.List;

public class SuanliFirstAdapter extends BaseAdapter {
    /**
     * A field rather than a local, reassigned at the start of every getView, so it holds the
     * holder of the row currently being bound.
     */
    ViewHolder viewHolder;
    /**
     * Per-group values indexed by the outer position. mDay is parsed as an int for statuses "2"
     * and "1".
     */
    private List<String> mTitle, mStatues, mDay, mHour, mMinte, mSecond, mStatuesText;
    /**
     * The outer index picks the group and the inner list holds that group's offers, which are
     * handed unchanged to a SuanliAdapter.
     */
    private List<List<String>> mTime, mDate, mCanzhi, mPrice, mFanqian, mProgress, mShenyu;
    List<List<Integer>> mID;
    private List<List<Integer>> mMax;
    private Context mContext;

    public SuanliFirstAdapter(Context c, List<String> title, List<String> statue, List<String> statueText, List<String> day, List<String> hour, List<String> minute, List<String> second,
                              List<List<String>> time, List<List<String>> date, List<List<String>> canzhi, List<List<String>> price, List<List<String>> fanqian,
                              List<List<String>> progress, List<List<String>> shenyu, List<List<Integer>> id, List<List<Integer>> max) {
        mContext = c;
        mTitle = title;
        mStatues = statue;
        mDay = day;
        mHour = hour;
        mMinte = minute;
        mSecond = second;
        mStatuesText = statueText;
        mTime = time;
        mDate = date;
        mCanzhi = canzhi;
        mPrice = price;
        mFanqian = fanqian;
        mProgress = progress;
        mShenyu = shenyu;
        mID = id;
        mMax = max;

    }

    @Override
    public int getCount() {
        // mTitle sets the group count, so every other outer list needs at least this many entries.
        return mTitle.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.suanli_first_item, null);
            viewHolder.tx_name = (TextView) convertView
                    .findViewById(R.id.tx_name);
            viewHolder.tx_statue_show = (TextView) convertView.findViewById(R.id.tx_statue_show);
            viewHolder.mylist = (MyListview) convertView.findViewById(R.id.mylist);
            viewHolder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            viewHolder.timerView = (RushBuyCountDownTimerView) convertView.findViewById(R.id.timerView);
            viewHolder.tx_shengyu = (TextView) convertView.findViewById(R.id.tx_shengyu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tx_name.setText(mTitle.get(position));
        // Only statuses "3", "2" and "1" change the header. Any other value leaves the
        // visibilities the recycled view already had.
        if (mStatues.get(position).equals("3")) {
            viewHolder.ll_line.setVisibility(View.GONE);
            viewHolder.tx_shengyu.setVisibility(View.GONE);
            viewHolder.timerView.setVisibility(View.GONE);
        } else if (mStatues.get(position).equals("2")) {
            viewHolder.ll_line.setVisibility(View.VISIBLE);
            viewHolder.timerView.setVisibility(View.VISIBLE);
            viewHolder.tx_statue_show.setText(mStatuesText.get(position));
            // The raw mDay value is given to the timer before start(), so it must parse as an int.
            viewHolder.timerView.addTime(Integer.parseInt(mDay.get(position)));
            viewHolder.tx_shengyu.setVisibility(View.GONE);
            viewHolder.timerView.start();
        } else if (mStatues.get(position).equals("1")) {
            viewHolder.tx_shengyu.setVisibility(View.VISIBLE);
            viewHolder.ll_line.setVisibility(View.VISIBLE);
            viewHolder.timerView.setVisibility(View.GONE);
            // Below, integer division drops partial days: 172800 seconds shows "2天", and 100000
            // shows "1天".
            viewHolder.tx_statue_show.setText(mStatuesText.get(position));
            // 秒数换算成天数
            viewHolder.tx_shengyu.setText(Integer.parseInt(mDay.get(position)) / (60 * 60 * 24) + "天");
        }
        // A fresh nested adapter is built on every bind and given this group's status, so all of
        // the group's offers take the same status branch in SuanliAdapter.getView.
        SuanliAdapter adapter = new SuanliAdapter(mContext, mTime.get(position), mDate.get(position), mCanzhi.get(position), mPrice.get(position), mFanqian.get(position), mProgress.get(position), mShenyu.get(position),
                mID.get(position), mStatues.get(position), mMax.get(position));
        viewHolder.mylist.setAdapter(adapter);
        // position is the outer group and position1 is the tapped offer within it. Together they
        // index the nested id and remaining-amount lists.
        viewHolder.mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                Intent intent = new Intent(mContext, SuanliDetailsActivity.class);
                intent.putExtra("id", mID.get(position).get(position1));
                intent.putExtra("statue", mStatues.get(position));
                intent.putExtra("length", mShenyu.get(position).get(position1));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder {
        TextView tx_name, tx_statue_show, tx_shengyu;
        MyListview mylist;
        RushBuyCountDownTimerView timerView;
        LinearLayout ll_line;

    }
}
