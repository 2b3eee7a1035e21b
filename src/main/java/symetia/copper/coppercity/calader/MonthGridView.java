/*
 * Draws one month as a fixed 6-by-7 grid of day cells and marks sign-in days on it. setCalendar
 * copies the given date and has the inner adapter build the 42 cells once, in this order: trailing
 * days of the previous month, every day of the shown month, then leading days of the next month.
 * Days of the shown month are also indexed by day number, so setSignData and setHasBackground can
 * flag them and then ask the adapter to redraw. Call setCalendar before the two setters, because
 * until then the grid is empty and the setters find no day cells.
 */
package symetia.copper.coppercity.calader;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MonthGridView extends LinearLayout {
    private LayoutInflater mInflater;
    private GridView mGridView;
    private CalendarGridAdapter mAdapter;
    private Calendar mCalendar;
    /**
     * Every grid cell by position, 0 to 41, filled once by the adapter.
     */
    private SparseArray<CalendarTripple> calendarTripples = new SparseArray<>();
    /**
     * Only the shown month's cells, keyed by day of month from 1, so sign and background day
     * numbers find their cell directly; both maps hold the same cell objects.
     */
    private SparseArray<CalendarTripple> calendarTripplesMapping = new SparseArray<>();
    /**
     * Sign days gathered over all setSignData calls, kept sorted and free of duplicates; it is
     * never cleared.
     */
    private List<Integer> mSignDataList = new ArrayList<>();

    /**
     * State of one grid cell: its date with a 1-based month, whether it belongs to the shown
     * month, and the flags that getView turns into colours and images.
     */
    private class CalendarTripple {
        private int year;
        private int month;
        private int day;
        private boolean inCurrentMonth;
        private boolean hasBackground;
        private boolean highlight;
        private boolean showDrawableLeft;
        private boolean showDrawableRight;
        /**
         * True when the day falls in the first (Sunday) column, so no connector line is drawn out
         * of its left side; inRightBound does the same for the Saturday column.
         */
        private boolean inLeftBound;
        private boolean inRightBound;

        private CalendarTripple(int year, int month, int day, boolean inCurrentMonth) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.inCurrentMonth = inCurrentMonth;
        }

        @Override
        public String toString() {
            return "year = ".concat(String.valueOf(year)).concat(",month=").concat(String.valueOf(month)).concat(",day=").concat(String.valueOf(day));
        }
    }

    public MonthGridView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MonthGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MonthGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MonthGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attributes and style go to both this layout and the inner grid; the four-argument
     * GridView constructor exists only from API 21, hence the version branch.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater = LayoutInflater.from(context);
        if (Build.VERSION.SDK_INT >= 21) {
            mGridView = new GridView(context, attrs, defStyleAttr, defStyleRes);
        } else {
            mGridView = new GridView(context, attrs);
        }
        mGridView.setNumColumns(7);
        mGridView.setAdapter(mAdapter = new CalendarGridAdapter());
        mGridView.setClickable(false);
        addView(mGridView);
    }

    /**
     * 设置当前日历时间
     *
     * @param calendar 当前日历时间
     */
    public void setCalendar(Calendar calendar) {
        // A copy is kept because the adapter moves this calendar around while building cells. The
        // cells are built only on the first call that finds a calendar, so later calls change what
        // getCalendar returns but not the grid.
        mCalendar = (Calendar) calendar.clone();
        if (mAdapter != null)
            mAdapter.initCalendarModelIfNeeded();
    }

    /**
     * 获取初始化后的日历时间
     *
     * @return 日历时间
     */
    public Calendar getCalendar() {
        return (Calendar) mCalendar.clone();
    }

    /**
     * 设置签到数据
     *
     * @param signDataList 当月签到数据
     */
    public void setSignData(List<Integer> signDataList) {
        // Null or empty input leaves every flag as it is.
        if (signDataList == null || signDataList.isEmpty()) return;
        //历史遗留数据+最新数据,除去重复设置
        for (Integer signData : signDataList) {
            if (!mSignDataList.contains(signData)) {
                mSignDataList.add(signData);
            }
        }
        //数据排序
        Collections.sort(mSignDataList);
        //数据范围检测:每个数据之间的时间差
        int previousDay = signDataList.get(0);
        CalendarTripple triple;
        CalendarTripple previousTriple;
        for (Integer signDay : mSignDataList) {
            triple = calendarTripplesMapping.get(signDay);
            // Days with no cell in the shown month, or any day before the grid is built, are
            // skipped here but still become previousDay; since mSignDataList persists, a later
            // call applies them again.
            if (triple != null) {
                triple.highlight = true;
                if ((signDay - previousDay) == 1) {
                    // A link across a week edge is suppressed: a Sunday cell gets no left line and
                    // a Saturday cell no right line, because the neighbour sits on another row.
                    // These flags are only ever set here, never cleared.
                    if (!triple.inLeftBound) {
                        triple.showDrawableLeft = true;
                    }
                    previousTriple = calendarTripplesMapping.get(previousDay);
                    if (previousTriple != null && !previousTriple.inRightBound) {
                        previousTriple.showDrawableRight = true;
                    }
                }
            }
            previousDay = signDay;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置背景数据
     *
     * @param dateList 背景日期
     */
    public void setHasBackground(List<Integer> dateList) {
        if (dateList != null && !dateList.isEmpty()) {
            // The mapping holds one cell per day of the shown month, so j is that month's length
            // and i walks days 1 to j. Flags are overwritten, so a day missing from dateList loses
            // an earlier background.
            int j = calendarTripplesMapping.size();
            CalendarTripple tripple;
            for (int i = 1; i <= j; i++) {
                tripple = calendarTripplesMapping.get(i);
                if (tripple != null) {
                    tripple.hasBackground = dateList.contains(i);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private final class CalendarGridAdapter extends BaseAdapter {
        /**
         * Guards the one-time build; getCount reports no cells until it is set.
         */
        private boolean mTrippleInitialized;
        private int year;
        private int month;

        /**
         * Builds 42 cells with Sunday in column 0. Example: a 30-day month whose 1st is a
         * Wednesday gives firstColumn 3, so cells 0-2 hold the previous month's last three days,
         * cells 3-32 the month itself, and cells 33-41 days 1-9 of the next month. The calendar is
         * restored to its original time at the end.
         */
        private void initCalendarModelIfNeeded() {
            if (mTrippleInitialized || mCalendar == null) return;
            year = mCalendar.get(Calendar.YEAR);
            month = mCalendar.get(Calendar.MONTH) + 1;
            Date toReset = mCalendar.getTime();
            mCalendar.set(Calendar.DATE, 1);
            //周日排在第一列:0对应周日,1对应周一...6对应周六
            int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
            int firstColumn = dayOfWeek - 1;
            // Stepping back from the 1st avoids day clamping; the weekday of the previous month's
            // last day picks the branch.
            mCalendar.add(Calendar.MONTH, -1);
            mCalendar.set(Calendar.DATE, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            int lastColumnOfMonth = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            // The previous month ended on a Saturday, so the shown month starts in column 0 and
            // needs no leading cells.
            if (lastColumnOfMonth == 6) {
                mCalendar.setTime(toReset);
                int dayCountOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                CalendarTripple triple;
                int currentIndex = 0;
                for (int i = 0; i < dayCountOfMonth; i++) {
                    triple = new CalendarTripple(year, month, i + 1, true);
                    //需要特别处理时间的月份边界情况
                    mCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
                    int column = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    triple.inLeftBound = column == 0;
                    triple.inRightBound = column == 6;
                    calendarTripples.put(currentIndex++, triple);
                    calendarTripplesMapping.put(triple.day, triple);
                }
                // This count only serves as a positivity check (at least 4 for a 31-day month).
                // The real fill length is recomputed below from the cells already placed, so the
                // grid always ends at 42.
                int dayCountOfNextMonth = 42 - dayCountOfMonth - 7;
                if (dayCountOfNextMonth > 0) {
                    //填充下月日历
                    mCalendar.setTime(toReset);
                    mCalendar.add(Calendar.MONTH, 1);
                    int yearForNext = mCalendar.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, so 1 is added when each cell is created, matching
                    // the shown month's 1-based month.
                    int monthForNext = mCalendar.get(Calendar.MONTH);
                    currentIndex = calendarTripples.size();
                    dayCountOfNextMonth = 42 - calendarTripples.size();
                    for (int i = 0; i < dayCountOfNextMonth; i++) {
                        triple = new CalendarTripple(yearForNext, monthForNext + 1, i + 1, false);
                        calendarTripples.put(currentIndex++, triple);
                    }
                }
            } else {
                mCalendar.setTime(toReset);
                if (firstColumn >= 0) {
                    // Stepping back a month from the original date may clamp the day (31 March
                    // becomes the end of February), but it stays in the previous month, which is
                    // all getActualMaximum needs.
                    mCalendar.add(Calendar.MONTH, -1);
                    int dayCountOfLastMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    CalendarTripple triple;
                    int monthForLast = mCalendar.get(Calendar.MONTH);
                    int yearForLast = mCalendar.get(Calendar.YEAR);
                    for (int i = 0; i < firstColumn; i++) {
                        // Example: a previous month of 31 days with firstColumn 3 gives days
                        // 31-3+0+1=29, then 30 and 31.
                        triple = new CalendarTripple(yearForLast, monthForLast + 1, dayCountOfLastMonth - firstColumn + i + 1, false);
                        calendarTripples.put(i, triple);
                    }
                }

                //重置日历
                mCalendar.setTime(toReset);
                int dayCountOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                CalendarTripple triple;
                int currentIndex = calendarTripples.size();
                for (int i = 0; i < dayCountOfMonth; i++) {
                    triple = new CalendarTripple(year, month, i + 1, true);
                    //需要特别处理时间的月份边界情况
                    mCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
                    int column = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    triple.inLeftBound = column == 0;
                    triple.inRightBound = column == 6;
                    calendarTripples.put(i + currentIndex, triple);
                    calendarTripplesMapping.put(triple.day, triple);
                }

                int dayCountOfNextMonth = 42 - dayCountOfMonth - firstColumn;
                if (dayCountOfNextMonth > 0) {
                    //填充下月日历
                    mCalendar.setTime(toReset);
                    mCalendar.add(Calendar.MONTH, 1);
                    int yearForNext = mCalendar.get(Calendar.YEAR);
                    int monthForNext = mCalendar.get(Calendar.MONTH);
                    currentIndex = calendarTripples.size();
                    dayCountOfNextMonth = 42 - calendarTripples.size();
                    for (int i = 0; i < dayCountOfNextMonth; i++) {
                        triple = new CalendarTripple(yearForNext, monthForNext + 1, i + 1, false);
                        calendarTripples.put(i + currentIndex, triple);
                    }
                }
            }
            //还原日历到原初始态
            mCalendar.setTime(toReset);
            mTrippleInitialized = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTrippleInitialized ? 42 : 0;
        }

        @Override
        public CalendarTripple getItem(int position) {
            initCalendarModelIfNeeded();
            // The modulo folds any position onto 0-41.
            return calendarTripples.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their old images and margins, so every property below is set on
            // each call, with resource 0 clearing an image.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.calendar_grid, null);
            }
            TextView textView = ViewHolder.get(convertView, R.id.cell);
            CalendarTripple triple = getItem(position);
            // Cells outside the shown month show no number.
            textView.setText(triple.inCurrentMonth ? String.valueOf(triple.day) : null);
            // Other-month days are grey, sign days white, plain days black. The circle background
            // appears only on sign days without a background flag; background days instead show an
            // image chosen by whether they are also sign days.
            textView.setTextColor(!triple.inCurrentMonth ? Color.GRAY : triple.highlight ? Color.WHITE : Color.BLACK);
            //显示签到日圆圈
            textView.setBackgroundResource(
                    triple.hasBackground ? 0 :
                            triple.highlight ? R.mipmap.cycle : 0);
            ((ImageView) ViewHolder.get(convertView, R.id.baoxiang)).setImageResource(
                    triple.hasBackground ? triple.highlight ? R.mipmap.baoxiang :
                            R.mipmap.baoxiang_1 : 0
            );
            //显示扩展线
            ((ImageView) ViewHolder.get(convertView, R.id.extended_line_left)).setImageResource(
                    triple.showDrawableLeft ? R.mipmap.extended_line_left : 0
            );
            // A day with a background spaces its connector lines by extended_line_margin_1 instead
            // of extended_line_margin; with COMPLEX_UNIT_PX, applyDimension returns the pixel size
            // unchanged.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) ((ImageView) ViewHolder.get(convertView, R.id.extended_line_left)).getLayoutParams();
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    triple.hasBackground ? MonthGridView.this.getResources().getDimensionPixelSize(R.dimen.extended_line_margin_1) :
                            MonthGridView.this.getResources().getDimensionPixelSize(R.dimen.extended_line_margin),
                    MonthGridView.this.getResources().getDisplayMetrics());
            ((ImageView) ViewHolder.get(convertView, R.id.extended_line_left)).setLayoutParams(lp);
            ((ImageView) ViewHolder.get(convertView, R.id.extended_line_right)).setImageResource(
                    triple.showDrawableRight ? R.mipmap.extended_line_right : 0);
            lp = (MarginLayoutParams) ((ImageView) ViewHolder.get(convertView, R.id.extended_line_right)).getLayoutParams();
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    triple.hasBackground ? MonthGridView.this.getResources().getDimensionPixelSize(R.dimen.extended_line_margin_1) :
                            MonthGridView.this.getResources().getDimensionPixelSize(R.dimen.extended_line_margin),
                    MonthGridView.this.getResources().getDisplayMetrics());
            ((ImageView) ViewHolder.get(convertView, R.id.extended_line_right)).setLayoutParams(lp);
            return convertView;
        }
    }
}
