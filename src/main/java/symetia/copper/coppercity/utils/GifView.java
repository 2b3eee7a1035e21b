/*
 * Reads a whole raw resource into memory and decodes it as an android.graphics.Movie. Measuring
 * asks for the GIF's own size, limited by the parent's spec. Each draw picks a frame from the time
 * passed since the first draw, scales it evenly to fit, centres it and asks for the next frame.
 * mMovieStart links setMovieResource and onDraw: setting it to zero restarts the animation.
 */
package symetia.copper.coppercity.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource in a loop, scaled to fit the view.
 */
public class GifView extends View {

    private Movie mMovie;
    /**
     * Uptime in milliseconds of the first frame drawn after the last setMovieResource; 0 means
     * nothing has been drawn yet.
     */
    private long mMovieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        // Cleared first, so a read that fails leaves the view blank instead of still playing the
        // previous GIF.
        mMovie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            mMovie = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Restarts the timing, and asks for a new layout because the measured size depends on the
        // new movie.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With an AT_MOST spec the GIF's own size is used, up to the limit; for example, a
        // 200-pixel-wide GIF with AT_MOST 150 measures 150 wide.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A duration of zero (for example, a still GIF) falls back to 1000ms, so the modulo never
        // divides by zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        // Scales evenly to fit; for example, a 300x300 view with a 200x100 GIF gives min(1.5, 3) =
        // 1.5, draws it 300x150 and shifts it down by 75.
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Asks for another draw on every frame, so the animation keeps running.
        postInvalidateOnAnimation();
    }
}
