/*
 * The view stacks a header indicator, the refreshable view and a footer indicator. While a child
 * handles touches, onInterceptTouchEvent watches for a move beyond the touch slop at an edge the
 * subclass reports as ready. It then takes the gesture, and onTouchEvent sizes the chosen
 * indicator (mPulling). Releasing at or past mTriggerHeight sets mRefreshing, shows the refreshing
 * label and calls the listener. All touch handling then stays off until onRefreshComplete or
 * setRefreshing(false).
 */
package symetia.copper.coppercity.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of a pull indicator, the refreshable view and a load-more indicator: dragging
 * past the top or the bottom of the refreshable view and releasing calls the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges can be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * The mode decides which edge may start a drag; both indicators exist whatever the mode.
         */
        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * At most one kind of listener is active, because each setter clears the other kind.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The indicator grows by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /**
     * Minimum finger travel before a pull can begin.
     */
    private final int mTouchSlop;
    /**
     * 60dp, the indicator height at which a release refreshes. Since pullDistance halves the
     * travel, the finger must move 120dp past the point where the drag began. At density 3 that is
     * 180px of indicator and 360px of finger travel.
     */
    private final int mTriggerHeight;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /**
     * Indicator chosen when the drag starts; it is read only while mBeingDragged is true.
     */
    private LoadingLayout mPulling;
    /**
     * Starts as the DOWN position and is moved to the point where the drag begins, so the pull is
     * measured from there.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // This runs inside the base constructor, before the subclass's own fields are initialised,
        // so implementations cannot rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // The XML attributes are shared with the refreshable view; a hidden outer view must not
        // leave it hidden once shown.
        mRefreshableView.setVisibility(VISIBLE);
        // Height 0 with weight 1 lets the refreshable view fill whatever space the indicators
        // leave. super.addView bypasses the override below, which would otherwise route the view
        // into itself.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        // The subclass may place the header elsewhere; PullToRefreshListView puts it inside the
        // list.
        addHeaderLayout(mHeaderLayout);
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Puts the pull-down indicator above the refreshable view. */
    protected void addHeaderLayout(View header) {
        super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children declared inside this view in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // XML children land in the refreshable view when it is a ViewGroup; otherwise they are
        // added beside the indicators.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows (true) or ends (false) the refreshing state of the top indicator, without calling the listener. */
    public final void setRefreshing(boolean refreshing) {
        // Calling it with true while already refreshing does nothing; otherwise the header shows
        // at trigger height.
        if (!refreshing) {
            onRefreshComplete();
        } else if (!mRefreshing) {
            mRefreshing = true;
            mHeaderLayout.showRefreshing(mTriggerHeight);
        }
    }

    /**
     * Clearing mRefreshing is what lets the touch handlers act again.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing the view never intercepts, so the child gets every touch.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Interception returns false on DOWN, so the child still gets the start of the
                // gesture.
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // Once a drag starts, returning true takes the rest of the gesture away from
                    // the child.
                    startDragIfPulled(ev.getY());
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Returning true on DOWN lets this view receive the later events when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulled(ev.getY());
                }
                if (mBeingDragged) {
                    // Example: with a 180px trigger, a finger 400px past the drag start gives a
                    // distance of 200, which is at least 180, so the release label shows.
                    mPulling.showPull(pullDistance(ev.getY()), pullDistance(ev.getY()) >= mTriggerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Only UP can start a refresh; CANCEL or a short pull just hides the
                    // indicator.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(ev.getY()) >= mTriggerHeight) {
                        mRefreshing = true;
                        mPulling.showRefreshing(mTriggerHeight);
                        callRefreshListener(mPulling == mHeaderLayout);
                    } else {
                        mPulling.hide();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startDragIfPulled(float y) {
        float dy = y - mInitialY;
        // Example: with a slop of 24, moving 30px down starts a header pull if the mode allows it
        // and the view is at its top. Moving 30px up starts a footer pull under the same rules for
        // the bottom.
        if (dy > mTouchSlop && mMode.showHeader() && isReadyForPullStart()) {
            mPulling = mHeaderLayout;
        } else if (dy < -mTouchSlop && mMode.showFooter() && isReadyForPullEnd()) {
            mPulling = mFooterLayout;
        } else {
            return;
        }
        mBeingDragged = true;
        // Rebasing here makes the indicator grow from zero instead of jumping by the slop.
        mInitialY = y;
    }

    private int pullDistance(float y) {
        // The header counts downward travel and the footer counts upward travel. Travel in the
        // other direction clamps to 0, and show() hides an indicator whose height is 0.
        float dy = mPulling == mHeaderLayout ? y - mInitialY : mInitialY - y;
        return (int) (Math.max(0f, dy) / FRICTION);
    }

    private void callRefreshListener(boolean fromStart) {
        // A plain OnRefreshListener gets both edges through a single method.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** One-line indicator whose height follows the pull and whose text tells the state. */
    static class LoadingLayout extends TextView implements ILoadingLayout {
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;
        /**
         * When this label is non-empty, it is shown as a second line under the state label.
         */
        private CharSequence mLastUpdatedLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            mPullLabel = pull;
            mReleaseLabel = release;
            mRefreshingLabel = refreshing;
            setGravity(Gravity.CENTER);
            setTextColor(0xff888888);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The indicator stays hidden until the first pull.
            setVisibility(GONE);
        }

        void showPull(int height, boolean releaseToRefresh) {
            show(height, releaseToRefresh ? mReleaseLabel : mPullLabel);
        }

        void showRefreshing(int height) {
            show(height, mRefreshingLabel);
        }

        void hide() {
            setVisibility(GONE);
        }

        private void show(int height, CharSequence label) {
            setText(TextUtils.isEmpty(mLastUpdatedLabel) ? label : label + "\n" + mLastUpdatedLabel);
            // The layout params exist because the indicator is added to a parent in the
            // constructor, before any show call.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
            // A height of 0 hides the indicator instead of leaving an empty row.
            setVisibility(height > 0 ? VISIBLE : GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            setTypeface(tf);
        }
    }
}
