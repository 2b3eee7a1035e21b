/*
 * Shows a list of records, one row per entry, with a date, a masked phone number and a total
 * suffixed with "T". The three lists are parallel and indexed by row. getCount uses the date list,
 * so the other two lists must be at least as long.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class SuanliJiluAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatime;
    private List<String> mPhonenum;
    private List<String> mTotal;

    public SuanliJiluAdapter(Context mContext, List<String> mDatime, List<String> mPhonenum, List<String> mTotal) {
        this.mContext = mContext;
        this.mDatime = mDatime;
        this.mPhonenum = mPhonenum;
        this.mTotal = mTotal;
    }

    @Override
    public int getCount() {
        return mDatime.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatime.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // The holder is created and tagged only when a new view is inflated; recycled views reuse
        // the holder stored in their tag.
        ViewHolder viewHolder = null;
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.suanli_jilu_item,null);
            viewHolder.tx_date = (TextView) view.findViewById(R.id.tx_date);
            viewHolder.tx_phone = (TextView) view.findViewById(R.id.tx_phone);
            viewHolder.tx_suanli = (TextView) view.findViewById(R.id.tx_suanli);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tx_date.setText(mDatime.get(position));
        // The phone number goes through setNum, so short or empty numbers pass null to setText.
        viewHolder.tx_phone.setText(setNum(mPhonenum.get(position)));
        viewHolder.tx_suanli.setText(mTotal.get(position) + "T");
        return view;
    }
    public class ViewHolder{
        TextView tx_date;
        TextView tx_phone;
        TextView tx_suanli;
    }
    // Masks the middle digits of a phone number, keeping the first 3 and last 4
    private String setNum(String pNumber) {
        // Stays null when the input is empty or has six characters or fewer, and that null is
        // returned.
        String s = null;

        if (!TextUtils.isEmpty(pNumber) && pNumber.length() > 6) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < pNumber.length(); i++) {
                char c = pNumber.charAt(i);

                // Positions 3 through length-5 become '*'; for "13812345678" (length 11) indices 3
                // to 6 are masked, giving "138****5678". A 7-character input masks nothing,
                // because the range 3..2 is empty.
                if (i >= 3 && i <= pNumber.length() - 5) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            s = sb.toString();
        }

        return s;
    }
}
