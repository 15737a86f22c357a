// Stand-in for the product library type com.norbevia.i18n.TimeZone: a java.util.TimeZone handing on to the JDK's zone of the same id.
package com.norbevia.i18n;

import java.util.Date;

public class TimeZone extends java.util.TimeZone {

	private final java.util.TimeZone m_zone;

	private TimeZone(java.util.TimeZone zone) {
		m_zone = zone;
		setID(zone.getID());
	}

	public static TimeZone getTimeZone(String id) {
		return new TimeZone(java.util.TimeZone.getTimeZone(id));
	}

	public static TimeZone getDefault() {
		return new TimeZone(java.util.TimeZone.getDefault());
	}

	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
		return m_zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
	}

	public int getOffset(long date) {
		return m_zone.getOffset(date);
	}

	public void setRawOffset(int offsetMillis) {
		m_zone.setRawOffset(offsetMillis);
	}

	public int getRawOffset() {
		return m_zone.getRawOffset();
	}

	public boolean useDaylightTime() {
		return m_zone.useDaylightTime();
	}

	public boolean inDaylightTime(Date date) {
		return m_zone.inDaylightTime(date);
	}

	public int getDSTSavings() {
		return m_zone.getDSTSavings();
	}
}
