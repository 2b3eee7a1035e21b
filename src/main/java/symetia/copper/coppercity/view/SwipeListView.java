/*
 * Measures with an AT_MOST spec of a huge height, so the list lays out all its rows.
 * onInterceptTouchEvent records each touch's starting point and row, and closes any other open
 * row. A mainly horizontal move past the touch slop starts a swipe, after which onTouchEvent
 * scrolls the touched row's content by the drag, kept within 0 to mRightViewWidth. On release the
 * row snaps fully open or shut at the halfway point, and mOpenRow keeps at most one row open.
 */
package symetia.copper.coppercity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView, as tall as all its rows, whose rows slide left to uncover a right-hand action area
 * of getRightViewWidth() pixels placed past the row's right edge by the adapter.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mSwiping;
    private View mTouchedRow;
    private View mOpenRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp in pixels; 160 px at density 2.0.
        mRightViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // pointToPosition returns an adapter position; subtracting the first visible position
            // turns it into a child index.
            mTouchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // A touch on any other row, or on empty space, snaps the open row shut.
            if (mOpenRow != null && mOpenRow != mTouchedRow) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
            }
            // Starting from the row's current scroll lets an open row be dragged shut: open at
            // 160, a 100 px drag right gives 60.
            mDownScrollX = mTouchedRow == null ? 0 : mTouchedRow.getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfNeeded(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startSwipeIfNeeded(ev)) {
                    int x = mDownScrollX + (int) (mDownX - ev.getX());
                    // Moving left raises the scroll: from 0, a 50 px move left gives 50, and any
                    // value past mRightViewWidth is held at it.
                    mTouchedRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // With a 160 px area, releasing at 90 opens the row to 160 and releasing at 70
                    // closes it.
                    boolean open = mTouchedRow.getScrollX() > mRightViewWidth / 2;
                    mTouchedRow.scrollTo(open ? mRightViewWidth : 0, 0);
                    mOpenRow = open ? mTouchedRow : null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startSwipeIfNeeded(MotionEvent ev) {
        if (mSwiping || mTouchedRow == null) {
            return mSwiping;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The horizontal distance must pass the slop and exceed the vertical one, so vertical
        // scrolling of the list still works.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            // Keeps an enclosing scroll view from taking the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The synthetic cancel makes ListView end its own handling of the gesture, such as the
            // pressed row or a pending click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mSwiping;
    }
}
