/*
 * Lists tasks, each row showing an image loaded from a URL, a title, a count and a duration. The
 * four lists are parallel by row index. getCount uses mFace, so the title, count and time lists
 * must have at least as many entries.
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

public class TaskAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> mTitle;
    private List<String> mFace;
    /**
     * Integer counts shown in task_name with a play-count suffix.
     */
    private List<Integer> mCishu;
    /**
     * Integer durations shown in task_time with a seconds suffix.
     */
    private List<Integer> mTime;

    public TaskAdapter(Context context,List<String> mTitle,List<String> mFace,List<Integer>mCishu,List<Integer>mTime) {
        this.mContext = context;
        this.mTitle = mTitle;
        this.mFace = mFace;
        this.mCishu = mCishu;
        this.mTime = mTime;
    }

    @Override
    public int getCount() {
        return mFace.size();
    }

    @Override
    public Object getItem(int i) {
        return mFace.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A holder is made only for a newly inflated view; otherwise the one saved in the tag is
        // reused.
        ViewHolder viewHolder = null;
        if (view==null) {
            viewHolder=new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.task_item,null);
            viewHolder.task_face = (ImageView) view.findViewById(R.id.task_face);
            viewHolder.task_name = (TextView) view.findViewById(R.id.task_name);
            viewHolder.task_time = (TextView) view.findViewById(R.id.task_time);
            viewHolder.task_title = (TextView) view.findViewById(R.id.task_title);
            view.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) view.getTag();
        }
        // The image URL at this index is loaded into task_face through the ImageManager singleton.
        ImageManager.getInstance().loadUrlImage(mContext, mFace.get(i),viewHolder.task_face);
        viewHolder.task_time.setText(mTime.get(i) + "秒");
        // task_name shows the mCishu count, not the title; the title goes to task_title.
        viewHolder.task_name.setText(mCishu.get(i)+"播放次数");
        viewHolder.task_title.setText(mTitle.get(i));


        return view;
    }
    class ViewHolder {
        ImageView task_face;
        TextView task_title;
        TextView task_time;
        TextView task_name;

    }
}
