/*
 * Adapter for a four-column list built from four parallel lists: integers for the first column and
 * strings for the other three. The row count comes from ChangCiTongpai, so each other list must
 * hold at least that many entries. getView inflates changci_item only for a new row view, caches
 * its four text views in a ViewHolder tag, and rebinds all four columns on every call.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class ChanCiAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> ChangCiTongpai;
    /**
     * Numbers for the first column, kept as Integer and turned into text when bound.
     */
    private List<Integer> ChangCiNum;
    private List<String> ChangCiNewPrice;
    private List<String> ChangCiMyPrice;
    public ChanCiAdapter(Context mContext,List<String> ChangCiTongpai,List<Integer> ChangCiNum,List<String> ChangCiNewPrice,List<String> ChangCiMyPrice) {
        this.mContext = mContext;
        this.ChangCiTongpai = ChangCiTongpai;
        this.ChangCiNum = ChangCiNum;
        this.ChangCiNewPrice = ChangCiNewPrice;
        this.ChangCiMyPrice = ChangCiMyPrice;

    }

    @Override
    public int getCount() {
        return ChangCiTongpai.size();
    }

    @Override
    public Object getItem(int i) {
        return ChangCiTongpai.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a new view is inflated and searched; a recycled view returns its holder from the
        // tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.changci_item, null);
            viewHolder.tx_01 = (TextView) view.findViewById(R.id.tx_01);
            viewHolder.tx_02 = (TextView)view.findViewById(R.id.tx_02);
            viewHolder.tx_03 = (TextView)view.findViewById(R.id.tx_03);
            viewHolder.tx_04 = (TextView)view.findViewById(R.id.tx_04);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // String.valueOf is needed here. Passing the Integer directly would unbox it and call
        // setText(int), which treats the number as a string resource id and throws when no such
        // resource exists.
        viewHolder.tx_01.setText(String.valueOf(ChangCiNum.get(i)));
        // Columns two to four show the strings unchanged, in the order of tx_02, tx_03 and tx_04.
        viewHolder.tx_02.setText(ChangCiTongpai.get(i));
        viewHolder.tx_03.setText(ChangCiNewPrice.get(i));
        viewHolder.tx_04.setText(ChangCiMyPrice.get(i));
        return view;
    }


    public class ViewHolder{
        TextView tx_01;
        TextView tx_02;
        TextView tx_03;
        TextView tx_04;
    }


}
