/*
 * Shows one city_lanmen_item row per entry in six parallel string lists. Rows are counted by the
 * head list, so each other list must be at least that long. getView reuses a recycled row via its
 * tagged ViewHolder and loads the head image by URL through ImageManager. It then fills the text
 * fields, building two of them from fixed templates.
 */
package symetia.copper.coppercity.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.List;

public class CityLanmenAdapter extends BaseAdapter {

    private List<String> mHead;
    private List<String> mName;
    private List<String> mChengzhuNam;
    private List<String> mNum;
    private List<String> mGongxianNum;
    private List<String> mSn;
    private Context mContext;
    /**
     * After the context, the arguments go head, sn, name, num, chengzhuNam, gongxianNum. They are
     * stored by position, so the caller must pass the lists in exactly this order.
     */
    public CityLanmenAdapter(Context context, List<String> mHead,
                             List<String> sn, List<String> mName,
                             List<String> num, List<String> chengzhuNam, List<String> gongxianNum ){
        this.mContext = context;
        this.mHead = mHead;
        this.mSn= sn;
        this.mName = mName;
        this.mNum = num;
        this.mChengzhuNam= chengzhuNam;
        this.mGongxianNum= gongxianNum;
    }

    @Override
    public int getCount() {
        return mHead.size();
    }

    @Override
    public Object getItem(int i) {
        return mHead.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder{
        ImageView city_head;
        TextView tx_id,tx_city_name, tx_people,tx_chengzhu_name, tx_get_jiangli;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view==null){
            viewHolder=new ViewHolder();
            // With a null parent, the root layout attributes of city_lanmen_item are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.city_lanmen_item, null);
            viewHolder.city_head = view.findViewById(R.id.city_head);
            viewHolder.tx_id = view.findViewById(R.id.tx_id);
            viewHolder.tx_city_name= view.findViewById(R.id.tx_city_name);
            viewHolder.tx_people= view.findViewById(R.id.tx_people);
            viewHolder.tx_chengzhu_name= view.findViewById(R.id.tx_chengzhu_name);
            viewHolder.tx_get_jiangli = view.findViewById(R.id.tx_get_jiangli);
            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImageManager.getInstance().loadUrlImage( mContext,mHead.get(i),viewHolder.city_head);
        viewHolder.tx_id.setText(mSn.get(i));
        viewHolder.tx_city_name.setText(mName.get(i));
        // The count is shown against a fixed denominator: a value of "37" displays as 37/100,
        // whatever the list holds.
        viewHolder.tx_people.setText(mNum.get(i)+"/100");
        viewHolder.tx_chengzhu_name.setText(mChengzhuNam.get(i));
        // Wraps the number in a fixed prefix and suffix, so "20" becomes 贡献奖励20铜板.
        viewHolder.tx_get_jiangli.setText("贡献奖励"+mGongxianNum.get(i)+"铜板");

        return view;
    }
}
