/*
 * Dividend detail screen. initView sets the layout and title, and initData is empty. MyAdapter
 * renders rows of name, VIP type, percent and amount from four index-aligned lists.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.BaseTitleother;

import java.util.List;

public class FenhongDetailActivity extends BaseActivity {
    @Override
    protected void initView() {

        setContentView(R.layout.fenhong);
        BaseTitleother.setTitle(this, true,"分红明细","");
    }

    @Override
    void initData() {

    }

    /**
     * Row i reads element i of each list. The row count comes from mName, so the other three lists
     * need at least as many entries.
     */
    class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mName;
        private List<String> mVip;
        private List<String> mPercent;
        private List<String> mNum;

        /**
         * The lists are kept by reference, so changes made by the owner appear after
         * notifyDataSetChanged.
         */
        private MyAdapter(Context mContext, List<String> name, List<String> vip_type, List<String> percent, List<String> num) {
            this.mContext = mContext;
            this.mName = name;
            this.mVip = vip_type;
            this.mPercent = percent;
            this.mNum = num;
        }

        @Override
        public int getCount() {
            return mName.size();
        }

        @Override
        public Object getItem(int position) {
            return mName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row inflates fenghong_item and stores its holder in the tag; a recycled row
            // takes the holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fenghong_item, null);
                viewHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
                viewHolder.tx_vip_type = (TextView) convertView.findViewById(R.id.tx_vip_type);
                viewHolder.tx_percent = (TextView) convertView.findViewById(R.id.tx_percent);
                viewHolder.tx_num = (TextView) convertView.findViewById(R.id.tx_num);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each bind, so a recycled row never shows the previous row's
            // values.
            viewHolder.tx_name.setText(mName.get(position));
            viewHolder.tx_vip_type.setText(mVip.get(position));
            viewHolder.tx_percent.setText(mPercent.get(position));
            viewHolder.tx_num.setText(mNum.get(position));

            return convertView;
        }

        public class ViewHolder {

            TextView tx_name;
            TextView tx_vip_type;
            TextView tx_percent;
            TextView tx_num;

        }
    }
}
