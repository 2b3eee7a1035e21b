/*
 * Displays one progress bar per entry, counting people against a shared maximum, with the bar
 * color and icon chosen by VIP level. mData gives each bar's value and the count text, and mVip
 * gives the level for the same index. Only levels 2 to 5 change the drawable and icon.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.ArrayList;

public class VipLeverAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Per-row people counts, used both as progress and as the row text.
     */
    private ArrayList<Integer> mData;
    /**
     * Per-row VIP level, matched against 2, 3, 4 and 5.
     */
    private ArrayList<Integer> mVip;
    /**
     * Shared progress maximum applied to every bar.
     */
    private Integer mMax;
    /**
     * Indexed by level minus 2: level 2 uses vip_color_02, level 5 uses vip_color_01.
     */
    private Integer[] mColor = {
            R.color.vip_color_02,
            R.color.vip_color_03,
            R.color.vip_color_04,
            R.color.vip_color_01,

    };

    public VipLeverAdapter(Context context, Integer max, ArrayList<Integer> data,ArrayList<Integer> mVip) {
        this.mContext = context;
        this.mData = data;
        this.mMax = max;
        this.mVip = mVip;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get row data through getItem.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vip_lever_item,null);
            holder.mProgress = (ProgressBar) convertView.findViewById(R.id.vote_detail_item_progress);
            holder.img_vip = (ImageView) convertView.findViewById(R.id.img_vip);
            holder.tx_people_num = (TextView) convertView.findViewById(R.id.tx_people_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current max; with an old max of 100, setting 300 first would clamp it to 100.
        holder.mProgress.setMax(mMax);
        // With mMax 200 and a value of 50, the bar is a quarter full.
        holder.mProgress.setProgress(mData.get(position));

        // The Integer is unboxed for the comparison; a null entry throws NullPointerException.
        if (mVip.get(position) == 2) {
            Drawable progressDrawable = mContext.getResources().getDrawable(mColor[0]);
            holder.mProgress.setProgressDrawable(progressDrawable);
            holder.img_vip.setImageResource(R.mipmap.vip_02);
        } else if (mVip.get(position) == 3) {
            Drawable progressDrawable = mContext.getResources().getDrawable(mColor[1]);
            holder.mProgress.setProgressDrawable(progressDrawable);
            holder.img_vip.setImageResource(R.mipmap.vip_03);
        } else if (mVip.get(position) == 4) {
            Drawable progressDrawable = mContext.getResources().getDrawable(mColor[2]);
            holder.mProgress.setProgressDrawable(progressDrawable);
            holder.img_vip.setImageResource(R.mipmap.vip_04);
        } else if (mVip.get(position) == 5) {
            Drawable progressDrawable = mContext.getResources().getDrawable(mColor[3]);
            holder.mProgress.setProgressDrawable(progressDrawable);
            holder.img_vip.setImageResource(R.mipmap.vip_05);
        }
        holder.tx_people_num.setText(mData.get(position) + "人");


        return convertView;
    }

    class ViewHolder {
        ImageView img_vip;
        TextView tx_people_num;
        ProgressBar mProgress;
    }
}
