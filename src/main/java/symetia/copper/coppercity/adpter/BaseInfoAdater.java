/*
 * Adapter for a fixed menu built from four parallel arrays: titles, status texts, image resource
 * ids and flags for an extra indicator image. getCount is the title array's length, so each other
 * array needs at least that many entries. getView inflates adater_base_item only for a new row
 * view and caches its children in a ViewHolder tag. Every call rebinds the title, icon, indicator
 * visibility and status text.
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

public class BaseInfoAdater extends BaseAdapter {
        private Context mContext;
        private String[] mTitle;
        private String[] mRenzhen;
        /**
         * Holds drawable resource ids that are passed to setImageResource, not loaded bitmaps.
         */
        private Integer[] mPic;
        private boolean[] isShowCicle;

        public BaseInfoAdater(Context mContext, String[] Title,String[] Renzhen, Integer[] Pic, boolean[] isShowCicle) {
            this.mContext = mContext;
            this.mTitle = Title;
            this.mRenzhen = Renzhen;
            this.mPic = Pic;
            this.isShowCicle = isShowCicle;
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }

        @Override
        public Object getItem(int i) {
            return mTitle[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Only a new view is inflated and searched; a recycled view returns its holder from
            // the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adater_base_item, null);
                viewHolder.img_logo = (ImageView) view.findViewById(R.id.img_logo);
                viewHolder.img_cicle = (ImageView) view.findViewById(R.id.img_cicle);
                viewHolder.name = (TextView)view.findViewById(R.id.title);
                viewHolder.title_renzhen = (TextView)view.findViewById(R.id.title_renzhen);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.name.setText(mTitle[i]);
            viewHolder.img_logo.setImageResource(mPic[i]);
            // Both branches set visibility, so a recycled row never keeps the indicator state of
            // the row it showed before.
            if (isShowCicle[i]){
                viewHolder.img_cicle.setVisibility(View.VISIBLE);
            }else {
                viewHolder.img_cicle.setVisibility(View.GONE);
            }
            // The status text comes from the mRenzhen entry at the same position as the title.
            viewHolder.title_renzhen.setText(mRenzhen[i]);
            return view;
        }

        class ViewHolder{
            ImageView img_logo;
            ImageView img_cicle;
            TextView name;
            TextView title_renzhen;
        }



}
