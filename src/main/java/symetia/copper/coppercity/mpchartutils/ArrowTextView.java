/*
 * Draws a filled rounded box with a downward triangle centred under it as a tooltip-like
 * background, then lets TextView draw the text on top. Size and colour come from XML attributes or
 * setters, and each setter forces a redraw.
 */
package symetia.copper.coppercity.mpchartutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class ArrowTextView extends TextView {
	
	private int color;
	private float arrowWidth;
	private float arrowHeight;
	private float radius;
	public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ini(context, attrs);
	}
	public ArrowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini(context, attrs);
	}

	private void ini(Context context, AttributeSet attrs) {
		
		// Indices 0 to 3 are positions within the R.styleable.ArrowTextView array; they must match
		// that array's order.
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
		radius = tArray.getDimension(0, 0);
		arrowWidth = tArray.getDimension(1, 0);
		arrowHeight = tArray.getDimension(2, 0);
		color = tArray.getColor(3, Color.RED);
		tArray.recycle();
	}
	/**
	 * Skips ini, so all fields start at zero and onDraw fills in its defaults.
	 */
	public ArrowTextView(Context context) {
		super(context);
	}

	public void setArrowWidth(float arrowWidth) {
		this.arrowWidth = arrowWidth;
		invalidate();
	}

	public void setArrowHeight(float arrowHeight) {
		this.arrowHeight = arrowHeight;
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setBgColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// A colour of 0 is treated as unset, so fully transparent black falls back to red.
		paint.setColor(color == 0 ? Color.RED : color);
		paint.setAntiAlias(true);
		// Zero sizes are replaced on first draw with unscaled pixel values (5, 20, 15) and stored.
		// Setting a size back to 0 later triggers the default again.
		if(radius == 0){
			radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources().getDisplayMetrics());
		}
		if(arrowWidth == 0){
			arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics());
		}
		if (arrowHeight == 0) {
			arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, getResources().getDisplayMetrics());
		}
		int wid = getWidth();
		// The box takes the full height minus the arrow strip; for example, height 100 with
		// arrowHeight 15 gives a box from 0 to 85 and the tip at 100.
		Float hei = getHeight() - arrowHeight;
		RectF roundRect = new RectF(0, 0, getWidth(), hei);
		canvas.drawRoundRect(roundRect, radius, radius, paint);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// wid / 2 is integer division, so an odd width of 101 centres at 50.
		float realX = wid / 2;
		float leftPointX = realX - (arrowWidth / 2);
		float rightPointX = realX + (arrowWidth / 2);
		float realY = hei + arrowHeight;
		path.moveTo(realX, realY);
		// The base sits at hei - 1 so the triangle overlaps the box by one pixel and no gap shows
		// between them.
		path.lineTo(leftPointX, hei - 1);
		path.lineTo(rightPointX, hei - 1);
		path.lineTo(realX, realY);
		path.close();
		canvas.drawPath(path, paint);
		// Called last so the text is painted over the background shapes.
		super.onDraw(canvas);
	}
}
