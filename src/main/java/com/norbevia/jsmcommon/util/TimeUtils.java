package com.norbevia.jsmcommon.util;

import com.norbevia.i18n.TimeZone;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time conversions for the bus.
 */
public final class TimeUtils
{
	private static final java.util.TimeZone UTC = java.util.TimeZone.getTimeZone("UTC"); //$NON-NLS-1$

	private TimeUtils()
	{
	}

	/**
	 * @return a UTC calendar set to the date, null for a null date
	 */
	public static Calendar dateToUTCJavaCalendar(Date date)
	{
		if (date == null)
		{
			return null;
		}
		// Only the calendar's zone is UTC; the instant is the date's own.
		Calendar cal = Calendar.getInstance(UTC);
		cal.setTime(date);
		return cal;
	}

	/**
	 * @return the time zone of this server
	 */
	public static TimeZone getServerTimeZone()
	{
		return TimeZone.getDefault();
	}

	/**
	 * @param millis a duration in milliseconds
	 * @return the duration as xs:duration, e.g. "P1DT2H3M4.5S"
	 */
	public static String getXsDuration(long millis)
	{
		StringBuilder sb = new StringBuilder();
		if (millis < 0)
		{
			sb.append('-');
			millis = -millis;
		}
		// For example, 93784500 ms is 1 day, 2 h, 3 min, 4 s and 500 ms, which gives
		// "P1DT2H3M4.5S".
		long days = millis / 86400000L;
		long hours = millis / 3600000L % 24;
		long minutes = millis / 60000L % 60;
		long seconds = millis / 1000L % 60;
		long fraction = millis % 1000;
		sb.append('P');
		if (days > 0)
		{
			sb.append(days).append('D');
		}
		// T and the seconds are always written, so zero gives "PT0S".
		sb.append('T');
		if (hours > 0)
		{
			sb.append(hours).append('H');
		}
		if (minutes > 0)
		{
			sb.append(minutes).append('M');
		}
		sb.append(seconds);
		if (fraction > 0)
		{
			// The fraction is padded to three digits, then trailing zeros are cut: 50 ms gives
			// ".05" and 500 ms gives ".5".
			sb.append('.').append(String.format("%03d", Long.valueOf(fraction)).replaceAll("0+$", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sb.append('S').toString();
	}
}
