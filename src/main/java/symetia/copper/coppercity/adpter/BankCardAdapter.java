/*
 * Lists bank cards from two parallel lists, holder names and card numbers, with the row count
 * taken from the names list. Each row reuses a cached ViewHolder and shows the name, the number
 * masked by setNum, and a fixed circular head image from resources.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mName;
    private List<String> mNum;


    public BankCardAdapter(Context mContext,List<String> Name,List<String> Num) {
        this.mContext = mContext;
        this.mName = Name;
        this.mNum = Num;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int i) {
        return mName.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.bank_card_item, null);
            viewHolder.linear_back = (LinearLayout) view.findViewById(R.id.linear_back);
            viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
            viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
            viewHolder.tx_num = (TextView) view.findViewById(R.id.tx_num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tx_name.setText(mName.get(i));
        // setNum returns null for short numbers, which leaves this row's number text empty.
        viewHolder.tx_num.setText(setNum(mNum.get(i)));

        ImageManager.getInstance().loadCircleResImage(mContext,R.mipmap.base_head_large,viewHolder.img_head);
        return view;
    }

    public class ViewHolder{
        LinearLayout linear_back;
        ImageView img_head;
        TextView tx_name;
        TextView tx_num;
    }

    // Masks the card number, leaving only the last four digits visible
    private String setNum(String src){
        // Null or empty input, or input of six characters or fewer, returns null instead of a
        // masked string.
        if(TextUtils.isEmpty(src) || src.length() <= 6){
            return null;
        }
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0;i<src.length();i++){
            char str = src.charAt(i);
            // Positions 0 through length-5 are masked, so exactly the last four characters stay
            // visible; the i >= 0 test always holds. At masked positions 3, 7 and 11, two spaces
            // follow the star to group by four. For example, "1234567890123456" becomes "****
            // ****  ****  3456", and a 7-character input becomes "***" plus its last four.
            if(i >= 0 && i <= src.length()-5){
                if(i == 3 || i == 7 || i == 11){
                    strBuilder.append("*  ");
                }else{
                    strBuilder.append('*');
                }
            }else {
                strBuilder.append(str);
            }
        }
        return strBuilder.toString();

    }
}
