/*
 * Lists chat participants in a ListView from three parallel lists indexed by row. nickname gives
 * each name and the row count, and avatar gives the value loaded as a circular head image. type
 * selects one of three dengji badge images.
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

public class ChatPeopleAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> nickname;
    private List<Integer> type;
    private List<String> avatar;

    public ChatPeopleAdapter(Context context, List<String> nickname, List<Integer> type, List<String> avatar) {
        this.mContext = context;
        this.nickname = nickname;
        this.type = type;
        this.avatar = avatar;
    }

    @Override
    public int getCount() {
        // The row count follows nickname alone, so avatar and type must be at least as long, or
        // getView throws on the extra positions.
        return nickname.size();
    }

    @Override
    public Object getItem(int i) {
        return nickname.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_people_item, null);
            viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.img_dengji = (ImageView) convertView.findViewById(R.id.img_dengji);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tx_name.setText(nickname.get(i));
        ImageManager.getInstance().loadCircleImage(mContext, avatar.get(i), viewHolder.img_head);
        // Type 1 loads dengji_01, 0 loads dengji_03 and 2 loads dengji_02. Any other value leaves
        // img_dengji untouched, so a recycled row keeps the badge it showed before. A null entry
        // throws when it is unboxed for the comparison.
        if (type.get(i) == 1) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.dengji_01, viewHolder.img_dengji);
        } else if (type.get(i) == 0) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.dengji_03, viewHolder.img_dengji);
        } else if (type.get(i) == 2) {
            ImageManager.getInstance().loadResImage(mContext, R.mipmap.dengji_02, viewHolder.img_dengji);
        }


        return convertView;
    }

    public class ViewHolder {
        TextView tx_name;
        ImageView img_head;
        ImageView img_dengji;

    }
}
