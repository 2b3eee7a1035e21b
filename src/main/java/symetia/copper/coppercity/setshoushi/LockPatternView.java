/*
 * Tracks a gesture across a 3x3 grid. onTouchEvent passes each touch point to addHit, which marks
 * cells in mDrawn and appends them to mPattern. The listener hears when the gesture starts, each
 * added cell, the finished pattern on ACTION_UP, or a clear. mPattern and mDrawn change together,
 * only through addCell and clearPattern. onDraw reads both, plus the last touch point, to draw the
 * joining lines, the line to the finger and each dot. A new ACTION_DOWN wipes the previous
 * pattern, so a finished pattern stays on screen until the next touch or clearPattern.
 */
package symetia.copper.coppercity.setshoushi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 gesture grid: the finger joins dots into a pattern that is reported to the OnPatternListener
 * when the finger lifts; the display mode colours it as correct or wrong.
 */
public class LockPatternView extends View {

    /** One dot of the grid; there is a single instance per row and column, so cells compare by identity. */
    public static final class Cell {
        /**
         * Filled once in the static block. Cell.of hands out these shared instances, so row and
         * column must each be 0..2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Every callback is made from onTouchEvent, and each list passed is a fresh copy, so the
     * listener may keep it while the view goes on changing mPattern.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = 0xffcccccc;
    private static final int COLOR_CORRECT = 0xff3ca0ff;
    private static final int COLOR_WRONG = 0xffff4444;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * mDrawn[row][column] is true exactly when that cell is in mPattern, and it stops a cell from
     * being added twice.
     */
    private final boolean[][] mDrawn = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mTactileFeedbackEnabled;
    /**
     * True from the first hit of a gesture until ACTION_UP. onDraw uses it to draw the line to the
     * finger. ACTION_MOVE uses it to send onPatternStart only once when a dot is first hit after a
     * down that missed every dot.
     */
    private boolean mPatternInProgress;
    private float mInProgressX;
    private float mInProgressY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A scrolling parent gives an UNSPECIFIED height; height then copies width, and the
        // reverse applies for width, so the view stays square. For example, width exactly 900 with
        // height unspecified gives 900x900, and otherwise the smaller side wins, so 900x700
        // measures 700x700.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // Padding is taken off before dividing by 3. On a 700-pixel view with 20 padding on each
        // side, each cell is 220 wide, and the centre of column 1 is 20 + 1.5 * 220 = 350.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    private float dotRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no later events of that gesture arrive here.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always drops the last pattern and resets the display mode to
                // Correct, even when the finger misses every dot.
                clearPattern();
                if (addHit(x, y)) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    notifyCellAdded();
                } else if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (addHit(x, y)) {
                    if (!mPatternInProgress) {
                        mPatternInProgress = true;
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternStart();
                        }
                    }
                    notifyCellAdded();
                }
                break;
            case MotionEvent.ACTION_UP:
                mPatternInProgress = false;
                // If no dot was hit during the whole gesture, nothing is reported on up.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            default:
                return false;
        }
        // The touch point is stored for every handled action, including up, but onDraw uses it
        // only while mPatternInProgress is true.
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
        return true;
    }

    /** Adds the cell under (x, y), and first the cell passed over between it and the last one. */
    private boolean addHit(float x, float y) {
        Cell hit = null;
        // The hit radius is 0.4 of the smaller cell side, wider than the drawn dot at 0.3, so a
        // touch just outside a ring still counts. With 220-pixel cells the hit radius is 88
        // pixels.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.4f;
        // The outer loop stops after the first hit, so at most one cell is taken per touch point,
        // and cells already drawn are skipped.
        for (int row = 0; row < 3 && hit == null; row++) {
            for (int column = 0; column < 3; column++) {
                if (!mDrawn[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    hit = Cell.of(row, column);
                    break;
                }
            }
        }
        if (hit == null) {
            return false;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = hit.row - last.row;
            int dColumn = hit.column - last.column;
            // Only a move of 0 or 2 in each direction has a cell exactly between its ends: (0,0)
            // to (2,2) passes (1,1), and (0,0) to (0,2) passes (0,1). A move such as (0,0) to
            // (1,2) has no middle cell and links directly.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                // A middle cell that is already drawn is skipped, so the line crosses it without
                // adding it again.
                if (!mDrawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(hit);
        return true;
    }

    private void addCell(Cell cell) {
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        // FLAG_IGNORE_GLOBAL_SETTING asks for the vibration even when the system haptic setting is
        // off.
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void notifyCellAdded() {
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = dotRadius();
        // Line and ring widths scale with the dot, with the stroke a fifth of the radius.
        mPaint.setStrokeWidth(radius / 5);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        // Lines join consecutive cells in mPattern order, so a middle cell added by addHit splits
        // a long line into two segments.
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
        }
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
        }
        // Dots are drawn after the lines, so each ring and its filled centre, a third of the
        // radius, sit on top of them.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mDrawn[row][column] ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), radius, mPaint);
                if (mDrawn[row][column]) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3, mPaint);
                }
            }
        }
    }
}
