// Stand-in for the product library type com.norbevia.i18n.Calendar: a java.util.GregorianCalendar.
package com.norbevia.i18n;

import java.util.GregorianCalendar;

public class Calendar extends GregorianCalendar {

	/**
	 * The current time in the default time zone.
	 */
	public Calendar() {
	}

	private Calendar(TimeZone zone) {
		super(zone);
	}

	public static Calendar getInstance() {
		return new Calendar();
	}

	public static Calendar getInstance(TimeZone zone) {
		return new Calendar(zone);
	}
}
