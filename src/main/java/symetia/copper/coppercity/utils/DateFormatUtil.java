/*
 * Formats and parses dates through one shared SimpleDateFormat per pattern, created on first use
 * and locked while in use. getFormattedDate adds a two-level cache, keyed first by the timestamp
 * string and then by pattern, so a repeated pair returns the stored string. A shared matcher
 * strips a trailing seconds field from date-time strings.
 */
package symetia.copper.coppercity.utils;

import android.util.Log;

import symetia.copper.coppercity.utils.collections.ReferenceMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateFormatUtil {
	
	private final static Map<String, SimpleDateFormat> sFormatterMap = new ConcurrentHashMap<String, SimpleDateFormat>(4);
	
	private static final ReferenceMap<String, Map<String, String>> mTimestampMapping = 
		new ReferenceMap<String, Map<String,String>>(1, 1);
	
	private static final Matcher DATE_FORMAT_yyyyMMddHHmm_MATCHER = Pattern.compile("(?<=\\d{2}\\:\\d{2})\\:\\d{2}$").matcher("");
	
	public static final String getFormattedDate(String timestamp, String format) {
		Map<String, String> formatTimeMapping = mTimestampMapping.get(timestamp);
		
		if (formatTimeMapping == null) {
			// Double-checked: the second get under the lock keeps two threads from each putting an
			// inner map for the same timestamp.
			synchronized (mTimestampMapping) {
				formatTimeMapping = mTimestampMapping.get(timestamp);
				if (formatTimeMapping == null) {
					formatTimeMapping = new ReferenceMap<String, String>(1, 1);
					mTimestampMapping.put(timestamp, formatTimeMapping);
				}
			}
		}
		
		//maybe the formatted date already exists
		String formattedDate = formatTimeMapping.get(format);
		if(formattedDate == null) {
			// timestamp is parsed as a long and used as milliseconds.
			formattedDate = DateFormatUtil.formatDate(format, new Date(Long.parseLong(timestamp)));
			formatTimeMapping.put(format, formattedDate);
		}
		return formattedDate;
	}
	

	/**
	 * 去除2012-04-01 13:20:10中的秒钟部分
	 */
	public static final String getDateFormat_yyyyMMddHHmm(String date) {
		// A Matcher holds state between reset and replaceFirst, so the shared one is locked for
		// both. "2012-04-01 13:20:10" becomes "2012-04-01 13:20", while "2012-04-01 13:20" stays
		// as it is because its last ":20" is not preceded by two digits, a colon and two digits.
		synchronized (DATE_FORMAT_yyyyMMddHHmm_MATCHER) {
			DATE_FORMAT_yyyyMMddHHmm_MATCHER.reset(date.trim());
			return DATE_FORMAT_yyyyMMddHHmm_MATCHER.replaceFirst("");
		}
	}
	public static final String formatDate(String format, Date date) {
		SimpleDateFormat formatter = formatterForFormat(format);
		// SimpleDateFormat is not thread-safe, so callers sharing one cached formatter take turns
		// on it.
		synchronized (formatter) {
			return formatter.format(date);
		}
	}
	
	public static final Date parseDate(String format, String date) {
		SimpleDateFormat formatter = formatterForFormat(format);
		synchronized (formatter) {
			try {
				return formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("DateFormatUtil", String.format("parse date failed, format=%s, date=%s", format, date));
			}
			// Reached only after a failed parse, so callers get the current time instead of null.
			return new Date();
		}
	}
	private static final SimpleDateFormat formatterForFormat(String format) {
		SimpleDateFormat formatter = sFormatterMap.get(format);
		if(formatter == null) {
			synchronized (sFormatterMap) {
				// Rechecked under the lock so only one formatter is stored per pattern.
				if((formatter = sFormatterMap.get(format)) == null){
					formatter = new SimpleDateFormat(format);
					sFormatterMap.put(format, formatter);
				}
			}
		}
		return formatter;
	}

	
}
