package symetia.copper.coppercity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown of a remaining time in seconds, shown as "d天 HH:mm:ss" and ticking once a second
 * until it reaches zero.
 */
public class RushBuyCountDownTimerView extends TextView {

    private final Handler mHandler = new Handler();
    private long mRemainingSeconds;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRemainingSeconds > 0) {
                mRemainingSeconds--;
            }
            show();
            if (mRemainingSeconds > 0) {
                mHandler.postDelayed(this, 1000);
            } else {
                mRunning = false;
            }
        }
    };

    public RushBuyCountDownTimerView(Context context) {
        super(context);
    }

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the time left, in seconds. */
    public void addTime(int seconds) {
        mRemainingSeconds = Math.max(0, seconds);
        show();
    }

    /** Starts (or restarts) the ticking; a row bound again does not tick twice as fast. */
    public void start() {
        mHandler.removeCallbacks(mTick);
        show();
        mRunning = mRemainingSeconds > 0;
        if (mRunning) {
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    private void show() {
        long s = mRemainingSeconds;
        String time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        setText(s >= 86400 ? (s / 86400) + "天 " + time : time);
    }
}
