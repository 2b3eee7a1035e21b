/*
 * Both callbacks decide through hasDivider. getItemOffsets reserves mHeight pixels under each
 * qualifying item, and onDraw paints the rectangle into exactly that space, so the reserved gaps
 * and the drawn lines always match.
 */
package symetia.copper.coppercity.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView divider: a line of the given colour and height under each item, inset from the
 * left and right, left out under the first skipFirst and the last skipLast items.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final int mInsetLeft;
    private final int mInsetRight;
    private final int mSkipFirst;
    private final int mSkipLast;

    public SimpleDividerDecoration(Context context, @ColorRes int colorRes, int height, int insetLeft,
                                   int insetRight, int skipFirst, int skipLast) {
        mPaint.setColor(ContextCompat.getColor(context, colorRes));
        mHeight = height;
        mInsetLeft = insetLeft;
        mInsetRight = insetRight;
        mSkipFirst = skipFirst;
        mSkipLast = skipLast;
    }

    /**
     * Example: with 10 items, skipFirst 1 and skipLast 1, only positions 1 to 8 get a divider.
     * With no adapter the count is 0, so no item gets one.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // NO_POSITION comes back for children with no adapter position; they get neither space nor
        // a line.
        return position != RecyclerView.NO_POSITION && position >= mSkipFirst && position < count - mSkipLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the parent's padded width minus both insets.
        int left = parent.getPaddingLeft() + mInsetLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mInsetRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding translationY makes the line follow items that are being animated.
                float top = child.getBottom() + child.getTranslationY();
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
