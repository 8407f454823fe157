/*
 * Converts between time values and display strings in the device's default locale and time zone,
 * and defines durations in seconds. The parsing methods expect the yyyy-MM-dd HH:mm:ss form and
 * fail quietly: an empty string, or false, when the text does not parse.
 */
package com.misafen.hitbeans.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUIUtil {

	/**
	 * 一分钟的秒数
	 */
	public static final long MINUTE = 60;

	/**
	 * 一小时的秒数
	 */
	public static final long HOUR = MINUTE * MINUTE;

	/**
	 * 一天的秒数
	 */
	public static final long DAY = HOUR * 24;

	/**
	 * 一月的秒数
	 */
	public static final long MONTH = DAY * 30;

	/**
	 * 一年的秒数
	 */
	public static final long YEAR = MONTH * 12;

	public static String changeStrFromTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// time is in seconds and is scaled to milliseconds, e.g. 1 becomes 1000 ms after the
		// epoch.
		return formatter.format(new Date(time * 1000));
	}

	/**
	 * Takes milliseconds directly, unlike changeStrFromTime, and drops the seconds.
	 */
	public static String changeStrFromMills(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return formatter.format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "MM/dd HH:mm"
	 */
	public static String showDate(String createAt) {
		String timeStr = "";
		SimpleDateFormat createat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date;
		try {
			date = createat.parse(createAt);
			SimpleDateFormat resultDay = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
			timeStr = resultDay.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	public static String showDate2(String createAt) {
		String timeStr = "";
		SimpleDateFormat createat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date;
		try {
			date = createat.parse(createAt);
			SimpleDateFormat resultDay = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			timeStr = resultDay.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	public static boolean isOverTime(String endAt){
		try {
		    SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		    Date date = source.parse(endAt);
		    long endTime = date.getTime();
		    long nowDate = System.currentTimeMillis();
		    // Only a moment strictly later than the end counts as over; text that fails to parse
		    // falls through to false.
		    if(nowDate > endTime){
		    	return true;
		    }
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return false;
	}
	
}
