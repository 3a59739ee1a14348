/*
 * Formats and parses dates in two fixed string patterns, and compares dates against the point one
 * month before now.
 */
package com.ky.android.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类。日期为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 今天的日期，如 2015-03-05
	 */
	public static String getNowDate() {
		// A new SimpleDateFormat is built on every call because the class is not thread-safe, so
		// no formatter is shared between callers.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 当前时间，如 2015-03-05 18:30:00
	 */
	public static String getNowTime() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	/**
	 * 查询的默认起始日期：一个月前的今天，如 2015-03-05 得 2015-02-05
	 */
	public static String getWeekMonthDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar clamps the day when the earlier month is shorter, so 2015-03-31 gives
		// 2015-02-28.
		calendar.add(Calendar.MONTH, -1);
		return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 格式的时间转为毫秒数；无法解析时返回 0
	 */
	public static long getMillTime(String time) {
		try {
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
		} catch (Exception e) {
			// Any failure, such as null or text in another pattern, yields 0, so callers cannot
			// tell a failure apart from the epoch itself.
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 格式的时间转为 Date；无法解析时抛出 ParseException
	 */
	public static Date strToTime(String time) throws ParseException {
		return new SimpleDateFormat(TIME_FORMAT).parse(time);
	}

	/**
	 * 毫秒数按给定格式输出，如 "MM-dd HH:mm"
	 */
	public static String getTimeFromFormat(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * 日期是否早于一个月前的此刻
	 */
	public static boolean beyondOneMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		// Unlike getWeekMonthDate, this cut-off keeps the current time of day, so a time earlier
		// today one month ago already counts as beyond.
		return date.before(calendar.getTime());
	}
}
