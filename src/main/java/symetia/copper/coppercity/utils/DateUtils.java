/*
 * Builds short display labels for millisecond timestamps and offers calendar helpers.
 * formatTimeMillis tests a timestamp against today, yesterday and the current Monday-to-Sunday
 * week, in that order, and each test reuses one Calendar per thread. The other methods give the
 * current time in seconds or as a UTC+8 wall clock, parse strings with a fallback, and return
 * month lengths, a month's first weekday and weekday names.
 */
package symetia.copper.coppercity.utils;

import android.net.ParseException;
import android.util.Log;

import symetia.copper.coppercity.MyApplication;
import symetia.copper.coppercity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);

	/**
	 * One GregorianCalendar per thread, reused by every range check. Each check first resets it to
	 * the current time, so no state carries over between calls. clearThreadCalendar drops the
	 * calling thread's instance.
	 */
	private static ThreadLocal<Calendar> COMMON_CALENDAR = new ThreadLocal<Calendar>() {

		@Override
		protected Calendar initialValue() {
			return new GregorianCalendar();
		}

	};

	public static void clearThreadCalendar() {
		COMMON_CALENDAR.remove();
	}

	public static String formatTimeMillis(long timestamp) {
		String text;
		// Today is tested before the week, so a time from today shows only HH:mm, e.g. "09:05".
		// Earlier days of this week, other than yesterday, get the weekday prefix.
		if (inToday(timestamp)) {
			text = DateFormatUtil.formatDate("HH:mm",
					new Date(timestamp));
		} else if (inYestoday(timestamp)) {
			text = "昨天 "
					+ DateFormatUtil.formatDate(
							"HH:mm", new Date(
									timestamp));
		} else if (inOneWeek(timestamp)) {
			Calendar calendar = COMMON_CALENDAR.get();
			calendar.setTimeInMillis(timestamp);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 of the day_of_week
			// array is Sunday.
			text = MyApplication.getInstance().getResources()
					.getStringArray(R.array.day_of_week)[dayOfWeek - 1]
					+ DateFormatUtil.formatDate(
							"HH:mm", new Date(
									timestamp));
		}

		else {
			text = DateFormatUtil.formatDate(
					"yyyy-MM-dd HH:mm",
					new Date(timestamp));
		}
		return text;
	}

	private static boolean inToday(long timestamp) {
		Calendar threadCalendar = COMMON_CALENDAR.get();
		threadCalendar.setTimeInMillis(System.currentTimeMillis());
		// Clearing the fields from the hour down gives the day's first millisecond; both bounds
		// below are inclusive.
		threadCalendar.set(Calendar.HOUR_OF_DAY, 0);
		threadCalendar.set(Calendar.MINUTE, 0);
		threadCalendar.set(Calendar.SECOND, 0);
		threadCalendar.set(Calendar.MILLISECOND, 0);
		long startBoundary = threadCalendar.getTimeInMillis();

		threadCalendar.set(Calendar.HOUR_OF_DAY, 23);
		threadCalendar.set(Calendar.MINUTE, 59);
		threadCalendar.set(Calendar.SECOND, 59);
		threadCalendar.set(Calendar.MILLISECOND, 999);
		long endBoundary = threadCalendar.getTimeInMillis();

		if (timestamp >= startBoundary && timestamp <= endBoundary) {
			return true;
		}

		return false;
	}

	private static boolean inYestoday(long timestamp) {
		Calendar threadCalendar = COMMON_CALENDAR.get();
		threadCalendar.setTimeInMillis(System.currentTimeMillis());
		// Stepping back one DATE before clearing the time crosses month and year ends correctly,
		// e.g. March 1 goes to the last day of February.
		threadCalendar.add(Calendar.DATE, -1);
		threadCalendar.set(Calendar.HOUR_OF_DAY, 0);
		threadCalendar.set(Calendar.MINUTE, 0);
		threadCalendar.set(Calendar.SECOND, 0);
		threadCalendar.set(Calendar.MILLISECOND, 0);
		long startBoundary = threadCalendar.getTimeInMillis();

		threadCalendar.set(Calendar.HOUR_OF_DAY, 23);
		threadCalendar.set(Calendar.MINUTE, 59);
		threadCalendar.set(Calendar.SECOND, 59);
		threadCalendar.set(Calendar.MILLISECOND, 999);
		long endBoundary = threadCalendar.getTimeInMillis();

		if (timestamp >= startBoundary && timestamp <= endBoundary) {
			return true;
		}

		return false;
	}

	private static boolean inOneWeek(long timestamp) {
		Calendar threadCalendar = COMMON_CALENDAR.get();
		threadCalendar.setTimeInMillis(System.currentTimeMillis());
		int dayOfWeek = threadCalendar.get(Calendar.DAY_OF_WEEK);

		long startBoundary;
		long endBoundary;
		// The week runs Monday to Sunday, and Calendar counts Sunday as 1, so on Sunday the start
		// is found by going back six days.
		if (dayOfWeek == Calendar.SUNDAY) {
			threadCalendar.add(Calendar.DAY_OF_MONTH, -6);
			threadCalendar.set(Calendar.HOUR_OF_DAY, 0);
			threadCalendar.set(Calendar.MINUTE, 0);
			threadCalendar.set(Calendar.SECOND, 0);
			threadCalendar.set(Calendar.MILLISECOND, 0);
			startBoundary = threadCalendar.getTimeInMillis();

			threadCalendar.setTimeInMillis(System.currentTimeMillis());
			threadCalendar.set(Calendar.HOUR_OF_DAY, 23);
			threadCalendar.set(Calendar.MINUTE, 59);
			threadCalendar.set(Calendar.SECOND, 59);
			threadCalendar.set(Calendar.MILLISECOND, 999);
			endBoundary = threadCalendar.getTimeInMillis();
		} else {
			// 回到本周一
			threadCalendar.add(Calendar.DAY_OF_MONTH, 2 - dayOfWeek);
			threadCalendar.set(Calendar.HOUR_OF_DAY, 0);
			threadCalendar.set(Calendar.MINUTE, 0);
			threadCalendar.set(Calendar.SECOND, 0);
			threadCalendar.set(Calendar.MILLISECOND, 0);
			startBoundary = threadCalendar.getTimeInMillis();

			threadCalendar.setTimeInMillis(System.currentTimeMillis());
			// Adding SATURDAY - dayOfWeek + 1 days reaches Sunday, e.g. Wednesday (4) adds 4 while
			// the start moved 2 - 4 = -2 days. The range therefore also covers days of this week
			// still to come.
			threadCalendar.add(Calendar.DAY_OF_MONTH,
					Calendar.SATURDAY - dayOfWeek + 1);
			threadCalendar.set(Calendar.HOUR_OF_DAY, 23);
			threadCalendar.set(Calendar.MINUTE, 59);
			threadCalendar.set(Calendar.SECOND, 59);
			threadCalendar.set(Calendar.MILLISECOND, 999);
			endBoundary = threadCalendar.getTimeInMillis();
		}

		if (timestamp >= startBoundary && timestamp <= endBoundary) {
			return true;
		}

		return false;
	}

	/**
	 * 获取当前时间戳从1970开始多少秒
	 */
	public static String getTimeStamp() {
		Date date = new Date();
		// Integer division drops the milliseconds, e.g. 1333257600123 gives "1333257600".
		String timeStamp = date.getTime() / 1000 + "";
		Log.e("timestamp", timeStamp);
		return timeStamp;
	}

	public static long getLocalTime() {
		// 东八区
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time is written as a UTC+8 wall-clock string and parsed back in the device's default
		// zone. The result matches the real time only in UTC+8; on a device in UTC it is eight
		// hours ahead.
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String ee = dff.format(new Date());
		Log.e("DateUtils", ee);
		return DateUtils.getStringToDate(ee, "yyyy-MM-dd HH:mm:ss").getTime();

	}

	/**
	 * Returns the current time when parsing fails. Every call uses its own formatter.
	 */
	public static Date getStringToDate(String time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date();
		try {
			// Both android.net.ParseException, an unchecked type imported here, and
			// java.text.ParseException, which parse declares, are caught. An invalid pattern still
			// throws from the constructor.
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 获取一个月份的天数
	public static int getMonthDays(int year, int monthOfYear) {
		int days = 0;
		// monthOfYear is zero-based as in Calendar, e.g. 1 is February: 1900 gives 28 days, 2000
		// gives 29, and any value outside 0 to 11 gives -1.
		int month = monthOfYear + 1;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				days = 29;// 闰年
			} else {
				days = 28;// 非闰年
			}
			break;
		default:
			days = -1;
			break;
		}
		return days;
	}

	// 获取每月第一天是星期几
	public static int getFirstDayWeek(int year, int monthOfYear) {
		Calendar calendar = Calendar.getInstance();
		// set keeps the current hour, minute and second. The result runs from 1 for Sunday to 7
		// for Saturday.
		calendar.set(year, monthOfYear, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	// 获取星期名称
	public static String getWeekName(int column) {
		String weekName = "";
		// Column 0 is Sunday, matching getFirstDayWeek's result minus one. Any column outside 0 to
		// 6 returns an empty string.
		switch (column) {
		case 0:
			weekName = "周日";
			break;
		case 1:
			weekName = "周一";
			break;
		case 2:
			weekName = "周二";
			break;
		case 3:
			weekName = "周三";
			break;
		case 4:
			weekName = "周四";
			break;
		case 5:
			weekName = "周五";
			break;
		case 6:
			weekName = "周六";
			break;
		}
		return weekName;

	}

}
