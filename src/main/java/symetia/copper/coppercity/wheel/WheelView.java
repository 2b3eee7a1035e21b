/*
 * Draws rows around mCurrentItem, shifted by mOffset, the part of the drag not yet turned into a
 * whole step. onTouchEvent adds each move to mOffset. Whenever mOffset passes half an item height,
 * the current item steps by one, mOffset drops by one item height, and setCurrentItem reports the
 * change. On release mOffset returns to 0, so the wheel snaps to the current item without
 * animation. Row height comes from the adapter's text size.
 */
package symetia.copper.coppercity.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing five rows of its adapter's items with the current item in the middle;
 * dragging moves the current item and every change is reported to the changing listeners.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Listeners are called in the order they were added, once per single step, so a fast drag
     * gives several calls.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private NumericWheelAdapter mAdapter;
    private boolean mCyclic;
    private int mCurrentItem;
    private float mOffset;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the adapter's items; a current item past the new end moves to the last item. */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // The offset is reset because it was measured against the old adapter's rows. An adapter
        // with no items leaves mCurrentItem unchanged.
        mOffset = 0;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && mCurrentItem >= count) {
            setCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * Listeners hear only real changes; setting the same index is silent.
     */
    private void setCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        if (old != index) {
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int itemHeight() {
        float textSize = mAdapter != null ? mAdapter.getTextSizePx()
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        // At 48 px of text a row is 105 px (105.6 truncated), so five rows ask for 525 px.
        return (int) (textSize * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        // resolveSize keeps the wanted size unless the spec is EXACTLY, which forces the spec
        // size, or AT_MOST, which caps it.
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (!isEnabled() || count == 0) {
            return false;
        }
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops parents such as scroll views from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings earlier items to the middle.
                while (mOffset > itemHeight / 2f && (mCyclic || mCurrentItem > 0)) {
                    // Adding count before the modulo keeps the result non-negative: at item 0 of
                    // 10 in cyclic mode, (0 - 1 + 10) % 10 is 9.
                    setCurrentItem((mCurrentItem - 1 + count) % count);
                    mOffset -= itemHeight;
                }
                while (mOffset < -itemHeight / 2f && (mCyclic || mCurrentItem < count - 1)) {
                    setCurrentItem((mCurrentItem + 1) % count);
                    mOffset += itemHeight;
                }
                // At the ends of a non-cyclic wheel the loops stop, and this clamp lets the rows
                // move at most half an item; with a 100 px row, a 180 px drag down at the first
                // item leaves 50.
                mOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        mPaint.setColor(0xffdddddd);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
        if (count == 0) {
            return;
        }
        mPaint.setTextSize(mAdapter.getTextSizePx());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // half is 3, so seven rows are drawn, one more on each side than the visible five, so a
        // row sliding in during a drag is already there.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                // Double modulo wraps negative indexes: -1 with 12 items becomes 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + mOffset;
            // Alpha falls with distance from the centre over three item heights, with a floor of
            // 0.2. With 100 px rows, a row 150 px away gets 255 * 0.5 = 127, and far rows get 51.
            int alpha = (int) (255 * Math.max(0.2f, 1f - Math.abs(y - centerY) / (itemHeight * half)));
            mPaint.setColor(mAdapter.getTextColor());
            mPaint.setAlpha(alpha);
            // The same baseline shift as the ring's text centres each row's glyphs on y.
            canvas.drawText(mAdapter.getItemText(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
