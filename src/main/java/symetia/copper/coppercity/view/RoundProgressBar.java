/*
 * setProgress clamps the value and asks for a redraw. onDraw sizes everything from the smaller
 * side of the view: a grey full circle, an orange arc from the top, and the percentage text
 * centred inside.
 */
package symetia.copper.coppercity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with a progress of 0 to 100, with the percentage written in its centre.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0. postInvalidate allows calls from any
        // thread.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is a twelfth of the size, and the radius leaves one stroke width to the edge;
        // a 120 px size gives a stroke of 10 and a radius of 50.
        float radius = size / 2f - stroke;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xffe5e5e5);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xfff5a623);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at the top; progress 25 sweeps 90 degrees, a quarter of the
        // ring clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on cy.
        canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
