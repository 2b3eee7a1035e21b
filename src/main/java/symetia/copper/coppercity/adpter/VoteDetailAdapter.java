/*
 * Shows vote results, one progress bar per option, each with its own color, a count text and a
 * name. Every row shares the max value; mData gives the bar value, and mNumget, mName and mColor
 * supply the text and color at the same index. mColor must hold at least as many entries as mData.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.ArrayList;

public class VoteDetailAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Integer> mData;
    /**
     * Count text shown as given, kept apart from the numeric progress in mData.
     */
    private ArrayList<String> mNumget;
    private Integer mMax;
    private ArrayList<String> mName;
    /**
     * Resource ids read per position; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] mColor;

    public VoteDetailAdapter(Context context, Integer mMax, ArrayList<Integer> data, ArrayList<String> numget, ArrayList<String> mName, Integer[] mColor)
    {
        this.mContext = context;
        this.mData = data;
        this.mNumget = numget;
        this.mMax = mMax;
        this.mName = mName;
        this.mColor = mColor;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_item_detail_layout, null);
            holder.mCount = (TextView) convertView.findViewById(R.id.vote_detail_item_count);
            holder.vote_name = (TextView) convertView.findViewById(R.id.vote_name);
            holder.mProgress = (ProgressBar) convertView.findViewById(R.id.vote_detail_item_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each row gets its own drawable from the id at its index, so bars can differ in color.
        Drawable progressDrawable = mContext.getResources().getDrawable(mColor[position]);
        // The max is set before the progress so the new value is not clamped to a smaller max left
        // from a previous bind.
        holder.mProgress.setMax(mMax);
        holder.mProgress.setProgressDrawable(progressDrawable);
        holder.mProgress.setProgress(mData.get(position));

        holder.mCount.setText(mNumget.get(position));
        holder.vote_name.setText(mName.get(position));
        return convertView;
    }

    class ViewHolder {
        ProgressBar mProgress;
        TextView mCount;
        TextView vote_name;
    }
}
