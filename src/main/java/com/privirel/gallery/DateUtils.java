package com.privirel.gallery;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 格式化当前日期为指定格式的字符串
	 * 
	 * @param pattern
	 *            日期格式：yyyy-MM-dd HH:mm:ss
	 * @return String 日期字符串
	 */
	public static String formatNow(String pattern) {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(pattern);
		return sdf.format(now);
	}

	/**
	 * 将日期格式化为指定格式的字符串
	 * 
	 * @param date
	 *            日期
	 * @param pattern
	 *            格式
	 * @return 日期字符串
	 */
	public static String formatDate(Date date, String pattern) {
		String formatStr = null;
		try {
			formatStr = date == null ? "" : new SimpleDateFormat(pattern).format(date);
		} catch (Exception e) {
		}
		return formatStr;
	}

	/**
	 * 按指定格式将日期字符串解析为日期
	 * 
	 * @param date
	 *            日期字符串
	 * @param pattern
	 *            格式
	 * @return 日期，解析失败时为null
	 */
	public static Date parseDate(String date, String pattern) {
		Date parsed = null;
		try {
			parsed = new SimpleDateFormat(pattern).parse(date);
		} catch (Exception e) {
		}
		return parsed;
	}

	public static String reformatDate(String date, String pattern) { return formatDate(parseDate(date, pattern), pattern); }
}
