package com.seldenia.wcity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式工具
 */
public class DateUtil {

	/** 日志保留天数，getDateBeforeToday()给出此天数之前的日期 */
	private static final int LOG_KEEP_DAYS = 5;

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date preMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}

	/** 报文时间戳 yyyyMMddHHmmss */
	public static String getTimeStamp() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** 带毫秒的时间戳 yyyyMMddHHmmssSSS */
	public static String getFormalTimeStamp() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getFormalTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** yyyyMMddHHmmss */
	public static String getDateByString() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** 一个月前 yyyyMMddHHmmss */
	public static String getDatePreMonthByStrings() {
		return format("yyyyMMddHHmmss", preMonth());
	}

	/** yyyyMMdd */
	public static String getDateByYMDString() {
		return format("yyyyMMdd", new Date());
	}

	/** 一个月前 yyyyMMdd */
	public static String getPreDateByYMDString() {
		return format("yyyyMMdd", preMonth());
	}

	/** yyyy-MM-dd */
	public static String getFormaTimeByYMD() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 一个月前 yyyy-MM-dd */
	public static String getFormaPreMonthByYMD() {
		return format("yyyy-MM-dd", preMonth());
	}

	/** 今天 yyyyMMdd，日志文件名 */
	public static String getDateToday() {
		return getDateByYMDString();
	}

	/** 今天加days天的日期 yyyyMMdd，days为负即之前 */
	public static String getDateBeforeToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format("yyyyMMdd", calendar.getTime());
	}

	public static String getDateBeforeToday() {
		return getDateBeforeToday(-LOG_KEEP_DAYS);
	}

	public static long getLongtime() {
		return System.currentTimeMillis();
	}

	/** 把yyyyMMddHHmmss解析为毫秒，不能解析时返回-1 */
	public static long parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
