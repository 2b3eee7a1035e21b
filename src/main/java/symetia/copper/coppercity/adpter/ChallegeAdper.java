/*
 * Adapter for a list built from seven parallel string lists, with the row count taken from
 * mDengji; every other list must be at least that long. getView inflates challege_item only for a
 * new row view and caches its children in a ViewHolder tag. Each row shows the mDengji text, a
 * name, a circular avatar loaded by ImageManager, one of three level badges, two more texts, and a
 * VIP icon shown or hidden by mVip.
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

public class ChallegeAdper extends BaseAdapter {
        /**
         * Drives both the row count and getItem, and its text fills tx_paiming.
         */
        private List<String> mDengji;
        private List<String> mHead;
        private List<String> mName;
        /**
         * VIP flags per row: "0" hides the icon and any other value shows it. Each entry must be
         * non-null, because equals is called on it.
         */
        private List<String> mVip;
        /**
         * Level codes per row: "1" and "2" select the first two badges, and every other value, "0"
         * included, selects the third.
         */
        private List<String> mLever;
        private List<String> mTongpaiNum;
        private List<String> mJifen;
        private Context mContext;

        public ChallegeAdper(Context mContext, List<String> Dengji, List<String> Head, List<String> Name, List<String> Vip, List<String> Lever, List<String> TongpaiNum, List<String> Jifen) {
            this.mContext = mContext;
            this.mDengji = Dengji;
            this.mHead = Head;
            this.mName = Name;
            this.mVip = Vip;
            this.mLever = Lever;
            this.mTongpaiNum = TongpaiNum;
            this.mJifen = Jifen;
        }
        @Override
        public int getCount() {
            return mDengji.size();
        }

        @Override
        public Object getItem(int i) {
            return mDengji.get(i);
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
                view = LayoutInflater.from(mContext).inflate(R.layout.challege_item, null);
                viewHolder.tx_paiming = (TextView) view.findViewById(R.id.tx_paiming);
                viewHolder.tx_name = (TextView) view.findViewById(R.id.tx_name);
                viewHolder.img_list_head = (ImageView)view.findViewById(R.id.img_list_head);
                viewHolder.img_lever1 = (ImageView)view.findViewById(R.id.img_lever1);
                viewHolder.img_lever2 = (ImageView)view.findViewById(R.id.img_lever2);
                viewHolder.img_lever3 = (ImageView)view.findViewById(R.id.img_lever3);
                viewHolder.tx_tongpai_num = (TextView)view.findViewById(R.id.tx_tongpai_num);
                viewHolder.tx_jifen = (TextView)view.findViewById(R.id.tx_jifen);
                viewHolder.img_vip = (ImageView)view.findViewById(R.id.img_vip);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tx_paiming.setText(mDengji.get(i));
            viewHolder.tx_name.setText(mName.get(i));
            // The avatar path or URL is loaded again on every bind, including for recycled rows.
            ImageManager.getInstance().loadCircleImage(mContext,mHead.get(i),viewHolder.img_list_head);
            // The final else catches every remaining code, so exactly one badge is visible. All
            // three are set on each call, so recycled rows never keep a stale badge.
            if (mLever.get(i).equals("1")){
                viewHolder.img_lever1.setVisibility(View.VISIBLE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else if (mLever.get(i).equals("2")){
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.VISIBLE);
                viewHolder.img_lever3.setVisibility(View.GONE);
            }else {
                viewHolder.img_lever1.setVisibility(View.GONE);
                viewHolder.img_lever2.setVisibility(View.GONE);
                viewHolder.img_lever3.setVisibility(View.VISIBLE);
            }
            viewHolder.tx_tongpai_num.setText(mTongpaiNum.get(i));
            viewHolder.tx_jifen.setText(mJifen.get(i));
            // Both branches set the VIP icon's visibility, so a reused row always reflects its own
            // flag.
            if (mVip.get(i).equals("0")){
                viewHolder.img_vip.setVisibility(View.GONE);
            }else {
                viewHolder.img_vip.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public class ViewHolder{
            TextView tx_paiming;
            ImageView img_list_head;
            TextView tx_name;
            ImageView img_vip;
            ImageView img_lever1;
            ImageView img_lever2;
            ImageView img_lever3;
            TextView tx_tongpai_num;
            TextView tx_jifen;
        }
}
