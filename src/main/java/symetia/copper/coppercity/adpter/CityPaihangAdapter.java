/*
 * Binds city_paihang_item rows from five parallel string lists, taking the row count from the head
 * path list, so the other lists need at least as many entries. getView reuses a recycled row's
 * tagged ViewHolder. Through ImageManager it loads the head URL as a circular image and the rank
 * icon from app resources. It then fills the name, the content and a labelled rongyu value.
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

public class CityPaihangAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mHeadPaht;
    private List<String> mName;
    private List<String> mContent;
    private List<String> mRongyu;
    private List<String> mLerver;
    /**
     * The lists are stored by position, in the order head, name, content, rongyu, lerver.
     */
    public  CityPaihangAdapter(Context context, List<String> headPaht, List<String> name, List<String> content, List<String> rongyu, List<String> lerver){
        mContext = context;
        mHeadPaht=headPaht;
        mName=name;
        mContent=content;
        mRongyu=rongyu;
        mLerver=lerver;
    }

    @Override
    public int getCount() {
        return mHeadPaht.size();
    }

    @Override
    public Object getItem(int i) {
        return mHeadPaht.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    public class ViewHolder{
        ImageView img_head, img_lever;
        TextView tx_name,tx_content,tx_rongyu;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder=new ViewHolder();
            // With a null parent, the root layout attributes of city_paihang_item are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.city_paihang_item, null);

            viewHolder.img_head=view.findViewById(R.id.img_head);
            viewHolder.img_lever=view.findViewById(R.id.img_lever);
            viewHolder.tx_name= view.findViewById(R.id.tx_name);
            viewHolder.tx_content= view.findViewById(R.id.tx_content);
            viewHolder.tx_rongyu=view.findViewById(R.id.tx_rongyu);
            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        ImageManager.getInstance().loadCircleImage(mContext,mHeadPaht.get(i), viewHolder.img_head);
        viewHolder.tx_name.setText(mName.get(i));
        viewHolder.tx_content.setText(mContent.get(i));
        // Prefixes the value with a fixed label, so "88" shows 荣誉值：88.
        viewHolder.tx_rongyu.setText("荣誉值："+mRongyu.get(i));
        // A lerver of "1" to "5" picks the matching city_sort mipmap, e.g. "2" loads city_sort_02.
        // Any other value loads nothing, so the view keeps the image from the row it was recycled
        // from.
        if (mLerver.get(i).equals("1")){
            ImageManager.getInstance().loadResImage(mContext,R.mipmap.city_sort_01, viewHolder.img_lever);
        }else if (mLerver.get(i).equals("2")){

            ImageManager.getInstance().loadResImage(mContext,R.mipmap.city_sort_02, viewHolder.img_lever);
        }else if (mLerver.get(i).equals("3")){

            ImageManager.getInstance().loadResImage(mContext,R.mipmap.city_sort_03, viewHolder.img_lever);
        }else  if (mLerver.get(i).equals("4")){
            ImageManager.getInstance().loadResImage(mContext,R.mipmap.city_sort_04, viewHolder.img_lever);
        }else  if (mLerver.get(i).equals("5")){
            ImageManager.getInstance().loadResImage(mContext,R.mipmap.city_sort_05, viewHolder.img_lever);
        }
        return view;
    }
}
