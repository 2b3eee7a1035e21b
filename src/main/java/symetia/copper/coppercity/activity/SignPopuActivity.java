/*
 * Full-screen popup that lists the comma-separated entries passed in the "sign" intent extra. The
 * entries are shown one per row through the inner LableAdater. One image button opens TaskActivity
 * and closes the popup; the other only closes it.
 */
package symetia.copper.coppercity.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import symetia.copper.coppercity.R;

import java.util.List;

public class SignPopuActivity extends BaseActivity {

    private ListView mylist;
    /**
     * Rows of the list, split from the "sign" extra.
     */
    String[] strarray;
    private ImageView tx_know,img_del;
    List<String> name;
    @Override
    protected void initView() {
        // Sets the fullscreen flag before setContentView, so the window has no status bar when the
        // layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        setContentView(R.layout.sign_popu);
    }

    @Override
    void initData() {
        mylist = (ListView)findViewById(R.id.mylist);
        Log.i("frgthy",""+getIntent().getStringExtra("sign"));
        // The "sign" extra must be present, or split throws. "a,b,c" gives three rows, and
        // trailing empty pieces such as in "a,b," are dropped by String.split.
        strarray = getIntent().getStringExtra("sign").split(",");
        Log.i("frgthy",""+ strarray);
        mylist.setAdapter(new LableAdater(this,strarray));
        tx_know = (ImageView) findViewById(R.id.tx_know);
        img_del = (ImageView) findViewById(R.id.img_del);
        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the task screen and finishes, so going back from TaskActivity skips this
                // popup.
                Intent intent = new Intent(SignPopuActivity.this,TaskActivity.class);
                startActivity(intent);
                finish();
            }
        });
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Adapter over a fixed string array: each index maps to one row, and the row id equals its
     * position.
     */
    class LableAdater extends BaseAdapter {

        public LableAdater(Context context,String[] title) {
            mContext = context;
            mTitle = title;
        }
        private Context mContext;
        private String[] mTitle;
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
            LableAdater.ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. The ViewHolder kept in
            // the tag avoids repeated findViewById calls on reuse.
            if(view == null){
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the root layout params of sign_item are not
                // applied from the ListView.
                view = LayoutInflater.from(mContext).inflate(R.layout.sign_item,null);
                viewHolder.tx_title = (TextView) view.findViewById(R.id.tx_name);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tx_title.setText(mTitle[i]);
            return view;
        }
        public class ViewHolder{
            TextView tx_title;
        }
    }
}
