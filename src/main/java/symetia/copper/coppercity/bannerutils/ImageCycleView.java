/*
 * Banner carousel built in code: a ViewPager fills the frame, and a row of dots sits at its
 * bottom. setImageResources copies the slides, rebuilds one dot per slide and sets a fresh adapter
 * whose pages are ImageViews filled through the listener. The mCycle runnable advances one page
 * and reposts itself every 3000 ms while there are two or more slides. startCycle, touch handling
 * and the attach and detach hooks start and stop it, and the page listener moves the bright dot to
 * the selected slide.
 */
package symetia.copper.coppercity.bannerutils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a ViewPager of slide images that turns every 3 seconds, with a dot per slide;
 * the listener loads each image and hears clicks.
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);
    }

    private static final long CYCLE_DELAY = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mDots;
    private final List<ADInfo> mInfos = new ArrayList<>();
    /**
     * Read at click and load time, so the listener of the latest setImageResources is the one
     * used.
     */
    private ImageCycleViewListener mListener;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mInfos.size() > 1) {
                // Wraps to the first slide after the last: with 3 slides, page 2 goes to (2 + 1) %
                // 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfos.size(), true);
                // Reposts only while more than one slide remains; if the list shrinks to one, the
                // loop stops.
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        dotsParams.bottomMargin = dp(8);
        addView(mDots, dotsParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mDots.getChildCount(); i++) {
                    // The selected dot is opaque and the rest are half transparent; each dot's
                    // index matches its page position.
                    mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
                }
            }
        });
    }

    public void setImageResources(List<ADInfo> infos, ImageCycleViewListener listener) {
        mInfos.clear();
        // Copied into mInfos, so later changes to the caller's list have no effect until the next
        // call.
        mInfos.addAll(infos);
        mListener = listener;
        mDots.removeAllViews();
        for (int i = 0; i < mInfos.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xffffffff);
            shape.setStroke(dp(1), 0xff757575);
            dot.setBackground(shape);
            dot.setAlpha(i == 0 ? 1f : 0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            mDots.addView(dot, lp);
        }
        // A new adapter each call, so the pager builds its pages again for the new list.
        mViewPager.setAdapter(new SlideAdapter());
        mViewPager.setCurrentItem(0);
        startCycle();
    }

    private void startCycle() {
        // Removes any pending run first, so repeated calls, such as from setImageResources and
        // then onAttachedToWindow, never queue two loops.
        removeCallbacks(mCycle);
        if (mInfos.size() > 1) {
            postDelayed(mCycle, CYCLE_DELAY);
        }
    }

    /** The carousel holds still while a finger is on it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mCycle);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or a cancel restarts the full 3000 ms wait rather than resuming a partly
            // elapsed one.
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it doesn't keep posting once the view is detached.
        removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density: at density 2, dp(8) is 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final ADInfo info = mInfos.get(position);
            // info and position are captured per page, so a click reports the slide the page was
            // built for.
            imageView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onImageClick(info, position, imageView);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mListener != null) {
                mListener.displayImage(info.getUrl(), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
