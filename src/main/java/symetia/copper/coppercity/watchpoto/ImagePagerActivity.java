/*
 * Reads the URL list and the start index from the intent, using an empty list when none was
 * passed. The adapter creates an ImageView for each page on demand, loads its URL through
 * ImageManager, and removes the view when the page is destroyed. Tapping any image finishes the
 * activity. The indicator shows position over total and is refreshed on each page selection and
 * once after the start page is set.
 */
package symetia.copper.coppercity.watchpoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the pictures "image_urls", opened at "image_index"; a tap closes it. Plain
 * Activity, because BaseActivity's initData cannot be overridden outside its package.
 */
public class ImagePagerActivity extends Activity {
    private ViewPager pager;
    private TextView indicator;
    private List<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_pager);
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0), false);
        // onPageSelected does not fire when the start index is the page already current, such as
        // 0, so the indicator is also set here.
        showIndex();
    }

    private void showIndex() {
        // Current item 2 of 5 shows "3/5"; an empty list shows nothing.
        indicator.setText(urls.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the check is identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageManager.getInstance().loadUrlImage(ImagePagerActivity.this, urls.get(position), image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This undoes the addView from instantiateItem, so only pages the pager keeps stay in
            // the container.
            container.removeView((View) object);
        }
    }
}
