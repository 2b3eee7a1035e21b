package symetia.copper.coppercity.calader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Sign-in calendar of the current month; the month itself is drawn by its MonthGridView.
 */
public class CalendarView extends FrameLayout {

    private final MonthGridView mMonthGridView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonthGridView = new MonthGridView(context);
        mMonthGridView.setCalendar(Calendar.getInstance());
        addView(mMonthGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** As tall as all the weeks of the month, also inside a scroll view (as GridViewNoRoll is). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public Calendar getCurrentCalendar() {
        return mMonthGridView.getCalendar();
    }

    /** Days of the month (1..31) the user has signed. */
    public void setSignData(List<Integer> signDays) {
        mMonthGridView.setSignData(signDays);
    }

    /** Days of the month (1..31) that carry a reward. */
    public void setHasBackground(List<Integer> rewardDays) {
        mMonthGridView.setHasBackground(rewardDays);
    }
}
