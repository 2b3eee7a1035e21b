/*
 * A CompoundButton drawn by hand. onDraw paints a pill-shaped track, green when checked and grey
 * when not, with a white circle at the right end when checked and at the left end when not.
 * CompoundButton's click handling toggles the checked state, and setChecked then redraws.
 */
package symetia.copper.coppercity.switchboom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb; a tap toggles it and tells the
 * OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets a tap reach CompoundButton's performClick, which toggles the state.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp, which is 100x60 pixels at density 2. resolveSize keeps that size
        // unless the parent's spec is exact or gives less room.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mTrack.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height turns the track ends into semicircles. The thumb
        // centre sits one radius in from either end, so on a 100x60 track it is at x=70 when
        // checked and x=30 when not, its circle 2 dp smaller than the ends.
        float radius = getHeight() / 2f;
        mPaint.setColor(isChecked() ? 0xff4cd964 : 0xffdddddd);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        float thumbRadius = radius - inset;
        float cx = isChecked() ? getWidth() - radius : radius;
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(cx, radius, thumbRadius, mPaint);
    }
}
