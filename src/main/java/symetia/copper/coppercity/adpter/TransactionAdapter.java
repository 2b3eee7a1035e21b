/*
 * Shows transaction rows with a title, time and amount, where the amount's unit suffix depends on
 * a single flag given to the constructor for the whole list. The lists are parallel by row index,
 * and the count comes from mTime.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {
    private List<String> mTime;
    private List<String> mTitle;
    private List<String> mMoney;
    private List<String> mType;
    private Context mContext;
    /**
     * Chooses the amount suffix for every row; it is compared with equals, so a null flag throws
     * NullPointerException on the first bind.
     */
    private String flag;


    public TransactionAdapter(Context context,String flag,List<String> mTitle,List<String> mTime,List<String> mMoney,List<String> mType){
        this.mContext       = context;
        this.mMoney         = mMoney;
        this.mTime          = mTime;
        this.mTitle         = mTitle;
        this.mType          = mType;
        this.flag           = flag;

    }
    @Override
    public int getCount() {
        // mTitle and mMoney must be at least as long as mTime.
        return mTime.size();
    }

    @Override
    public Object getItem(int i) {
        return mTime.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.transaction_item,null);
            viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
            viewHolder.tx_time = (TextView) view.findViewById(R.id.tx_time);
            viewHolder.tx_money = (TextView) view.findViewById(R.id.tx_money);


            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Logs the whole time list on every bind.
        Log.i("frgtgt1",mTime + "");
        viewHolder.tx_name.setText(mTitle.get(i));
        viewHolder.tx_time.setText(mTime.get(i));
        // flag "1": count unit, flag "2": currency unit
        if(flag.equals("1")){
            viewHolder.tx_money.setText(mMoney.get(i) +"个");
        }else if(flag.equals("2")){
            viewHolder.tx_money.setText(mMoney.get(i) +"元");
        }
        // The amount color is reset on each bind, so every row uses login_color.
        viewHolder.tx_money.setTextColor(mContext.getResources().getColor(R.color.login_color));

        return view;
    }
    public class ViewHolder{
        TextView tx_name;
        TextView tx_time;
        TextView tx_money;

    }
}
