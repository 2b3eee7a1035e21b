/*
 * Renders a list of groups in which each row shows a title, a status-dependent countdown and a
 * nested list of items built from that row's slices of the nested data lists. The outer lists hold
 * one entry per row, and the nested lists hold one inner list per row with one entry per nested
 * item. getView binds the row, starts the countdown unless the status is "3", and hands the row's
 * inner lists to a fresh SuanliAdapter1. Tapping a nested item opens SuanliDetailsActivity with
 * that item's id, the row status and its remaining value.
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

/**
 * Row count comes from mTitle, so every other outer list must have at least as many entries, or
 * getView throws IndexOutOfBoundsException.
 */
public class SuanliHeadAdapter extends BaseAdapter {
    private Context       mContext;
    private List<String>  mTitle;
    private List<String>  mStatues;
    private List<String>  mStatuesText;
    private List<String>  mDay;
    private List<String>  mHour;
    private List<String>  mMinte;
    private List<String>  mSecond;
    /**
     * These nested lists are read as list.get(row).get(item); each inner list feeds one row's
     * nested adapter.
     */
    private List<List<String>>  mTime;
    private List<List<String>>  mDate;
    private List<List<String>>  mCanzhi;
    private List<List<String>>  mPrice;
    private List<List<String>>  mFanqian;
    private List<List<String>>  mProgress;
    private List<List<String>>  mShenyu;
    private List<List<Integer>> mMax;
    /**
     * The id for a nested item is read as mID.get(row).get(item) when that item is clicked.
     */
    List<List<Integer>> mID;

    public SuanliHeadAdapter(Context mContext, List<String> mTitle, List<String> mStatues,List<String>  mStatuesText,
                             List<String> mDay,List<String> mHour,
                             List<String> mMinte, List<String> mSecond, List<List<String>> mTime, List<List<String>> mDate,
                             List<List<String>> mCanzhi, List<List<String>> mPrice, List<List<String>> mFanqian, List<List<String>> mProgress,
                             List<List<String>> mShenyu, List<List<Integer>> mID, List<List<Integer>> mMax) {
        this.mContext = mContext;
        this.mTitle = mTitle;
        this.mStatues = mStatues;
        this.mDay = mDay;
        this.mHour = mHour;
        this.mMinte = mMinte;
        this.mSecond = mSecond;
        this.mStatuesText = mStatuesText;
        this.mTime = mTime;
        this.mDate = mDate;
        this.mCanzhi = mCanzhi;
        this.mPrice = mPrice;
        this.mFanqian = mFanqian;
        this.mProgress = mProgress;
        this.mShenyu = mShenyu;
        this.mID = mID;
        this.mMax = mMax;
        this.mMax = mMax;
    }

    @Override
    public int getCount() {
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


    /**
     * A single holder field is shared by all getView calls; each call overwrites it before use, so
     * it only lives for one bind.
     */
    SuanliFirstAdapter.ViewHolder viewHolder;
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        if(view == null){
            viewHolder = new SuanliFirstAdapter.ViewHolder();
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.suanli_head_item,null);
            viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
            viewHolder.tx_statue_show = (TextView) view.findViewById(R.id.tx_statue_show);
            viewHolder.mylist = (MyListview) view.findViewById(R.id.mylist);
            viewHolder.ll_line = (LinearLayout) view.findViewById(R.id.ll_line);
            viewHolder.timerView = (RushBuyCountDownTimerView) view.findViewById(R.id.timerView);
            viewHolder.tx_shengyu = (TextView) view.findViewById(R.id.tx_shengyu);


            view.setTag(viewHolder);
        }else{
            viewHolder = (SuanliFirstAdapter.ViewHolder) view.getTag();
        }
        // Every bind rewrites all shown values, because a recycled view still carries the previous
        // row's data.
        viewHolder.tx_name.setText(mTitle.get(i));
        // status "3": hide the countdown section
        if (mStatues.get(i).equals("3")){
            viewHolder.ll_line.setVisibility(View.GONE);
            viewHolder.tx_shengyu.setVisibility(View.GONE);
            viewHolder.timerView.setVisibility(View.GONE);
        }else{
            viewHolder.ll_line.setVisibility(View.VISIBLE);
            viewHolder.timerView.setVisibility(View.VISIBLE);
            viewHolder.tx_statue_show.setText(mStatuesText.get(i));
            // The countdown is seeded only from mDay, parsed as an int; a non-numeric string
            // throws NumberFormatException.
            viewHolder.timerView.addTime(Integer.parseInt(mDay.get(i)));
            // tx_shengyu ends up hidden in both branches.
            viewHolder.tx_shengyu.setVisibility(View.GONE);
            viewHolder.timerView.start();


        }


        // A new nested adapter is built on every bind, receiving this row's inner lists plus its
        // status and max list.
        SuanliAdapter1 adapter = new SuanliAdapter1(mContext, mTime.get(i), mDate.get(i), mCanzhi.get(i), mPrice.get(i),
                mFanqian.get(i), mProgress.get(i), mShenyu.get(i), mID.get(i), mStatues.get(i),mMax.get(i));
        viewHolder.mylist.setAdapter(adapter);
        // The listener captures the outer row index i, and the click position indexes into that
        // row's inner lists.
        viewHolder.mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, SuanliDetailsActivity.class);
                intent.putExtra("id",mID.get(i).get(position));
                intent.putExtra("statue",mStatues.get(i));
                // The "length" extra carries the nested item's mShenyu entry, read as
                // mShenyu.get(i).get(position).
                intent.putExtra("length",mShenyu.get(i).get(position));
                mContext.startActivity(intent);
            }
        });

        return view;
    }
    /**
     * Declares the row widget references: title, countdown line, remaining-count text, nested
     * list, status text and timer.
     */
    public static class ViewHolder {
        TextView   tx_name;
        LinearLayout ll_line;
        TextView   tx_shengyu;
        MyListview mylist;
        TextView   tx_statue_show;
        RushBuyCountDownTimerView timerView;
    }
}
