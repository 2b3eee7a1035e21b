/*
 * Adapter for a list whose rows come from six parallel string lists, one value per row in each.
 * getCount is the size of mSort, so every other list must hold at least that many entries or
 * getView fails with an index error. getView inflates apoint_item only for a new row view and
 * caches its children in a ViewHolder kept as the view's tag; reused views are just rebound. Each
 * row shows a rank text, a circular avatar loaded by ImageManager, a name, one of three level
 * badges, a count, and an action button whose visibility and label come from mJudge.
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

public class ApointAdapter extends BaseAdapter {
        private List<String> mSort;
        /**
         * Level codes per row: "1", "2" or "0" choose which of the three badge images is visible.
         */
        private List<String> mLerver;
        private List<String> mHeadPaht;
        private Context mContext;
        private List<String> mName;
        private List<String> mCurentTong;
        /**
         * Action button codes per row: "0" hides the button, while "1" and "2" show it with
         * different labels.
         */
        private List<String> mJudge;

        public ApointAdapter(Context mContext,List<String> Sort, List<String> HeadPaht, List<String> Name, List<String> level, List<String> CurentTong,List<String> Judge) {
            this.mContext = mContext;
            this.mSort = Sort;
            this.mHeadPaht = HeadPaht;
            this.mName = Name;
            this.mLerver = level;
            this.mCurentTong = CurentTong;
            this.mJudge = Judge;

        }

        @Override
        public int getCount() {
            return mSort.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the rank text rather than a row object; the item id is simply the position.
            return mSort.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Only a new view is inflated and searched; a recycled view brings its holder back
            // from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                // With a null parent, the row root's layout_ attributes from XML are not applied.
                view = LayoutInflater.from(mContext).inflate(R.layout.apoint_item, null);
                viewHolder.tx_paiming = (TextView) view.findViewById(R.id.tx_paiming);
                viewHolder.img_list_head = (ImageView)view.findViewById(R.id.img_list_head);
                viewHolder.tx_name = (TextView)view.findViewById(R.id.tx_name);
                viewHolder.img_lever1 = (ImageView)view.findViewById(R.id.img_lever1);
                viewHolder.img_lever2 = (ImageView)view.findViewById(R.id.img_lever2);
                viewHolder.img_lever3 = (ImageView)view.findViewById(R.id.img_lever3);
                viewHolder.tx_tongpai_num = (TextView)view.findViewById(R.id.tx_tongpai_num);
                viewHolder.tx_btn = (TextView)view.findViewById(R.id.tx_btn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tx_paiming.setText(mSort.get(i));

            ImageManager.getInstance().loadCircleImage(mContext,mHeadPaht.get(i),viewHolder.img_list_head);
            viewHolder.tx_name.setText(mName.get(i));
            // Each matched branch sets all three badges, because rows are recycled. A code other
            // than "1", "2" or "0" matches no branch and keeps whatever badge the reused row last
            // showed.
            if (mLerver.get(i).equals("1")){
                viewHolder.img_lever1.setVisibility(View.VISIBLE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else if (mLerver.get(i).equals("2")){
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.VISIBLE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else if (mLerver.get(i).equals("0")){
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.VISIBLE);
            }
            viewHolder.tx_tongpai_num.setText(mCurentTong.get(i));
            // The button follows the same rule: "0" hides it, "1" shows 任命城辅, "2" shows 撤销城辅. Any
            // other value leaves the reused row's state unchanged.
            if (mJudge.get(i).equals("0")){
                viewHolder.tx_btn.setVisibility(View.GONE);
            }else if (mJudge.get(i).equals("1")){
                viewHolder.tx_btn.setVisibility(View.VISIBLE);
                viewHolder.tx_btn.setText("任命城辅");
            }else if (mJudge.get(i).equals("2")){
                viewHolder.tx_btn.setVisibility(View.VISIBLE);
                viewHolder.tx_btn.setText("撤销城辅");
            }
            return view;
        }

        public class ViewHolder{
            TextView tx_paiming;
            ImageView img_list_head;
            TextView tx_name;
            ImageView img_lever1;
            ImageView img_lever2;
            ImageView img_lever3;
            TextView tx_tongpai_num;
            TextView tx_btn;
        }
}
