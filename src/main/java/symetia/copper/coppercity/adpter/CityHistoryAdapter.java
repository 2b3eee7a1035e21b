/*
 * Binds a set of parallel string lists, one entry per row, to rows of the city_history_item
 * layout. The row count comes from the time list, so every other list must hold at least as many
 * entries or getView fails with an index error. getView reuses a recycled row through the
 * ViewHolder stored in its tag. It then fills the time, fenshu, head image, VIP badge, name, ronyu
 * and tongpai fields for the given position.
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

public class CityHistoryAdapter extends BaseAdapter {

    /**
     * The lists are kept by reference rather than copied, so the rows show whatever the caller's
     * lists hold when they are next drawn.
     */
    private List<String> mTime;
    private List<String> mFenshu;
    private List<String> mHead;
    private List<String> mFlag_isvip;
    private List<String> mRonyu;
    private List<String> mTongpai;
    private List<String> mName;
    Context mContext;
    /**
     * The parameter order (name before ronyu and tongpai) differs from the field order. Arguments
     * are matched by position, so swapping two lists silently shows values in the wrong field.
     */
    public  CityHistoryAdapter(Context context,  List<String> time, List<String> fenshu,  List<String> head,
                               List<String> flag_isvip, List<String> name,   List<String> ronyu, List<String> tongpai){
        mContext=context;
        mTime=time;
        mFenshu=fenshu;
        mHead=head;
        mFlag_isvip=flag_isvip;
        mRonyu=ronyu;
        mTongpai=tongpai;
        mName=name;

    }

    @Override
    public int getCount() {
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

    /**
     * Holds the seven child views, looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {


        TextView tx_curent_time,tx_fenshu,tx_name,tx_gongxianzhi,tx_tongpai;
        ImageView img_list_head,img_vip;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder=new  ViewHolder();
            // Inflating with a null parent means the root layout attributes in city_history_item
            // are not applied, and the list supplies default params instead.
            view= LayoutInflater.from(mContext).inflate(R.layout.city_history_item,null);

            viewHolder.tx_curent_time=view.findViewById(R.id.tx_curent_time);
            viewHolder.tx_fenshu=view.findViewById(R.id.tx_fenshu);
            viewHolder.img_list_head=view.findViewById(R.id.img_list_head);
            viewHolder.img_vip=view.findViewById(R.id.img_vip);
            viewHolder.tx_name=view.findViewById(R.id.tx_name);
            viewHolder.tx_gongxianzhi=view.findViewById(R.id.tx_gongxianzhi);
            viewHolder.tx_tongpai=view.findViewById(R.id.tx_tongpai);

            view.setTag(viewHolder);

        }else {
            viewHolder=(ViewHolder) view.getTag();
        }
        // Maps the strings "1" through "12" to Chinese month labels, e.g. "3" shows 三月. Any other
        // value, including "03", matches no branch and leaves whatever text the recycled row last
        // showed.
        if (mTime.get(i).equals("1")){
            viewHolder.tx_curent_time.setText("一月");
        }else if (mTime.get(i).equals("2")){
            viewHolder.tx_curent_time.setText("二月");
        }else if (mTime.get(i).equals("3")){
            viewHolder.tx_curent_time.setText("三月");
        }else if (mTime.get(i).equals("4")){
            viewHolder.tx_curent_time.setText("四月");
        }else if (mTime.get(i).equals("5")){
            viewHolder.tx_curent_time.setText("五月");
        }else if (mTime.get(i).equals("6")){
            viewHolder.tx_curent_time.setText("六月");
        }else if (mTime.get(i).equals("7")){
            viewHolder.tx_curent_time.setText("七月");
        }else if (mTime.get(i).equals("8")){
            viewHolder.tx_curent_time.setText("八月");
        }else if (mTime.get(i).equals("9")){
            viewHolder.tx_curent_time.setText("九月");
        }else if (mTime.get(i).equals("10")){
            viewHolder.tx_curent_time.setText("十月");
        }else if (mTime.get(i).equals("11")){
            viewHolder.tx_curent_time.setText("十一月");
        }else if (mTime.get(i).equals("12")){
            viewHolder.tx_curent_time.setText("十二月");
        }

        viewHolder.tx_fenshu.setText(mFenshu.get(i));
        // ImageManager loads the head URL into the view as a circular image.
        ImageManager.getInstance().loadCircleImage(mContext,mHead.get(i), viewHolder.img_list_head);
        // Only the exact string "0" hides the VIP badge; any other value, such as "1" or "", shows
        // it. Visibility is set in both branches so a recycled row never keeps the previous row's
        // state.
        if (mFlag_isvip.get(i).equals("0")){
            viewHolder.img_vip.setVisibility(View.GONE);
        }else {
            viewHolder.img_vip.setVisibility(View.VISIBLE);
        }
        viewHolder.tx_name.setText(mName.get(i));
        viewHolder.tx_gongxianzhi.setText(mRonyu.get(i));
        viewHolder.tx_tongpai.setText(mTongpai.get(i));

        return view;
    }
}
