/*
 * Lets the user tick pictures of one album and adds them to Bimp.mDrr, the shared path list of the
 * open form. The album list arrives as a serializable extra. A tap toggles a path in selected,
 * limited by maxCount with what mDrr already holds counted in, and the grid then redraws the tick
 * marks. 完成 copies the ticks into mDrr and finishes. Both 完成 and back clear the is_up_fuli_info
 * flag that chose the limit.
 */
package symetia.copper.coppercity.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.tools.ImageItem;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.ImageManager;
import symetia.copper.coppercity.utils.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The pictures of one album (TestPicActivity's "imagelist") to tick for the open form; 完成 adds the
 * ticked paths to Bimp.mDrr and returns to the form, which decodes them when it restarts.
 */
public class ImageGridActivity extends BaseActivity {
    private GridView gridview;
    private ImageGridAdapter adapter;
    private List<ImageItem> dataList;
    /** Ticked picture paths in the order they were ticked. */
    private Set<String> selected = new LinkedHashSet<>();

    @Override
    protected void initView() {
        setContentView(R.layout.image_grid);
        BaseTitleother.setTitle(this, true, "相册", "完成");
        // The back arrow goes through onBackPressed so it also clears the flag.
        BaseTitleother.re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    void initData() {
        dataList = (List<ImageItem>) getIntent().getSerializableExtra(TestPicActivity.EXTRA_IMAGE_LIST);
        // A missing extra shows an empty grid instead of failing.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        gridview = (GridView) findViewById(R.id.gridview);
        adapter = new ImageGridAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is kept by full image path, not by position.
                toggle(dataList.get(position).imagePath);
            }
        });
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paths already in mDrr are skipped, so a re-picked picture does not take a second
                // slot.
                for (String path : selected) {
                    if (!Bimp.mDrr.contains(path)) {
                        Bimp.mDrr.add(path);
                    }
                }
                // Removed so the next picker falls back to the limit of 3 unless the welfare form
                // sets the flag again.
                SharedPreferences.getInstance().remove("is_up_fuli_info");
                finish();
            }
        });
    }

    /** The welfare form (is_up_fuli_info "1") takes 5 pictures, the offline transfer form 3. */
    private int maxCount() {
        return "1".equals(SharedPreferences.getInstance().getString("is_up_fuli_info", "")) ? 5 : 3;
    }

    private void toggle(String path) {
        // Unticking is always allowed, even at the limit.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (Bimp.mDrr.size() + selected.size() >= maxCount()) {
            Toast.makeText(this, "最多只能添加" + maxCount() + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Redraws so the tick images follow selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences.getInstance().remove("is_up_fuli_info");
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their views reused through the ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.image_grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = dataList.get(position);
            // Uses the thumbnail when there is one, else the full picture. The tick state is still
            // looked up by imagePath.
            String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
            ImageManager.getInstance().loadLocalImage(ImageGridActivity.this, path, holder.image);
            holder.isselected.setImageResource(selected.contains(item.imagePath)
                    ? R.mipmap.gouxuan_choose : R.mipmap.gouxuan_nomal);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView isselected;
    }
}
