/*
 * Converts between Unix timestamps in seconds, held as decimal strings, and display strings. Each
 * getStrTime method parses the seconds, multiplies by 1000 to get milliseconds and formats with
 * its own fixed pattern. getTime and getTime1 go the other way: they parse a date string and cut
 * its millisecond count to ten digits. Every call builds a new SimpleDateFormat in the default
 * time zone.
 */
package symetia.copper.coppercity.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeTime {
	// 时间戳转化
	public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Long.valueOf throws NumberFormatException for null or non-numeric input, and the same
		// holds in each getStrTime method.
		long lcc_time = Long.valueOf(cc_time);
		String times = sdf.format(new Date(lcc_time * 1000L));
		return times;

	}

	public static String getStrTime2(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		String times = sdf.format(new Date(lcc_time * 1000L));
		return times;

	}

	public static String getStrTime1(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		long lcc_time = Long.valueOf(cc_time);
		String times = sdf.format(new Date(lcc_time * 1000L));
		return times;
	}
	public static String getStrTime3(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		String times = sdf.format(new Date(lcc_time * 1000L));
		return times;
	}
	public static String getStrTime4(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		long lcc_time = Long.valueOf(cc_time);
		String times = sdf.format(new Date(lcc_time * 1000L));
		return times;
	}
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			Log.i("aaasd", "" + sdf);
			Log.i("aaasd", "" + str.length());
			// For a 13-digit millisecond value the first ten digits are the seconds, e.g.
			// "1333257600000" becomes "1333257600". On a ParseException re_time stays null and
			// null is returned; getTime1 does the same.
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}
	public static String getTime1(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			Log.i("aaasd", "" + sdf);
			Log.i("aaasd", "" + str.length());
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

}
