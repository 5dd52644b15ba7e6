/*
 * Helpers for the current time and for formatting a timestamp in chat style.
 */
package com.renvanex.cs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	/**
	 * Equals 604,800,000, which fits in an int, so the int multiplication doesn't overflow.
	 */
	public static final long MILLIS_PER_WEEK = 7 * 24 * 60 * 60 * 1000;
	/**
	 * Abbreviated weekday plus 24-hour time in the default locale, for example Mon 14:05.
	 */
	private static SimpleDateFormat chatTimeFormat = new SimpleDateFormat("E HH:mm");
	public static String getTimeStamps() {
		System.out.println("Aderan TimeStamps:"+System.currentTimeMillis());
		return String.valueOf(System.currentTimeMillis());
	}
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	public static String formatTime(long timestamp) {
		return chatTimeFormat.format(new Date(timestamp));
	}
}
