/*
 * Pages through the bitmaps held in Bimp, showing a "position/count" counter in the title. The
 * title's right-hand action deletes the shown picture. Deletion removes the same index from both
 * Bimp lists, then either closes the screen when none are left or rebuilds the pages. The adapter
 * reads Bimp directly, so the pager always reflects the current lists.
 */
package symetia.copper.coppercity.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.tools.Bimp;
import symetia.copper.coppercity.utils.BaseTitleother;

/**
 * The pictures picked for a form (Bimp), opened at index "ID"; 删除 takes the shown one off the
 * form, whose grid reloads from Bimp when it comes back.
 */
public class PhotoActivity extends BaseActivity {
    private ViewPager viewpager;
    private PhotoAdapter adapter;
    private TextView tx_title;

    @Override
    protected void initView() {
        setContentView(R.layout.photo);
        BaseTitleother.setTitle(this, true, "", "删除");
        tx_title = (TextView) findViewById(R.id.tx_title);
    }

    @Override
    void initData() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new PhotoAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // The jump is not animated. When the start index equals the current item (0), no page
        // change happens, so the counter is also set by the call below.
        viewpager.setCurrentItem(getIntent().getIntExtra("ID", 0), false);
        showIndex();
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(viewpager.getCurrentItem());
            }
        });
    }

    private void showIndex() {
        // Position is zero-based, so the third of five pictures shows "3/5".
        tx_title.setText((viewpager.getCurrentItem() + 1) + "/" + Bimp.mBmps.size());
    }

    /** Drops the picture at index from the decoded bitmaps and the picked paths alike. */
    private void delete(int index) {
        // An index past the end, such as 0 on an empty list, does nothing.
        if (index >= Bimp.mBmps.size()) {
            return;
        }
        Bimp.mBmps.remove(index);
        // The path list is cut at the same index as the bitmaps, so the two stay aligned by
        // position.
        Bimp.mDrr.remove(index);
        Bimp.mMax--;
        if (Bimp.mBmps.isEmpty()) {
            // Removing the last picture closes the viewer instead of showing an empty pager.
            finish();
            return;
        }
        // Because getItemPosition answers POSITION_NONE, every page is rebuilt and the next
        // picture slides into the removed one's place.
        adapter.notifyDataSetChanged();
        showIndex();
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Bimp.mBmps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(Bimp.mBmps.get(position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the page object, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a removal.
            return POSITION_NONE;
        }
    }
}
