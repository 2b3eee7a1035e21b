/*
 * Lets the user place a decoded image under a centred square frame and cut that square out.
 * setImage decodes the file and sets mNeedsFit; the next onLayout places mFrame and resets mMatrix
 * so the image covers the frame. Drags and pinches in onTouchEvent then add to that same matrix.
 * clip() renders the image view with the matrix as it stands and crops the frame area.
 * dispatchDraw only shades around mFrame, so the shade is not part of the clipped bitmap.
 */
package symetia.copper.coppercity.cutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picked image under a centred square frame; the image can be dragged and pinch-zoomed,
 * and clip() returns the part inside the frame as a bitmap.
 */
public class ClipImageLayout extends FrameLayout {

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mShade = new Path();
    private final RectF mFrame = new RectF();
    /**
     * Gap in pixels between the frame and the left and right edges, 20dp. At density 2.0 that is
     * 40px, so a 720px wide view gets a 640px square.
     */
    private final int mHorizontalPadding;
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    /**
     * Set by setImage so the next layout refits the new image even when the view size did not
     * change.
     */
    private boolean mNeedsFit;
    /**
     * Previous pointer position, updated on every event including DOWN, so the first MOVE of a
     * drag measures from where the finger landed.
     */
    private float mLastX;
    private float mLastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mImageView = new ImageView(context);
        // MATRIX scale type makes the image view draw with mMatrix instead of fitting the image by
        // itself.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus so the point between the fingers stays put. Each
                // factor multiplies onto the fit and the drags already in mMatrix.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /** Shows the image file at path, decoded no larger than about twice the screen. */
    public void setImage(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the file's dimensions into options; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halves until both sides fit. On a 1080x1920 screen the limit is 3840, so a 4000x3000
        // image gets sampleSize 2 and decodes at 2000x1500.
        int limit = 2 * Math.max(metrics.widthPixels, metrics.heightPixels);
        while (options.outWidth / sampleSize > limit || options.outHeight / sampleSize > limit) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // BitmapFactory returns null for a file it cannot decode; onLayout skips fitting while
        // mBitmap is null.
        mBitmap = BitmapFactory.decodeFile(path, options);
        mImageView.setImageBitmap(mBitmap);
        mNeedsFit = true;
        // Forces onLayout to run so the pending fit is applied.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frame is recomputed on every layout. Width 720 and padding 40 give side 640; with
        // height 1280 the frame spans 320 to 960 vertically.
        float side = getWidth() - 2f * mHorizontalPadding;
        mFrame.set(mHorizontalPadding, (getHeight() - side) / 2, mHorizontalPadding + side, (getHeight() + side) / 2);
        if ((changed || mNeedsFit) && mBitmap != null && getWidth() > 0) {
            // Scaled so the image just covers the frame, centred on it.
            float scale = Math.max(side / mBitmap.getWidth(), side / mBitmap.getHeight());
            // For side 640 and a 2000x1500 bitmap, scale is max(0.32, 0.427) = 0.427. The image
            // becomes about 853x640: its height matches the frame and its width overflows it, and
            // the translation then centres it in the view.
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                    (getHeight() - mBitmap.getHeight() * scale) / 2);
            mImageView.setImageMatrix(mMatrix);
            mNeedsFit = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // When the first pointer lifts, coordinates are read from pointer 1, which stays down.
        // mLastX and mLastY then follow the remaining finger, so the next drag does not jump.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        // Only one-finger moves outside a pinch translate the image, so a pinch does not also drag
        // it.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            mImageView.setImageMatrix(mMatrix);
        }
        mLastX = x;
        mLastY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mShade.reset();
        // With even-odd filling, the frame rectangle inside the full-view rectangle becomes a
        // hole, so the shade covers only the area outside the frame.
        mShade.setFillType(Path.FillType.EVEN_ODD);
        mShade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mShade.addRect(mFrame, Path.Direction.CW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xaa000000);
        canvas.drawPath(mShade, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffffffff);
        canvas.drawRect(mFrame, mPaint);
    }

    /** The square inside the frame, as shown. */
    public Bitmap clip() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        // Only mImageView is drawn into this bitmap, so the shade and the white border are left
        // out of the result.
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mImageView.draw(new Canvas(whole));
        // The clamps keep the crop inside the rendered bitmap, and max(1, …) avoids a zero size
        // before layout. With width 720, height 1280 and a frame from (40, 320) to (680, 960), the
        // crop is 640x640 at (40, 320).
        int side = Math.max(1, Math.min((int) mFrame.width(), Math.min(width, height)));
        int left = Math.max(0, Math.min(width - side, (int) mFrame.left));
        int top = Math.max(0, Math.min(height - side, (int) mFrame.top));
        return Bitmap.createBitmap(whole, left, top, side, side);
    }
}
